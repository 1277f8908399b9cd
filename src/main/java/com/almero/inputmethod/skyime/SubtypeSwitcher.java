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
public class SubtypeSwitcher  {
    public static SubtypeSwitcher getInstance() { return null; }
    public static void init(SkyIME a0) {  }
    public Locale getInputLocale() { return null; }
    public String getInputLocaleStr() { return null; }
    public boolean isShortcutImeEnabled() { return false; }
    public void onConfigurationChanged(Configuration a0) {  }
    public void onNetworkStateChanged(Intent a0) {  }
    public void switchToShortcutIME() {  }
    public void updateParametersOnStartInputView() {  }
}
