package com.almero.inputmethod.skyime.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The key sound list: a ListPreference whose entry i is the key click sound i (0 = off). The
 * screens holding it show and write Settings.System "index_of_keyboard_feedback_sound" and
 * enable it by the ringer mode. Both screens turn the sound sample off, so choosing an entry
 * plays nothing.
 */
public class SKYSoundListPreference extends ListPreference {
    public SKYSoundListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The sound file of each entry (a string-array resource); no sample is played from them. */
    public void setSoundValues(int arrayResId) {
    }

    /** Whether choosing an entry plays its sound; the screens pass false. */
    public void setSoundEffectEnable(boolean enable) {
    }
}
