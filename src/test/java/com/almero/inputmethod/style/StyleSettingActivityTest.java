/*
 * Opens the theme chooser and checks that it lists four themes, with the last one checked by
 * default. It clicks the second row, which changes the preview image. OK must then close the
 * screen and store that row's position as the "theme_type" string.
 */
package com.almero.inputmethod.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.almero.inputmethod.skyime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StyleSettingActivityTest {
    @Test
    public void listsThemesAndOkStoresThePick() {
        final StyleSettingActivity a = Robolectric.buildActivity(StyleSettingActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.theme_type_list);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(3, list.getCheckedItemPosition());              // default theme
        list.performItemClick(null, 1, 1);
        // Row 1 is "Dark", the same label the main settings screen shows for a stored "1".
        assertEquals("Dark", list.getAdapter().getItem(1).toString());
        final ImageView preview = a.findViewById(R.id.theme_type_preview);
        // Read after the click and before OK, so it is the clicked row's preview.
        assertEquals(R.drawable.preview_keypad_1_03, shadowOf(preview.getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.ok_button).performClick();
        assertTrue(a.isFinishing());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("theme_type", null));
    }
}
