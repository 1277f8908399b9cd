/*
 * Opens the key-press settings screen and checks its sound list preference against
 * Settings.System. The list reads its index from there, writes a new pick back and updates its
 * summary. It is expected to turn disabled once the ringer is set to vibrate and the screen is
 * paused and resumed.
 */
package com.almero.inputmethod.skyime.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;

/** The key-press screen's sound list against Settings.System and the ringer. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesSettingsFragmentTest {
    private static final String KEY = "index_of_keyboard_feedback_sound";

    @Test
    public void soundListShowsWritesAndFollowsRinger() throws Exception {
        final ActivityController<PreferencesSettingsFragment> c =
                Robolectric.buildActivity(PreferencesSettingsFragment.class);
        // Written through the controller's activity before setup, so the value is already in
        // Settings.System when the screen builds its preferences.
        Settings.System.putInt(c.get().getContentResolver(), KEY, 2);
        final PreferencesSettingsFragment a = c.setup().get();
        final SKYSoundListPreference sound = (SKYSoundListPreference) a.findPreference("sound_type");
        // Index 2 shows as the summary "Click".
        assertEquals("2", sound.getValue());
        assertEquals("Click", sound.getSummary());
        assertTrue(sound.isEnabled());

        sound.performClick(a.getPreferenceScreen());          // the user picks "Tap"
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 3, 3);
        dialog.dismiss();                                     // what the list's posted dismiss does
        // Runs the work posted to the main looper, so the write and the summary change are done
        // before the checks.
        shadowOf(getMainLooper()).idle();
        assertEquals(3, Settings.System.getInt(a.getContentResolver(), KEY));
        assertEquals("Tap", sound.getSummary());

        final AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The test expects the enabled state to be read again on resume, not at the moment the
        // ringer changes.
        c.pause().resume();
        assertFalse(sound.isEnabled());
    }
}
