/*
 * Starts the main settings activity, takes the first fragment it holds and checks several things.
 * The summaries come from the stored keyboard and theme choices, each entry starts its own screen,
 * the auto-correction switch writes a threshold, and some preferences are disabled or removed. A
 * Korean type change is expected to reach a content provider. The provider is replaced by one that
 * records the values it gets and then throws, so the last test also shows that the summary still
 * updates when the provider update fails.
 */
package com.almero.inputmethod.skyime.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.almero.inputmethod.skyime.CustomPopupSettingActivity;
import com.almero.inputmethod.style.StyleSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SkySettingsActivityTest {

    /** Stands in for the keyboard-type provider; it refuses every update, as an absent one would. */
    public static class RefusingProvider extends ContentProvider {
        /**
         * Static so the test can read it after the fragment's call; only update sets it.
         */
        static ContentValues sLastValues;
        @Override public boolean onCreate() { return true; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) {
            sLastValues = values;
            // Thrown after recording, so the test sees both what was sent and that the caller
            // carries on after a failed update.
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The fragment is taken as the first one the activity's fragment manager holds after setup.
     */
    private SkySettingsFragment start() {
        return (SkySettingsFragment) Robolectric.buildActivity(SkySettingsActivity.class).setup().get()
                .getFragmentManager().getFragments().get(0);
    }

    private void click(SkySettingsFragment f, String key) {
        f.findPreference(key).performClick(f.getPreferenceScreen());
    }

    private Class<?> nextStarted(SkySettingsFragment f) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each click is paired with its
        // own check.
        return Class.forName(shadowOf(f.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsChoicesAndOpensScreens() throws Exception {
        // Stored before start so the summaries are built from these values: Korean "3", English
        // "0" and theme "1".
        prefs().edit().putString("kor_keyboard_type_key", "3").putString("eng_keyboard_type_key", "0")
                .putString("theme_type", "1").commit();
        final SkySettingsFragment f = start();
        assertEquals("Chunjiin", f.findPreference("kor_keyboard_type_key").getSummary());
        assertEquals("Keypad", f.findPreference("eng_keyboard_type_key").getSummary());
        assertEquals("Dark", f.findPreference("theme_type").getSummary());

        click(f, "kor_keyboard_type_key");
        assertEquals(KorKeyboardTypePreference.class, nextStarted(f));
        click(f, "eng_keyboard_type_key");
        assertEquals(EngKeyboardTypePreference.class, nextStarted(f));
        click(f, "theme_type");
        assertEquals(StyleSettingActivity.class, nextStarted(f));
        click(f, "keypress_setting_key");
        assertEquals(PreferencesSettingsFragment.class, nextStarted(f));
        click(f, "custom_popup_key");
        assertEquals(CustomPopupSettingActivity.class, nextStarted(f));
        click(f, "keyboard_height_control");
        assertEquals(com.almero.inputmethod.skyime.size.KeyboardHeightControlPreference.class, nextStarted(f));
    }

    @Test
    public void autoCorrectionSwitchWritesThresholdAndHiddenPartsStayHidden() throws Exception {
        final SkySettingsFragment f = start();
        final SwitchPreference autoCorrection = (SwitchPreference) f.findPreference("auto_correction_on_off");
        final boolean wasOn = autoCorrection.isChecked();
        click(f, "auto_correction_on_off");
        // Turning the switch off writes "0" and turning it on writes "3", so the second click
        // restores the first state's value.
        assertEquals(wasOn ? "0" : "3", prefs().getString("auto_correction_threshold", null));
        click(f, "auto_correction_on_off");
        assertEquals(wasOn ? "3" : "0", prefs().getString("auto_correction_threshold", null));

        // Read by reflection because the fields are private; both are expected to exist but be
        // disabled.
        for (String name : new String[] {"mBigramSuggestion", "mBigramPrediction"}) {
            final Field field = SkySettingsFragment.class.getDeclaredField(name);
            field.setAccessible(true);
            assertFalse(name, ((Preference) field.get(f)).isEnabled());
        }
        for (String key : new String[] {"misc_settings", "pref_advanced_settings", "usability_study_mode",
                "next_word_suggestion", "auto_correction_threshold", "next_word_prediction"}) {
            // Each of these keys is expected to be gone from the screen, while the correction
            // group stays.
            assertNull(key, f.findPreference(key));
        }
        assertNotNull(f.findPreference("correction_settings"));
    }

    @Test
    public void korTypeChangeReachesProviderAndSummary() {
        // Registered before start so the fragment's update reaches this provider under that
        // authority.
        Robolectric.setupContentProvider(RefusingProvider.class,
                "com.almero.inputmethods.SkyIME.SkyIMEProvider");
        final SkySettingsFragment f = start();
        // Committed after start so the fragment sees it as a change rather than as the starting
        // value.
        prefs().edit().putString("kor_keyboard_type_key", "4").commit();
        // The stored "4" reaches the provider as 3, one less.
        assertEquals(Integer.valueOf(3), RefusingProvider.sLastValues.getAsInteger("_value"));
        assertEquals("Naratgul", f.findPreference("kor_keyboard_type_key").getSummary());
    }
}
