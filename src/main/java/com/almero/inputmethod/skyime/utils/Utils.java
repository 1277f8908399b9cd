package com.almero.inputmethod.skyime.utils;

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
public class Utils  {
    public static String getInputMethodId(InputMethodManagerCompatWrapper a0, String a1) { return null; }
    public static int getKeyboardMode(EditorInfo a0) { return 0; }
    public static int getVibLevel(EditorInfo a0) { return 0; }
    public static boolean hasMultipleEnabledIMEsOrSubtypes(InputMethodManagerCompatWrapper a0, boolean a1) { return false; }
    public static boolean inPrivateImeOptions(Object a0, String a1, EditorInfo a2) { return false; }
    public static boolean inPrvImeOptionsHideEmojiMode(EditorInfo a0) { return false; }
    public static String localeAndTimeHashMapToStr(HashMap<String, Long> a0) { return null; }
    public static HashMap<String,Long> localeAndTimeStrToHashMap(String a0) { return null; }
    public static class GCUtils {
        public static Utils.GCUtils getInstance() { return null; }
        public void reset() {  }
        public boolean tryGCOrWait(String a0, OutOfMemoryError a1) { return false; }
    }
    public static class Stats {
        public static void onAutoCorrection(String a0, String a1, int a2) {  }
        public static void onAutoCorrectionCancellation() {  }
        public static void onNonSeparator(char a0, int a1, int a2) {  }
        public static void onSeparator(int a0, int a1, int a2) {  }
    }
}
