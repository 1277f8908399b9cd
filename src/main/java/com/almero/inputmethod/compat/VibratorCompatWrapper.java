package com.almero.inputmethod.compat;

import android.content.Context;
import android.os.Vibrator;

/**
 * Key-press vibration by level: 0 is off, 1..5 buzz 10..50 ms (higher levels act as 5), and a
 * negative level (no system or editor level known) uses level 2.
 */
public class VibratorCompatWrapper {
    private static final long[] LEVEL_DURATIONS_MS = { 0, 10, 20, 30, 40, 50 };
    private static final int DEFAULT_LEVEL = 2;
    private static VibratorCompatWrapper sInstance;

    private final Vibrator mVibrator;

    private VibratorCompatWrapper(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static VibratorCompatWrapper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VibratorCompatWrapper(context.getApplicationContext());
        }
        return sInstance;
    }

    public void vibratePattern(int level) {
        if (mVibrator == null || !mVibrator.hasVibrator()) return;
        if (level < 0) level = DEFAULT_LEVEL;
        final long duration = LEVEL_DURATIONS_MS[Math.min(level, LEVEL_DURATIONS_MS.length - 1)];
        if (duration > 0) {
            mVibrator.vibrate(new long[] { 0, duration }, -1 /* no repeat */);
        }
    }
}
