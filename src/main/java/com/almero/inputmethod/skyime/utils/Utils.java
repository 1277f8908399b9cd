/*
 * Static helpers for the input method service: finding the package's input method, counting
 * choices for the input method picker, mapping an editor's inputType and privateImeOptions to a
 * keyboard mode and options, and turning a locale-to-time map into a comma-separated string and
 * back. The nested GCUtils singleton keeps one retry counter shared by every caller, so reset is
 * needed before each guarded operation. Stats only writes debug log lines.
 */
package com.almero.inputmethod.skyime.utils;

import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.almero.inputmethod.compat.InputMethodManagerCompatWrapper;
import com.almero.inputmethod.compat.InputTypeCompatUtils;
import com.almero.inputmethod.keyboard.KeyboardId;
import com.almero.inputmethod.skyime.SkyIME;
import com.almero.inputmethod.skyime.SkyImeLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /** The id of the input method that the package provides, or null. */
    public static String getInputMethodId(InputMethodManagerCompatWrapper imm, String packageName) {
        // The first listed input method with a matching package name wins, and null is returned
        // when none matches.
        for (InputMethodInfo imi : imm.getInputMethodList()) {
            if (imi.getPackageName().equals(packageName)) return imi.getId();
        }
        return null;
    }

    /**
     * Whether the input method picker would offer a choice: more than one enabled input method
     * or subtype in all (auxiliary subtypes only when asked for).
     */
    public static boolean hasMultipleEnabledIMEsOrSubtypes(InputMethodManagerCompatWrapper imm,
            boolean shouldIncludeAuxiliarySubtypes) {
        int count = 0;
        for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            final List<InputMethodSubtype> subtypes =
                    imm.getEnabledInputMethodSubtypeList(imi, true);
            // An input method with no enabled subtypes still counts as one choice. Example: a
            // single method with one normal and one auxiliary subtype counts 2 (true) when
            // auxiliaries are included and 1 (false) otherwise.
            if (subtypes.isEmpty()) {
                count++;
                continue;
            }
            for (InputMethodSubtype subtype : subtypes) {
                if (shouldIncludeAuxiliarySubtypes || !subtype.isAuxiliary()) count++;
            }
        }
        return count > 1;
    }

    /** The KeyboardId.MODE_* of an editor: text, URL, e-mail, IM, phone, number or date/time. */
    public static int getKeyboardMode(EditorInfo editorInfo) {
        if (editorInfo == null) return KeyboardId.MODE_TEXT;
        final int inputType = editorInfo.inputType;
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        // The class bits pick the branch and the variation bits refine it: TYPE_CLASS_DATETIME
        // with TYPE_DATETIME_VARIATION_TIME gives MODE_TIME, while a bare TYPE_CLASS_DATETIME
        // gives MODE_DATETIME.
        switch (inputType & InputType.TYPE_MASK_CLASS) {
        case InputType.TYPE_CLASS_NUMBER:
            return KeyboardId.MODE_NUMBER;
        case InputType.TYPE_CLASS_PHONE:
            return KeyboardId.MODE_PHONE;
        case InputType.TYPE_CLASS_DATETIME:
            if (variation == InputType.TYPE_DATETIME_VARIATION_DATE) return KeyboardId.MODE_DATE;
            if (variation == InputType.TYPE_DATETIME_VARIATION_TIME) return KeyboardId.MODE_TIME;
            return KeyboardId.MODE_DATETIME;
        case InputType.TYPE_CLASS_TEXT:
            // E-mail is tested before URI and short message. A text variation that matches none of
            // them gets the plain text mode.
            if (InputTypeCompatUtils.isEmailVariation(variation)) return KeyboardId.MODE_EMAIL;
            if (variation == InputType.TYPE_TEXT_VARIATION_URI) return KeyboardId.MODE_URL;
            if (variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE) return KeyboardId.MODE_IM;
            return KeyboardId.MODE_TEXT;
        default:
            return KeyboardId.MODE_TEXT;
        }
    }

    /**
     * Whether the editor's privateImeOptions, a comma-separated list, holds the key, prefixed
     * with "packageName." when a package name is given.
     */
    public static boolean inPrivateImeOptions(String packageName, String key,
            EditorInfo editorInfo) {
        if (editorInfo == null || editorInfo.privateImeOptions == null) return false;
        // Example: packageName "a.b" and key "x" look for the option "a.b.x". With a null
        // packageName, only "x" itself matches.
        final String wanted = (packageName != null) ? packageName + "." + key : key;
        for (String option : editorInfo.privateImeOptions.split(",")) {
            // Each option is trimmed before an exact, case-sensitive comparison, so " a.b.x "
            // matches but "a.b.x2" does not.
            if (option.trim().equals(wanted)) return true;
        }
        return false;
    }

    /** The editor asks for no emoji ("com.almero.skyime.noEmoji"). */
    public static boolean inPrvImeOptionsHideEmojiMode(EditorInfo editorInfo) {
        // A null package name means the key constant is matched as written, with no prefix added.
        return inPrivateImeOptions(null, SkyIME.IME_OPTION_NO_EMOJI, editorInfo);
    }

    /** The vibration level the editor asks for ("com.almero.skyime.vibLevel=N"), else -1. */
    public static int getVibLevel(EditorInfo editorInfo) {
        if (editorInfo == null || editorInfo.privateImeOptions == null) return -1;
        for (String option : editorInfo.privateImeOptions.split(",")) {
            option = option.trim();
            // The first option that starts with the prefix decides. If the rest of that option
            // does not parse, -1 is returned and later options are not examined.
            if (option.startsWith(SkyIME.IME_OPTION_VIB_LEVEL)) {
                try {
                    // The text after the prefix is trimmed, so the prefix followed by " 3" gives
                    // 3.
                    return Integer.parseInt(
                            option.substring(SkyIME.IME_OPTION_VIB_LEVEL.length()).trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /** {ko_KR=1, en_US=2} -> "ko_KR,1,en_US,2". */
    public static String localeAndTimeHashMapToStr(HashMap<String, Long> map) {
        final StringBuilder sb = new StringBuilder();
        // Entries come out in HashMap iteration order, not insertion order. An empty map gives an
        // empty string.
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            if (sb.length() > 0) sb.append(',');
            sb.append(entry.getKey()).append(',').append(entry.getValue());
        }
        return sb.toString();
    }

    /** "ko_KR,1,en_US,2" -> {ko_KR=1, en_US=2}; an empty text gives an empty map. */
    public static HashMap<String, Long> localeAndTimeStrToHashMap(String str) {
        final HashMap<String, Long> map = new HashMap<String, Long>();
        if (str == null || str.isEmpty()) return map;
        final String[] items = str.split(",");
        // Items are read as key and time pairs, and an odd trailing item is dropped, so
        // "ko_KR,1,en_US" gives {ko_KR=1}. A repeated key keeps its last time. A time that is not
        // a number makes Long.parseLong throw NumberFormatException to the caller.
        for (int i = 0; i + 1 < items.length; i += 2) {
            map.put(items[i], Long.parseLong(items[i + 1]));
        }
        return map;
    }

    /** Retries after an OutOfMemoryError: a collection and a short wait, a few times. */
    public static class GCUtils {
        private static final int GC_TRY_MAX = 3;
        private static final long GC_WAIT_MS = 100;
        /**
         * There is one instance for the whole process, so every caller shares the same try count.
         */
        private static final GCUtils sInstance = new GCUtils();
        private int mTryCount;

        public static GCUtils getInstance() {
            return sInstance;
        }

        public void reset() {
            // This starts a new round of retries. Without it, the count left by an earlier failure
            // carries over and fewer retries remain.
            mTryCount = 0;
        }

        /** Collects and waits, and says whether to try again. */
        public boolean tryGCOrWait(String metaData, OutOfMemoryError e) {
            Log.w(TAG, "Out of memory in " + metaData + " (try " + (mTryCount + 1) + ")", e);
            // The count rises before the test. Calls one to three collect, wait and return true.
            // The fourth returns false without collecting. The count is never lowered here, so
            // later calls keep returning false until reset.
            if (++mTryCount > GC_TRY_MAX) return false;
            System.gc();
            SystemClock.sleep(GC_WAIT_MS);
            return true;
        }
    }

    /** Typing events, logged when SkyImeLogger.sDBG is on. */
    public static class Stats {
        private static void log(String event) {
            // Nothing is logged unless SkyImeLogger.sDBG is set.
            if (SkyImeLogger.sDBG) Log.d(TAG, "Stats: " + event);
        }

        public static void onAutoCorrection(String typedWord, String correctedWord,
                int separatorCode) {
            log("autoCorrection " + typedWord + " -> " + correctedWord + " sep=" + separatorCode);
        }

        public static void onAutoCorrectionCancellation() {
            log("autoCorrectionCancellation");
        }

        public static void onNonSeparator(char code, int x, int y) {
            log("nonSeparator " + code + " at " + x + "," + y);
        }

        public static void onSeparator(int code, int x, int y) {
            log("separator " + code + " at " + x + "," + y);
        }
    }
}
