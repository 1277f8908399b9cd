/*
 * Builds settings values for the ko_KR locale from default preferences and checks which characters
 * count as word separators. Space, newline and the listed punctuation do, while letters and the
 * apostrophe do not. The apostrophe is reported instead as a symbol excluded from the separators.
 */
package com.almero.inputmethod.skyime.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SkySettingsValuesTest {
    @Test
    public void wordSeparatorsAreSpaceAndPunctuationButNotTheApostrophe() {
        final Context context = RuntimeEnvironment.getApplication();
        final SkySettingsValues values = new SkySettingsValues(
                PreferenceManager.getDefaultSharedPreferences(context), context, "ko_KR");
        for (char c : " \n.,?!([".toCharArray()) {
            assertTrue("separator " + (int) c, values.isWordSeparator(c));
        }
        assertFalse(values.isWordSeparator('a'));
        // A Hangul syllable, like a Latin letter, is not a separator.
        assertFalse(values.isWordSeparator('\uAC00'));
        assertFalse(values.isWordSeparator('\''));
        assertTrue(values.isSymbolExcludedFromWordSeparators('\''));
    }
}
