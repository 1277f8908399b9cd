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
public class SkyImeLogger  {
    public static void commit() {  }
    public static void init(SkyIME a0, SharedPreferences a1) {  }
    public static void logOnDelete(int a0, int a1) {  }
    public static void logOnException(String a0, Throwable a1) {  }
    public static void logOnManualSuggestion(String a0, String a1, int a2, SuggestedWords a3) {  }
    public static void onDestroy() {  }
    public static boolean sDBG;
    public static boolean sVISUALDEBUG;
}
