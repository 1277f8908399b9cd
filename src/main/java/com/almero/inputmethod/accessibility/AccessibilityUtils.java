package com.almero.inputmethod.accessibility;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;

import com.almero.inputmethod.compat.InputTypeCompatUtils;
import com.almero.inputmethod.skyime.R;

/** The system's accessibility state, for the keyboard: set up once by the IME (init). */
public class AccessibilityUtils {
    private static final AccessibilityUtils sInstance = new AccessibilityUtils();

    private Context mContext;
    private AccessibilityManager mAccessibilityManager;
    private AudioManager mAudioManager;

    private AccessibilityUtils() {
    }

    public static AccessibilityUtils getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        sInstance.mContext = context;
        sInstance.mAccessibilityManager = (AccessibilityManager) context.getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        sInstance.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AccessibleKeyboardViewProxy.init(context);
    }

    public boolean isAccessibilityEnabled() {
        return mAccessibilityManager.isEnabled();
    }

    /** Touch exploration (keys spoken as the finger moves over them) is on. */
    public boolean isTouchExplorationEnabled() {
        return isAccessibilityEnabled() && mAccessibilityManager.isTouchExplorationEnabled();
    }

    /**
     * On a password field, tells the user that keys are spoken only through headphones, unless
     * some are plugged in.
     */
    public void onStartInputViewInternal(View view, EditorInfo editorInfo, boolean restarting) {
        if (restarting) return;
        if (InputTypeCompatUtils.isPasswordInputType(editorInfo.inputType)
                && !mAudioManager.isWiredHeadsetOn() && !mAudioManager.isBluetoothA2dpOn()) {
            view.announceForAccessibility(mContext.getString(R.string.spoken_use_headphones));
        }
    }
}
