package com.almero.inputmethod.skyime;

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
public class WordComposer  {
    public WordComposer() { }
    public void add(int a0, int a1, int a2, Object a3) {  }
    public LastComposedWord commitWord(int a0, String a1, int a2, CharSequence a3) { return null; }
    public void deleteLast() {  }
    public void finishComposingWord() {  }
    public CharSequence getAutoCorrectionOrNull() { return null; }
    public int getAutomataComposingCount() { return 0; }
    public String getTypedWord() { return null; }
    public boolean isAutoCapitalized() { return false; }
    public boolean isComposing() { return false; }
    public boolean isComposingWord() { return false; }
    public boolean isFirstCharCapitalized() { return false; }
    public boolean isMostlyCaps() { return false; }
    public void reset() {  }
    public void resumeSuggestionOnLastComposedWord(LastComposedWord a0) {  }
    public void setAutoCapitalized(boolean a0) {  }
    public void setAutoCorrection(CharSequence a0) {  }
    public void setAutomataComposingCount(int a0) {  }
    public void setComposingWord(CharSequence a0, Keyboard a1) {  }
    public int size() { return 0; }
    public void startComposingWord() {  }
}
