/*
 * Robolectric tests that drive the KeyboardSwitcher singleton through ImeHost instances made for
 * given input types. They check the chosen keyboard, shift states, symbol and emoji paging, height
 * scaling and the optional number row. Preferences are written with commit, so each value is
 * stored before the next ImeHost or keyboard query reads it. Within a test the singleton and the
 * preferences carry over between hosts, so each step depends on the settings written before it.
 */
package com.almero.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.ViewConfiguration;

import com.almero.inputmethod.skyime.ImeHost;
import com.almero.inputmethod.skyime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSwitcherTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    private static void setPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    private static KeyboardSwitcher switcher() {
        return KeyboardSwitcher.getInstance();
    }

    private static int xml() {
        // The XML resource id of the current keyboard tells which layout was chosen.
        return switcher().getLatinKeyboard().mId.mXmlId;
    }

    private static List<String> labels(List<Key> keys) {
        final List<String> labels = new ArrayList<String>();
        // Null labels stay null, so positions still line up when compared with the expected list.
        for (Key key : keys) labels.add(key.mLabel == null ? null : key.mLabel.toString());
        return labels;
    }

    @Test
    public void fieldAndSettingsChooseTheKeyboard() {
        new ImeHost(TEXT);
        assertEquals(R.xml.kbd_kor_sky, xml()); // R.integer.config_kor_keyboard_type
        assertTrue(switcher().isKoreanMode() && switcher().isMultitapKeyboard());
        // A layout preference takes effect with the next ImeHost. Value 5 is expected to give the
        // simple qwerty layout and 4 the naratgul XML.
        setPref("kor_keyboard_type_key", "5");
        new ImeHost(TEXT);
        assertTrue(switcher().isSimpleQwertyKeyboard());
        setPref("kor_keyboard_type_key", "4");
        new ImeHost(TEXT);
        assertEquals(R.xml.kbd_kor_naratgul, xml());
        // Number and phone fields override the Korean setting: the number field is expected to
        // switch the language to LANG_NUM, and the phone field the mode to MODE_PHONE.
        new ImeHost(InputType.TYPE_CLASS_NUMBER);
        assertEquals(R.xml.kbd_number, xml());
        assertEquals(KeyboardId.LANG_NUM, switcher().getKeyboardLanguage());
        new ImeHost(InputType.TYPE_CLASS_PHONE);
        assertEquals(R.xml.kbd_phone_s_l, xml());
        assertEquals(KeyboardId.MODE_PHONE, switcher().getKeyboardMode());
        setPref("eng_keyboard_type_key", "0");
        // An e-mail field with English type 0 is expected to load the English keypad, including
        // the -402 key.
        new ImeHost(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        assertEquals(R.xml.kbd_eng_keypad, xml());
        assertNotNull(switcher().getLatinKeyboard().getKeyByCode(-402)); // the e-mail case of the bottom row
        // The private option alone is expected to start the field in English, with the -403 key
        // present.
        new ImeHost(TEXT, "com.almero.skyime.mode=engl");
        assertTrue(switcher().isEnglishMode());
        assertNotNull(switcher().getLatinKeyboard().getKeyByCode(-403));
    }

    @Test
    public void twoSetQwertyHasTheJamoKeysAndShiftDoublesOneJamo() {
        setPref("kor_keyboard_type_key", "2");
        final ImeHost host = new ImeHost(TEXT);
        final Keyboard keyboard = switcher().getLatinKeyboard();
        for (int code : new int[] {1001, 1003, 1004, 1006, 1007, 1008, 1010, 1012, 1013, 1015, 1016, 1017,
                1018, 1019, 1020, 1021, 1022, 1024, 1025, 1026, 1028, 1032, 1033, 1037, 1038, 1040}) {
            // The message names the code, so a failure shows which listed key is missing.
            assertNotNull("jamo " + code, keyboard.getKeyByCode(code));
        }
        assertEquals("♥", keyboard.getKeyByCode(1095).mMoreKeys[0]); // the custom symbols
        // The 1095 key is expected to offer twelve more keys, the first being "♥".
        assertEquals(12, keyboard.getKeyByCode(1095).mMoreKeys.length);
        final Key g = keyboard.getKeyByCode(1001);
        // The key's width must be a tenth of the keyboard's occupied width, give or take one
        // pixel.
        assertEquals(keyboard.mOccupiedWidth / 10, g.mWidth, 1);
        // A point one pixel inside the key's top-left corner must resolve to that same key.
        assertEquals(g, keyboard.getKeyAt(g.mX + 1, g.mY + 1));
        // Shift (-1) followed by 1001 is expected to type "ㄲ" and then release the shift, so the
        // shift covers one key only.
        host.tap(-1);
        assertTrue(keyboard.mShifted && switcher().isShiftedOrShiftLocked());
        host.tap(1001);
        assertEquals("ㄲ", host.text());
        assertFalse(switcher().isShiftedOrShiftLocked());
    }

    @Test
    public void englishShiftIsOneShotCapsLockStaysAndSentencesStartCapitalised() {
        setPref("eng_keyboard_type_key", "2");
        final ImeHost host = new ImeHost(TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Tapping -120 is expected to switch to English. The sentence-caps flag then shifts the
        // first letter.
        host.tap(-120);
        assertTrue(switcher().isEnglishMode());
        assertTrue(switcher().isShiftedOrShiftLocked()); // auto-cap at the start
        host.tapLabel("h");
        assertFalse(switcher().isShiftedOrShiftLocked());
        host.tap(-1);
        assertTrue(switcher().isManualTemporaryUpperCase());
        host.tapLabel("i");
        assertFalse(switcher().isShiftedOrShiftLocked());
        // Holding 100 ms past the system long-press timeout makes the press a long press.
        final long longPress = ViewConfiguration.getLongPressTimeout() + 100;
        host.press(host.key(-1), longPress); // caps lock
        host.tapLabel("o").tapLabel("k");
        assertTrue(switcher().isShiftedOrShiftLocked());
        host.press(host.key(-1), longPress).tapLabel("a");
        assertEquals("HIOKa", host.text());
    }

    @Test
    public void symbolEmoticonAndEmojiPages() {
        final ImeHost host = new ImeHost(TEXT);
        host.tap(-2);
        assertEquals(R.xml.kbd_number_symbols_page1, xml());
        final Keyboard symbols = switcher().getLatinKeyboard();
        final List<String> list = switcher().getNumSymlist();
        // With 17 grid slots per page, the first page's labels must equal the first 17 entries of
        // the symbol list.
        assertEquals(17, switcher().getNumPerPage());
        assertEquals(list.subList(0, 17), labels(symbols.mGridKeys));
        host.tap(-110); // from the first page back to the last, which is partly empty
        // This is the index of the last page. With 40 entries, for example, (40 - 1) / 17 = 2, so
        // that page starts at entry 34 and fills 6 slots.
        final int last = (list.size() - 1) / 17;
        assertEquals(last, switcher().getPageNum());
        assertEquals(list.get(last * 17), symbols.mGridKeys.get(0).mLabel.toString());
        // The last slot is asserted to be empty, so the test relies on a list size that is not a
        // multiple of 17.
        assertEquals(Keyboard.CODE_EMPTY_SLOT, symbols.mGridKeys.get(16).mCode);
        // Tapping -111 on the last page is expected to wrap to page 0.
        host.tap(-111);
        assertEquals(0, switcher().getPageNum());
        host.tap(-114);
        assertEquals(KeyboardId.LANG_EMO, switcher().getKeyboardLanguage());
        host.tap(switcher().getLatinKeyboard().mGridKeys.get(0));
        // The first emoticon key is expected to type "^^".
        assertEquals("^^", host.text());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("emoji_recent_keys", "[\"😀\"]").commit();
        // The stored recents are a JSON array of one string. This tap sequence is expected to
        // reach the recents page, whose first key shows that emoji.
        host.tap(-2).tap(-2).tap(-101).tap(-107);
        assertEquals(KeyboardId.EMOJI_MODE_RECETNS, switcher().getEmojiMode());
        assertEquals("😀", switcher().getLatinKeyboard().mGridKeys.get(0).mLabel.toString());
        host.tap(-2);
        assertTrue(switcher().isKoreanMode());
    }

    @Test
    public void customHeightScalesTheKeyboard() {
        final ImeHost host = new ImeHost(TEXT);
        final int height = switcher().getLatinKeyboard().mOccupiedHeight;
        // Without custom_height, the keyboard height matches the keyboardHeight dimension within a
        // pixel.
        assertEquals(RuntimeEnvironment.getApplication().getResources()
                .getDimensionPixelSize(R.dimen.keyboardHeight), height, 1);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("custom_height", 120).commit();
        // No new ImeHost is made, so this relies on getLatinKeyboard reflecting the stored value.
        // 120 scales the height by 1.2, so 600 px becomes 720.
        assertEquals(height * 1.2, switcher().getLatinKeyboard().mOccupiedHeight, 1);
        assertEquals(switcher().getLatinKeyboard(), switcher().getKeyboardView().getKeyboard());
        host.layout();
        // After layout, the view itself must take the scaled height.
        assertEquals(height * 1.2, host.keyboardView().getHeight(), 1);
    }

    @Test
    public void numberKeysOnTopAddTheNumberRowInTheSameHeight() {
        final ImeHost host = new ImeHost(TEXT);
        final int height = switcher().getLatinKeyboard().mOccupiedHeight;
        final int keys = switcher().getLatinKeyboard().mKeys.size();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("add_number_keys_on_top", true).commit();
        final Keyboard keyboard = switcher().getLatinKeyboard();
        // The number row adds ten keys, starting with "1", while the total height stays within 5
        // pixels of before, so the rows share the same space.
        assertEquals(keys + 10, keyboard.mKeys.size());
        assertEquals("1", keyboard.mKeys.get(0).mLabel.toString());
        assertEquals(height, keyboard.mOccupiedHeight, 5);
        host.layout();
        // After layout, taps on "1" and "0" must type "10".
        host.tapLabel("1").tapLabel("0");
        assertEquals("10", host.text());
        host.tap(-120);
        // The number row is expected to stay after the -120 tap.
        assertEquals("1", switcher().getLatinKeyboard().mKeys.get(0).mLabel.toString());
        host.tap(-2);
        assertEquals(R.xml.kbd_number_symbols_page1, xml());
        assertEquals(37, switcher().getLatinKeyboard().mKeys.size()); // no number row added
    }
}
