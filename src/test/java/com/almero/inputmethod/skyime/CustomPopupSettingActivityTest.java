/*
 * Opens the popup-symbol settings activity under Robolectric and checks its twelve buttons against
 * the default symbol string, one character per button in order. Editing one button through its
 * dialog must store the string with that character replaced under edittext_preference. The reset
 * menu item, once confirmed, must restore the defaults and show the reset toast.
 */
package com.almero.inputmethod.skyime;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomPopupSettingActivityTest {
    /**
     * Button i shows character i of the stored string, so this order matches the character
     * positions in the preference value.
     */
    private static final int[] BUTTONS = { R.id.popupBtn_1, R.id.popupBtn_2, R.id.popupBtn_3,
            R.id.popupBtn_4, R.id.popupBtn_5, R.id.popupBtn_6, R.id.popupBtn_7, R.id.popupBtn_8,
            R.id.popupBtn_9, R.id.popupBtn_10, R.id.popupBtn_11, R.id.popupBtn_12 };

    @Test
    public void editsOneSymbolAndResets() {
        final CustomPopupSettingActivity a =
                Robolectric.buildActivity(CustomPopupSettingActivity.class).setup().get();
        final String defaults = a.getString(R.string.default_custom_popup);
        assertEquals(12, defaults.length());
        for (int i = 0; i < 12; i++) {
            assertEquals(defaults.substring(i, i + 1), ((Button) a.findViewById(BUTTONS[i])).getText().toString());
        }

        // The fifth button edits index 4 of the string.
        a.findViewById(R.id.popupBtn_5).performClick();
        final AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        final EditText symbol = edit.findViewById(R.id.symbolEdit);
        final Button ok = edit.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(defaults.substring(4, 5), symbol.getText().toString());
        symbol.setText("");
        // OK stays disabled while the symbol field is empty, including after a refused space.
        assertFalse(ok.isEnabled());
        symbol.setText(" ");                                  // a space is refused
        assertEquals("", symbol.getText().toString());
        assertFalse(ok.isEnabled());
        symbol.setText("@");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Runs the work the click queued on the main looper, so the preference and the button are
        // read after it.
        shadowOf(getMainLooper()).idle();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // Worked: default characters 0 to 3, then @, then characters 5 to 11, still twelve in all.
        final String edited = defaults.substring(0, 4) + "@" + defaults.substring(5);
        assertEquals(edited, prefs.getString("edittext_preference", null));
        assertEquals("@", ((Button) a.findViewById(R.id.popupBtn_5)).getText().toString());

        // The reset asks for confirmation; only its positive button restores the defaults.
        shadowOf(a).clickMenuItem(R.id.custom_actionbar_reset_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(defaults, prefs.getString("edittext_preference", null));
        assertEquals(defaults.substring(4, 5), ((Button) a.findViewById(R.id.popupBtn_5)).getText().toString());
        assertEquals(a.getString(R.string.custom_popup_dialog_original_toast_message), ShadowToast.getTextOfLatestToast());
    }
}
