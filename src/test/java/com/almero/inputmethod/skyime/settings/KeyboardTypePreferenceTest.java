/*
 * Drives the Korean and English keyboard type screens as Robolectric activities, opening each one
 * afresh, clicking a list row and then OK or Cancel, and checks the string stored in default
 * shared preferences. The calls within a test share that preference store, so the second pick in
 * each test sees what the first one saved. The Korean screen stores one more than the row
 * position, while the English screen stores the position itself.
 */
package com.almero.inputmethod.skyime.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.almero.inputmethod.skyime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The Korean and English keyboard type choosers: list, preview, OK stores, Cancel leaves. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTypePreferenceTest {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Opens the chooser, picks the item at pick and presses the button; returns what it shows. */
    private static String[] pick(Class<? extends Activity> screen, int listId, int previewId,
            int pick, int button) {
        final Activity a = Robolectric.buildActivity(screen).setup().get();
        final ListView list = a.findViewById(listId);
        final ImageView preview = a.findViewById(previewId);
        // Read before any click, so it reports the row the screen checked from the stored value or
        // from its default.
        final int shownFirst = list.getCheckedItemPosition();
        list.performItemClick(null, pick, pick);
        // Read after the row click and before the button, so it shows the clicked row's image
        // whether or not the choice is kept.
        final int previewRes = shadowOf(preview.getDrawable()).getCreatedFromResId();
        a.findViewById(button).performClick();
        // OK and Cancel are both expected to close the screen.
        assertTrue(a.isFinishing());
        // The array holds, in order, the row count, the picked row's label, the row checked on
        // opening, and the preview drawable's resource entry name.
        return new String[] { String.valueOf(list.getAdapter().getCount()),
                list.getAdapter().getItem(pick).toString(), String.valueOf(shownFirst),
                a.getResources().getResourceEntryName(previewRes) };
    }

    @Test
    public void korean() {
        String[] shown = pick(KorKeyboardTypePreference.class, R.id.kor_keyboard_type_list,
                R.id.kor_keyboard_type_preview, 3, R.id.ok_button);
        assertEquals("5", shown[0]);
        assertEquals("Naratgul", shown[1]);
        assertEquals("0", shown[2]);                     // default: Sky keypad
        assertEquals("preview_keypad_1_04", shown[3]);
        // Row 3 is stored as "4", one above its position.
        assertEquals("4", prefs().getString("kor_keyboard_type_key", null));

        shown = pick(KorKeyboardTypePreference.class, R.id.kor_keyboard_type_list,
                R.id.kor_keyboard_type_preview, 1, R.id.cancel_button);
        assertEquals("3", shown[2]);                     // the stored Naratgul is checked
        assertEquals("preview_keypad_1_03", shown[3]);
        // Cancel leaves the "4" from the first pick in place, even though row 1 was clicked.
        assertEquals("4", prefs().getString("kor_keyboard_type_key", null));
    }

    @Test
    public void english() {
        String[] shown = pick(EngKeyboardTypePreference.class, R.id.eng_keyboard_type_list,
                R.id.eng_keyboard_type_preview, 0, R.id.ok_button);
        assertEquals("2", shown[0]);
        assertEquals("Keypad", shown[1]);
        assertEquals("1", shown[2]);                     // default: qwerty
        assertEquals("preview_keypad_2_02", shown[3]);
        // Unlike the Korean screen, English row 0 is stored as "0".
        assertEquals("0", prefs().getString("eng_keyboard_type_key", null));

        pick(EngKeyboardTypePreference.class, R.id.eng_keyboard_type_list,
                R.id.eng_keyboard_type_preview, 1, R.id.cancel_button);
        assertEquals("0", prefs().getString("eng_keyboard_type_key", null));
    }

    @Test
    public void okWithAStoredTypeNoEntryHoldsStillSaves() {
        // Both types are stored as "1" before each screen opens, and OK is then pressed with no
        // row clicked.
        prefs().edit().putString("kor_keyboard_type_key", "1").putString("eng_keyboard_type_key", "1").commit();
        for (Class<? extends Activity> screen : List.of(KorKeyboardTypePreference.class, EngKeyboardTypePreference.class)) {
            final Activity a = Robolectric.buildActivity(screen).setup().get();
            a.findViewById(R.id.ok_button).performClick();
            assertTrue(a.isFinishing());
        }
        // The test expects the Korean key to hold "-1" after OK with no row clicked, and it checks
        // only that key.
        assertEquals("-1", prefs().getString("kor_keyboard_type_key", null));
    }
}
