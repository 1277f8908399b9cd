/*
 * Checks helpers that read an editor's input type and private IME options. One matches whole
 * comma-separated option items, with an optional package prefix. One reads a vibration level
 * option, and one chooses a keyboard mode from the input type class and variation. Another pair
 * turns a locale-to-time map into a string and back. Null editors give false, -1 or the text mode.
 */
package com.almero.inputmethod.skyime.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.almero.inputmethod.keyboard.KeyboardId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private static EditorInfo editor(int inputType, String privateImeOptions) {
        final EditorInfo ei = new EditorInfo();
        ei.inputType = inputType;
        ei.privateImeOptions = privateImeOptions;
        return ei;
    }

    @Test
    public void privateImeOptionsAreWholeCommaSeparatedItems() {
        final EditorInfo ei = editor(InputType.TYPE_CLASS_TEXT,
                "com.almero.skyime.mode=kor, pkg.noSettingsKey,com.almero.skyime.vibLevel=3");
        assertTrue(Utils.inPrivateImeOptions(null, "com.almero.skyime.mode=kor", ei));
        // The package and key joined by a dot match "pkg.noSettingsKey", despite the space before
        // it in the list.
        assertTrue(Utils.inPrivateImeOptions("pkg", "noSettingsKey", ei));
        // The bare key without its package does not match.
        assertFalse(Utils.inPrivateImeOptions(null, "noSettingsKey", ei));
        // A prefix of an item does not count: "mode=ko" does not match "mode=kor".
        assertFalse(Utils.inPrivateImeOptions(null, "com.almero.skyime.mode=ko", ei));
        assertFalse(Utils.inPrivateImeOptions(null, "x", null));
        // This editor's options hold no emoji-hiding item.
        assertFalse(Utils.inPrvImeOptionsHideEmojiMode(ei));
        assertTrue(Utils.inPrvImeOptionsHideEmojiMode(
                editor(InputType.TYPE_CLASS_TEXT, "a,com.almero.skyime.noEmoji")));
    }

    @Test
    public void vibrationLevelComesFromItsOptionElseMinusOne() {
        assertEquals(3, Utils.getVibLevel(editor(InputType.TYPE_CLASS_TEXT,
                "forceAscii,com.almero.skyime.vibLevel=3")));
        assertEquals(-1, Utils.getVibLevel(editor(InputType.TYPE_CLASS_TEXT, "forceAscii")));
        // A value that is not a number gives -1, the same as a missing option.
        assertEquals(-1, Utils.getVibLevel(editor(InputType.TYPE_CLASS_TEXT,
                "com.almero.skyime.vibLevel=x")));
        assertEquals(-1, Utils.getVibLevel(null));
    }

    @Test
    public void keyboardModeFollowsInputType() {
        assertEquals(KeyboardId.MODE_EMAIL, Utils.getKeyboardMode(editor(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, null)));
        assertEquals(KeyboardId.MODE_URL, Utils.getKeyboardMode(editor(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, null)));
        assertEquals(KeyboardId.MODE_IM, Utils.getKeyboardMode(editor(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE, null)));
        assertEquals(KeyboardId.MODE_NUMBER, Utils.getKeyboardMode(editor(
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, null)));
        assertEquals(KeyboardId.MODE_PHONE,
                Utils.getKeyboardMode(editor(InputType.TYPE_CLASS_PHONE, null)));
        assertEquals(KeyboardId.MODE_TIME, Utils.getKeyboardMode(editor(
                InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME, null)));
        // A null editor falls back to text mode.
        assertEquals(KeyboardId.MODE_TEXT, Utils.getKeyboardMode(null));
    }

    @Test
    public void localeTimesRoundTrip() {
        final HashMap<String, Long> map = new HashMap<String, Long>();
        map.put("ko_KR", 12L);
        // A value above the int range shows that times are kept as long values.
        map.put("en_US", 3456789012345L);
        assertEquals(map, Utils.localeAndTimeStrToHashMap(Utils.localeAndTimeHashMapToStr(map)));
        // An empty string gives an empty map.
        assertTrue(Utils.localeAndTimeStrToHashMap("").isEmpty());
    }
}
