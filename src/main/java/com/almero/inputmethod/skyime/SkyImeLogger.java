package com.almero.inputmethod.skyime;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Debug log of the IME. With sDBG on, editing events are gathered and written to the log on
 * commit(); exceptions are always logged at once.
 */
public class SkyImeLogger {
    private static final String TAG = SkyImeLogger.class.getSimpleName();

    /** Debug logging of the IME and its keyboard. */
    public static boolean sDBG = false;
    /** Tints debug areas of the input view (e.g. the key preview backing view). */
    public static boolean sVISUALDEBUG = false;

    private static final StringBuilder sPending = new StringBuilder();

    public static void init(Context context, SharedPreferences prefs) {
        sPending.setLength(0);
    }

    private static void add(String event) {
        if (sDBG) sPending.append(event).append('\n');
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

    /** Writes the gathered events to the log. */
    public static void commit() {
        if (sPending.length() > 0) {
            Log.d(TAG, sPending.toString());
            sPending.setLength(0);
        }
    }

    public static void onDestroy() {
        commit();
    }
}
