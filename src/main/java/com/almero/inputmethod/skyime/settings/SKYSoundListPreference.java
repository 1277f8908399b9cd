package com.almero.inputmethod.skyime.settings;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.io.File;

/**
 * The key sound list: a ListPreference whose entry i is the key click sound i (0 = off). The
 * screens holding it show and write Settings.System "index_of_keyboard_feedback_sound" and
 * enable it by the ringer mode. Each entry has a sound file (setSoundValues); while sound
 * effects are enabled, a newly chosen sound is played once as a sample.
 */
public class SKYSoundListPreference extends ListPreference {
    private String[] mSoundPaths;
    private boolean mSoundEffectEnable = true;

    public SKYSoundListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the sound file of each entry from a string-array resource, parallel to the entries. */
    public void setSoundValues(int arrayResId) {
        mSoundPaths = getContext().getResources().getStringArray(arrayResId);
    }

    /** Whether choosing an entry plays its sound. */
    public void setSoundEffectEnable(boolean enable) {
        mSoundEffectEnable = enable;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        final int index = findIndexOfValue(getValue());
        if (positiveResult && mSoundEffectEnable && mSoundPaths != null
                && index >= 0 && index < mSoundPaths.length && !TextUtils.isEmpty(mSoundPaths[index])) {
            final Ringtone sound = RingtoneManager.getRingtone(getContext(),
                    Uri.fromFile(new File(mSoundPaths[index])));
            if (sound != null) sound.play();
        }
    }
}
