/*
 * Robolectric tests of KeyboardId: which layout checks hold for a given keyboard XML resource and
 * orientation, and which constructor inputs take part in equals and hashCode. The helpers build
 * ids that vary only in name, XML resource, orientation, editor and input mode; every other
 * constructor argument is fixed.
 */
package com.almero.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.almero.inputmethod.skyime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class KeyboardIdTest {
    private static final int PORT = Configuration.ORIENTATION_PORTRAIT;
    private static final int LAND = Configuration.ORIENTATION_LANDSCAPE;

    private static EditorInfo editor(int inputType, String privateImeOptions) {
        final EditorInfo ei = new EditorInfo();
        ei.inputType = inputType;
        ei.privateImeOptions = privateImeOptions;
        return ei;
    }

    private static KeyboardId id(String name, int xmlId, int orientation, EditorInfo ei,
            int inputMode) {
        return new KeyboardId(name, xmlId, Locale.KOREA, orientation, 1080,
                KeyboardId.MODE_TEXT, ei, false, false, KeyboardId.F2KEY_MODE_NONE, false, false,
                false, KeyboardId.LANG_KOR, inputMode);
    }

    private static KeyboardId id(int xmlId, int orientation) {
        // The short form uses the name "kbd", a new plain text editor and input mode 1.
        return id("kbd", xmlId, orientation, editor(InputType.TYPE_CLASS_TEXT, null), 1);
    }

    @Test
    public void layoutTestsFollowXmlAndOrientation() {
        assertTrue(id(R.xml.kbd_kor_qwerty, PORT).isQwertyKeyboard());
        assertTrue(id(R.xml.kbd_kor_qwerty, PORT).supportHeightResizing());
        assertFalse(id(R.xml.kbd_kor_qwerty, LAND).supportHeightResizing());
        // Number/symbol pages count as qwerty in landscape only.
        assertFalse(id(R.xml.kbd_number_symbols_page1, PORT).isQwertyKeyboard());
        // The same XML resource is expected to count as qwerty only in landscape.
        assertTrue(id(R.xml.kbd_number_symbols_page1, LAND).isQwertyKeyboard());
        assertTrue(id(R.xml.kbd_kor_sky, PORT).isMultitapKeyboard());
        assertTrue(id(R.xml.kbd_eng_keypad, PORT).isMultitapKeyboard());
        assertTrue(id(R.xml.kbd_eng_keypad_floating, PORT).isPortraitFloatingKeypadKeyboard());
        assertTrue(id(R.xml.kbd_eng_qwerty_floating_left, LAND).isFloatingLandscapeKeyboard());
        assertTrue(id(R.xml.kbd_edit_mode, PORT).isEditKeyboard());
        assertFalse(id(R.xml.kbd_kor_sky, PORT).isQwertyKeyboard());
    }

    @Test
    public void equalityIgnoresNameAndInputModeButNotPasswordOrEmoji() {
        final EditorInfo text = editor(InputType.TYPE_CLASS_TEXT, null);
        final KeyboardId a = id("a", R.xml.kbd_kor_qwerty, PORT, text, 1);
        final KeyboardId b = id("b", R.xml.kbd_kor_qwerty, PORT, text, 4);
        // a and b share one editor object and differ only in name and input mode, which equals and
        // hashCode are expected to ignore.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());

        final EditorInfo password = editor(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, null);
        // Only the editor's variation changes here, to password.
        assertNotEquals(a, id("a", R.xml.kbd_kor_qwerty, PORT, password, 1));
        final EditorInfo noEmoji = editor(InputType.TYPE_CLASS_TEXT, "com.almero.skyime.noEmoji");
        final KeyboardId c = id("a", R.xml.kbd_kor_qwerty, PORT, noEmoji, 1);
        // This id has the same input type as a. Only the no-emoji private option differs.
        assertNotEquals(a, c);
        // This id has the name "kbd" and its own editor with the same input type. Name is ignored
        // and the editor content matches a's, so the expected inequality rests on landscape versus
        // portrait.
        assertNotEquals(a, id(R.xml.kbd_kor_qwerty, LAND));
    }
}
