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
public interface KeyboardActionListener  {
    void onCancelInput();
    void onCodeInput(int a0, int a1, int a2);
    boolean onCustomRequest(int a0);
    void onPress(int a0, boolean a1);
    void onRelease(int a0, boolean a1);
    void onTextInput(CharSequence a0);
    void playKeyEffect(int a0);
    void swipeDown();
    void swipeLeft(int a0);
    void swipeRight(int a0);
    void swipeUp();
}
