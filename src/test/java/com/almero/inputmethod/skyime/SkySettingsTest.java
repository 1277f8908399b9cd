/*
 * Opens the SkySettings activity with a few stored values and checks the preference summaries. It
 * also checks the value written to the content resolver when the Korean layout changes, and which
 * activity each preference starts when clicked. The preferences and the system sound setting are
 * written before setup(), because the screen reads them when it is created.
 */
package com.almero.inputmethod.skyime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.provider.Settings;

import com.almero.inputmethod.skyime.settings.EngKeyboardTypePreference;
import com.almero.inputmethod.skyime.settings.KorKeyboardTypePreference;
import com.almero.inputmethod.style.StyleSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

/** The older settings screen on R.xml.prefs_for_hwr. */
@RunWith(RobolectricTestRunner.class)
public class SkySettingsTest {
    @Test
    public void showsSummariesAndOpensChoosersAndHelp() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("kor_keyboard_type_key", "5").putString("theme_type", "2").commit();
        final ActivityController<SkySettings> c = Robolectric.buildActivity(SkySettings.class);
        // Written to the activity's resolver before setup, so the sound summary reads Tick.
        Settings.System.putInt(c.get().getContentResolver(), "index_of_keyboard_feedback_sound", 1);
        final SkySettings s = c.setup().get();
        assertEquals("Simple qwerty", s.findPreference("kor_keyboard_type_key").getSummary());
        assertEquals("Qwerty", s.findPreference("eng_keyboard_type_key").getSummary());
        assertEquals("Blue", s.findPreference("theme_type").getSummary());
        assertEquals("Normal", s.findPreference("height_type").getSummary());
        assertEquals("Tick", s.findPreference("sound_type").getSummary());

        assertEquals("5 px", s.findPreference("hwr_pen_thickness_key").getSummary());

        // A new Korean layout reaches the provider as its position among the Korean values.
        PreferenceManager.getDefaultSharedPreferences(s).edit().putString("kor_keyboard_type_key", "2").commit();
        // Robolectric records every update sent to the resolver, and only the latest one is
        // checked.
        final List<ShadowContentResolver.UpdateStatement> updates = shadowOf(s.getContentResolver()).getUpdateStatements();
        assertEquals(1, updates.get(updates.size() - 1).getContentValues().get("_value"));

        // Parallel to screens: a click on keys[i] must start screens[i], so both arrays have to
        // keep the same order and length.
        final String[] keys = { "theme_type", "kor_keyboard_type_key", "eng_keyboard_type_key",
                "kbd_gesture_help_key" };
        final Class<?>[] screens = { StyleSettingActivity.class, KorKeyboardTypePreference.class,
                EngKeyboardTypePreference.class, HelpGesture.class };
        for (int i = 0; i < keys.length; i++) {
            // performClick takes the preference screen as its parent, and each started intent is
            // popped from the activity's queue in turn.
            s.findPreference(keys[i]).performClick(s.getPreferenceScreen());
            assertEquals(screens[i].getName(),
                    shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
