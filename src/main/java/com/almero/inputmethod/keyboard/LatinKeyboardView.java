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
public class LatinKeyboardView extends KeyboardView {
    public LatinKeyboardView(Context c, AttributeSet a) { super(c, a); }
    public void dismissMoreKeysPanel() {  }
    public Object getKeyDetector() { return null; }
    public boolean handleBack() { return false; }
    public void setKeyPreviewPopupEnabled(boolean a0, int a1) {  }
    public void setProximityCorrectionEnabled(boolean a0) {  }
    public void showEMAILWindow() {  }
    public void showMorePeriodWindow() {  }
    public void showMoreSettingsWindow() {  }
    public void showURLWindow() {  }
}
