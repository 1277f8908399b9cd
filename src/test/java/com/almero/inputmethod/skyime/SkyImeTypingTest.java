/*
 * Taps soft keys by code on an ImeHost over a plain text field and checks the chosen layout XML,
 * the field text, the composing state and the status icon. Settings are written with ImeKit.pref
 * before a host is built, because starting the host is when the IME reads them.
 * Auto-capitalisation is turned off for every test so letters come out as typed. xml() reads the
 * layout id from the process-wide KeyboardSwitcher, and statusIcon() reads the icon the framework
 * service holds.
 */
package com.almero.inputmethod.skyime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.almero.inputmethod.keyboard.KeyboardSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Typing through SkyIME as the host drives it. */
@RunWith(RobolectricTestRunner.class)
public class SkyImeTypingTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    @Before
    public void setUp() {
        ImeKit.pref("auto_cap", false);
    }

    private static KeyboardSwitcher switcher() {
        return KeyboardSwitcher.getInstance();
    }

    private static int xml() {
        // Asks the singleton switcher, so the result reflects whichever host started last.
        return switcher().getLatinKeyboard().mId.mXmlId;
    }

    /** The status icon the IME shows now (what the system's status bar would show). */
    private static int statusIcon(ImeHost host) throws ReflectiveOperationException {
        // The framework service offers no getter for its status icon, so the private field is read
        // by reflection; this throws if the field is absent.
        final Field f = InputMethodService.class.getDeclaredField("mStatusIcon");
        f.setAccessible(true);
        return f.getInt(host.ime);
    }

    private static ImeHost korean(int type) {
        // Must run before the host is built, because the start reads the layout preference.
        ImeKit.pref("kor_keyboard_type_key", String.valueOf(type));
        return new ImeHost(TEXT);
    }

    @Test
    public void startShowsTheChosenKoreanKeyboardAndItsStatusIcon() throws Exception {
        final ImeHost host = new ImeHost(TEXT);
        assertTrue(host.ime.isInputViewShown() && host.keyboardView().isShown());
        assertEquals(R.xml.kbd_kor_sky, xml()); // R.integer.config_kor_keyboard_type
        assertEquals(R.drawable.status_kor, statusIcon(host));
    }

    @Test
    public void everyKoreanKeyboardComposesHangulAndSpaceCommitsIt() {
        // Each row holds the layout preference value, the expected layout XML, and then the key
        // codes that should spell 한글 on that layout.
        final int[][] cases = {
            {0, R.xml.kbd_kor_sky, 1010, 1010, 1020, 1003, 1001, 1038, 1003, 1003},
            {2, R.xml.kbd_kor_qwerty, 1019, 1020, 1003, 1001, 1038, 1006},
            {5, R.xml.kbd_kor_qwerty2, 1019, 1020, 1003, 1001, 1038, 1006},
            {3, R.xml.kbd_kor_chunjiin, 1010, 1010, 1040, 1041, 1003, 1001, 1038, 1003, 1003},
            {4, R.xml.kbd_kor_naratgul, 1012, 1042, 1020, 1003, 1001, 1038, 1006},
        };
        for (int[] c : cases) {
            final ImeHost host = korean(c[0]);
            assertEquals("type " + c[0], c[1], xml());
            for (int i = 2; i < c.length; i++) host.tap(c[i]);
            assertEquals("type " + c[0], "한글", host.text());
            assertTrue(ImeKit.composing(host));
            host.tap(32);
            if (c[0] == 0 || c[0] == 3) { // on the keypads that cycle, a first space ends the syllable
                assertEquals("type " + c[0], "한글", host.text());
                host.tap(32);
            }
            // After the commit the space follows the word and nothing is composing.
            assertEquals("type " + c[0], "한글 ", host.text());
            assertFalse(ImeKit.composing(host));
        }
    }

    @Test
    public void doubleTapGivesTheDoubledJamoOnTheQwertyWhenSwitchedOn() {
        ImeHost host = korean(2);
        // With the preference unset, two presses of the same key give two separate jamo.
        host.tap(1001, 1001);
        assertEquals("ㄱㄱ", host.text());
        ImeKit.pref("kor_qwerty_doubletap", true);
        host = korean(2);
        // With the preference set, the first pair doubles into one jamo that the following vowel
        // joins to give 까; the later pair yields ㅒ as a character of its own.
        host.tap(1001, 1001, 1020, 1021, 1021);
        assertEquals("까ㅒ", host.text());
    }

    @Test
    public void englishKeypadCyclesLettersUntilAnotherKeyOrTheMultitapTimeEnds() {
        ImeKit.pref("eng_keyboard_type_key", "0");
        final ImeHost host = new ImeHost(TEXT);
        // The language key switches to English, which is the keypad when the type is 0.
        host.tap(-120);
        assertEquals(R.xml.kbd_eng_keypad, xml());
        // Repeated presses of one key cycle its letters in place, so two presses leave b.
        host.tap(97, 97);
        assertEquals("b", host.text());
        // Traced: a third press of the same key turns b into c; a different key then commits c and
        // starts d, and a second press of that key cycles d to e.
        host.tap(97, 100, 100);
        assertEquals("ce", host.text());
        host.pause(1000); // R.string.config_multitap_timeout
        // Once the timeout has passed, the same key starts a new letter instead of cycling, so d
        // is appended.
        host.tap(100);
        assertEquals("ced", host.text());
    }

    @Test
    public void languageKeysSwitchAndTheStatusIconFollows() throws Exception {
        final ImeHost host = new ImeHost(TEXT);
        host.tap(-120);
        assertTrue(switcher().isEnglishMode());
        assertEquals(R.drawable.status_eng, statusIcon(host));
        host.tap(-121);
        assertTrue(switcher().isKoreanMode());
        assertEquals(R.drawable.status_kor, statusIcon(host));
        // From the page -2 opens, -109 leads to English and -108 back to Korean, as the icons
        // show.
        host.tap(-2).tap(-109);
        assertEquals(R.drawable.status_eng, statusIcon(host));
        host.tap(-2).tap(-108);
        assertEquals(R.drawable.status_kor, statusIcon(host));
        // -2 alone shows the number and symbol page with its own icon, and a second -2 returns to
        // the Korean layout.
        host.tap(-2);
        assertEquals(R.xml.kbd_number_symbols_page1, xml());
        assertEquals(R.drawable.status_emoji, statusIcon(host));
        host.tap(-2);
        assertEquals(R.xml.kbd_kor_sky, xml());
        assertEquals(R.drawable.status_kor, statusIcon(host));
        // A number field and an email field each start with the icon of their own mode rather than
        // the Korean one.
        assertEquals(R.drawable.status_num, statusIcon(new ImeHost(InputType.TYPE_CLASS_NUMBER)));
        assertEquals(R.drawable.status_eng,
                statusIcon(new ImeHost(TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)));
    }

    @Test
    public void deleteTakesAJamoInACompositionAndCharactersFasterAfterTwentyRepeats() {
        final ImeHost host = korean(2);
        // Delete inside a composition takes only the last jamo, so the syllable stays composing.
        host.tap(1019, 1020, 1003, -5);
        assertEquals("하", host.text());
        assertTrue(ImeKit.composing(host));
        // Once a space has committed the syllable, delete removes only that space.
        host.tap(32, -5);
        assertEquals("하", host.text());
        // Worked numbers: the text has 32 characters. The first 21 deletes of one run leave 11,
        // one character each. The next two leave 7, so past the twentieth repeat each delete
        // removes two.
        host.editText.setText("하0123456789012345678901234567890");
        host.editText.setSelection(host.editText.length());
        host.pause(300); // a new run of deletes
        for (int i = 0; i < 21; i++) host.tap(-5);
        assertEquals(11, host.editText.length());
        host.tap(-5, -5);
        assertEquals(7, host.editText.length());
    }

    @Test
    public void spacesPeriodKeyAndDoubleSpace() {
        ImeKit.pref("double_spaces_turn_into_period", false);
        ImeHost host = korean(2);
        // The period key after a composed syllable commits it and adds a period.
        host.tap(1019, 1020, 1003, 1095);
        assertEquals("한.", host.text());
        // Further presses cycle the character in place: the fourth press shows ! and the fifth
        // wraps back to the period, so the cycle has four characters.
        host.tap(1095, 1095, 1095);
        assertEquals("한!", host.text());
        host.tap(1095);
        assertEquals("한.", host.text());
        // The multitap timeout ends both the cycle and the composition.
        host.pause(1000);
        assertFalse(ImeKit.composing(host));
        // With the double-space preference off, two spaces stay two spaces.
        host.tap(1019, 1020, 1003, 32, 32);
        assertEquals("한.한  ", host.text());
        ImeKit.pref("double_spaces_turn_into_period", true);
        host = korean(2);
        // With the preference on, the second space turns into a period followed by a space.
        host.tap(1019, 1020, 1003, 32, 32);
        assertEquals("한. ", host.text());
    }

    @Test
    public void enterPerformsTheEditorsActionAndTabMovesBetweenFields() {
        final ImeHost host = korean(2);
        final EditText a = new EditText(host.activity), b = new EditText(host.activity);
        final List<Integer> actions = new ArrayList<Integer>();
        for (EditText field : new EditText[] {a, b}) {
            field.setInputType(TEXT);
            field.setImeOptions(EditorInfo.IME_ACTION_GO);
            field.setPrivateImeOptions("com.almero.inputmethod.skyime.noSettingsKey"); // Tab instead of ⚙
            // Records every action id the editor reports, so the test can check that Enter fired
            // exactly one.
            field.setOnEditorActionListener((v, actionId, event) -> actions.add(actionId));
        }
        final LinearLayout layout = new LinearLayout(host.activity);
        layout.addView(a);
        layout.addView(b);
        host.activity.setContentView(layout);
        // Restarts the IME on the given field, so the editor info and actions are taken from it.
        host.startOn(a);
        // Enter commits the syllable and fires the field's GO action once instead of inserting a
        // newline.
        host.tap(1019, 1020, 1003, 10);
        assertEquals("한", a.getText().toString());
        assertEquals(List.of(EditorInfo.IME_ACTION_GO), actions);
        // Tab moves focus forward to the next field.
        host.tap(9);
        assertTrue(b.hasFocus());
        host.startOn(b);
        // After the -1 key, Tab moves focus back to the first field.
        host.tap(-1);
        host.tap(9);
        assertTrue(a.hasFocus());
    }
}
