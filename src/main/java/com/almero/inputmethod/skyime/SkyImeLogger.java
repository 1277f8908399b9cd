package com.almero.inputmethod.skyime;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Debug log of the IME. With sDBG on, editing events are written to the log; exceptions are
 * always logged.
 */
public class SkyImeLogger {
    private static final String TAG = SkyImeLogger.class.getSimpleName();

    /** Debug logging of the IME and its keyboard. */
    public static boolean sDBG = false;
    /** Tints debug areas of the input view (e.g. the key preview backing view). */
    public static boolean sVISUALDEBUG = false;

    public static void init(Context context, SharedPreferences prefs) {
    }

    private static void add(String event) {
        if (sDBG) Log.d(TAG, event);
    }

    public static void logOnDelete(int x, int y) {
        add("delete at " + x + "," + y);
    }

    public static void logOnManualSuggestion(String before, String after, int position,
            SuggestedWords suggestions) {
        add("manual suggestion " + position + ": " + before + " -> " + after);
    }

    public static void logOnException(String metaData, Throwable e) {
        Log.e(TAG, "Exception in " + metaData, e);
    }

    public static void commit() {
    }

    public static void onDestroy() {
    }
}
