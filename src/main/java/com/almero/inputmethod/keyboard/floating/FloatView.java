package com.almero.inputmethod.keyboard.floating;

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
public class FloatView  {
    public FloatView(SkyIME a0) { }
    public void backupType() {  }
    public void dimKeyboard(boolean a0) {  }
    public InputView getCurrentInputView() { return null; }
    public PopupWindow getCurrentPopupWindow() { return null; }
    public LatinKeyboardView getKeyboardView(int a0) { return null; }
    public float getMoveLastPositionX() { return 0; }
    public float getMoveLastPositionY() { return 0; }
    public int getType() { return 0; }
    public void init(SkyIME a0, Context a1, SharedPreferences a2, View a3) {  }
    public void initFloatingPositionForVITA() {  }
    public boolean isFloatingMoveMode() { return false; }
    public void loadRecentKeys(int a0, SharedPreferences a1) {  }
    public void setAutomaticTemporaryUpperCase() {  }
    public void setFloatViewMoving(boolean a0) {  }
    public void setKeyboard(int a0, Keyboard a1, Keyboard a2, Keyboard a3) {  }
    public void setLandscapePrevType(int a0) {  }
    public void setManualEnglishShifteMode() {  }
    public void setManualTemporaryUpperCase(boolean a0) {  }
    public void setShiftLocked(boolean a0) {  }
    public void setType(int a0) {  }
    public void startFloatPanel(int a0) {  }
    public void stopFloatPanel() {  }
    public void updateEmojiKeys(int a0, int a1, String[] a2, int a3, int a4) {  }
    public void updateFloatingPopup() {  }
    public void updateShiftState() {  }
    public void updateSymbolEmoticonKeys(int a0, ArrayList<String> a1, int a2, int a3, boolean a4) {  }
}
