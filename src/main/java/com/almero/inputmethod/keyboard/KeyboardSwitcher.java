package com.almero.inputmethod.keyboard;

import android.content.*;
import android.content.pm.ApplicationInfo;
import android.content.res.*;
import android.graphics.drawable.Drawable;
import android.view.*;
import android.view.inputmethod.*;
import android.widget.PopupWindow;
import android.app.AlertDialog;
import android.util.AttributeSet;
import java.util.*;
import com.almero.inputmethod.skyime.*;
import com.almero.inputmethod.skyime.settings.*;
import com.almero.inputmethod.keyboard.*;
import com.almero.inputmethod.compat.*;

// STUB: generated placeholder, to be replaced by the real class
public class KeyboardSwitcher  {
    public static int getF2KeyMode(boolean a0, boolean a1) { return 0; }
    public static KeyboardSwitcher getInstance() { return null; }
    public static void init(SkyIME a0, SharedPreferences a1) {  }
    public void clearEditMode() {  }
    public void clearKeyboardCache() {  }
    public void clearPreference() {  }
    public void closeFloatingResource() {  }
    public void enableOneHandMode(boolean a0) {  }
    public String[] getEmojiArray() { return null; }
    public int getEmojiMode() { return 0; }
    public View getInputView() { return null; }
    public Keyboard getKeyboard(KeyboardId a0) { return null; }
    public int getKeyboardLanguage() { return 0; }
    public int getKeyboardMode() { return 0; }
    public LatinKeyboardView getKeyboardView() { return null; }
    public Keyboard getLatinKeyboard() { return null; }
    public int getNumPerPage() { return 0; }
    public ArrayList<String> getNumSymlist() { return null; }
    public int getPageNum() { return 0; }
    public boolean hasDistinctMultitouch() { return false; }
    public boolean isEnglishMode() { return false; }
    public boolean isFloatingMode() { return false; }
    public boolean isFloatingMoveMode() { return false; }
    public boolean isInputViewShown() { return false; }
    public boolean isKeyboardInputMode() { return false; }
    public boolean isKoreanMode() { return false; }
    public boolean isManualTemporaryUpperCase() { return false; }
    public boolean isMultitapKeyboard() { return false; }
    public boolean isQwertyKeyboard() { return false; }
    public boolean isShiftedOrShiftLocked() { return false; }
    public boolean isSimpleQwertyKeyboard() { return false; }
    public boolean isSymOrEmoOrEmojiMode() { return false; }
    public boolean isVibrateAndSoundFeedbackRequired() { return false; }
    public void loadKeyboard(EditorInfo a0, SkySettingsValues a1, boolean a2) {  }
    public void loadKeyboard(EditorInfo a0, SkySettingsValues a1) {  }
    public void onAutoCorrectionStateChanged(boolean a0) {  }
    public void onCancelInput() {  }
    public View onCreateInputView() { return null; }
    public void onDestroy() {  }
    public void onFinishInputView() {  }
    public void onHideWindow() {  }
    public void onKey(int a0) {  }
    public void onOtherKeyPressed() {  }
    public void onPressShift(boolean a0) {  }
    public void onReleaseShift(boolean a0) {  }
    public void resetInputMode() {  }
    public void saveKeyboardState() {  }
    public void swipeLeftForFloating(int a0) {  }
    public void swipeRightForFloating(int a0) {  }
    public void switchEditMode() {  }
    public void switchEmojiMode(int a0) {  }
    public void switchEmojiRecentsMode(boolean a0) {  }
    public void switchEngKorMode() {  }
    public void switchEnglishMode() {  }
    public void switchFloatingMode() {  }
    public void switchKorEngMode() {  }
    public void switchKoreanMode() {  }
    public void switchNumSymMode(boolean a0) {  }
    public boolean switchPinchInMode() { return false; }
    public boolean switchPinchOutMode() { return false; }
    public void switchPrevFromEditMode() {  }
    public void switchSymbolsPage(int a0) {  }
    public void toggleCapsLock() {  }
    public void toggleShift() {  }
    public void updateFloatingMode() {  }
    public void updateKorShiftState() {  }
    public void updateSelectFlag(boolean a0) {  }
    public void updateShiftState() {  }
    public boolean useMultitouchShift() { return false; }
}
