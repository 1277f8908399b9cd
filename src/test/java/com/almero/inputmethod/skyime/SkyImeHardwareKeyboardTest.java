/*
 * Drives SkyIME with hardware KeyEvents inside a Robolectric ImeHost and checks the field's text
 * and composing state. korean() builds the host, switches the default locale to Korean, and then
 * restarts input so the IME picks Korean mode. keys() sends each code as a down/up pair from
 * device 1 and lets the host settle after each pair. The default locale is shared by the whole
 * process, so the value saved at construction is restored after every test.
 */
package com.almero.inputmethod.skyime;

import static com.almero.inputmethod.skyime.ImeKit.composing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** Hardware keyboard: keys typed on a keyboard device (id 1) reach SkyIME.onKeyDown/Up. */
@RunWith(RobolectricTestRunner.class)
public class SkyImeHardwareKeyboardTest {
    /**
     * Captured when the test instance is built, before any test changes the default locale.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    /** A field that starts while the system locale is Korean (ImeHost's qualifiers reset the locale). */
    private static ImeHost korean(int inputType) {
        final ImeHost host = new ImeHost(inputType);
        Locale.setDefault(Locale.KOREA);
        host.ime.onStartInput(host.editorInfo, false);
        return host;
    }

    /** Presses (and releases) keys; returns whether SkyIME took the last press. */
    private static boolean keys(ImeHost host, int meta, int... codes) {
        boolean taken = false;
        for (int code : codes) {
            // Only the last press's result survives the loop, so the tests assert it on single-key
            // calls; the event carries the given meta state and device id 1.
            taken = host.ime.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta, 1, 0));
            host.ime.onKeyUp(code, new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta, 1, 0));
            // Lets posted work run before the next key, so each press sees the state the previous
            // one left.
            host.idle();
        }
        return taken;
    }

    @Test
    public void koreanModeComposesHangulShiftDoublesDeleteAndArrowsEnd() {
        final ImeHost host = korean(InputType.TYPE_CLASS_TEXT);
        keys(host, 0, KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_S);
        assertEquals("한", host.text());
        // Shift+R gives the doubled initial after the finished 한, and the vowel from K joins it
        // into a second syllable.
        keys(host, KeyEvent.META_SHIFT_ON, KeyEvent.KEYCODE_R);
        keys(host, 0, KeyEvent.KEYCODE_K);
        assertEquals("한까", host.text());
        // Delete is taken and removes only the vowel, so the doubled initial stays composing.
        assertTrue(keys(host, 0, KeyEvent.KEYCODE_DEL));
        assertEquals("한ㄲ", host.text());
        assertTrue(composing(host));
        // An arrow key ends the composition and leaves its text in place.
        keys(host, 0, KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(composing(host));
        assertEquals("한ㄲ", host.text());
    }

    @Test
    public void shiftSpaceTogglesTheKoreanMode() {
        final ImeHost host = korean(InputType.TYPE_CLASS_TEXT);
        keys(host, 0, KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_K);
        // Shift+Space is taken, commits the syllable in progress and leaves Korean mode, so the
        // next plain A is not taken.
        assertTrue(keys(host, KeyEvent.META_SHIFT_ON, KeyEvent.KEYCODE_SPACE));
        assertEquals("하", host.text());
        assertFalse(composing(host));
        assertFalse("A goes to the app", keys(host, 0, KeyEvent.KEYCODE_A));
        keys(host, KeyEvent.META_SHIFT_ON, KeyEvent.KEYCODE_SPACE);
        // After the mode is toggled back, A composes a jamo again.
        assertTrue(keys(host, 0, KeyEvent.KEYCODE_A));
        assertEquals("하ㅁ", host.text());
    }

    @Test
    public void emailFieldStartsOutOfTheKoreanMode() {
        final ImeHost host = korean(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Starting in an email field is enough to begin outside Korean mode, so the key is passed
        // on and nothing is inserted.
        assertFalse(keys(host, 0, KeyEvent.KEYCODE_A));
        assertEquals("", host.text());
    }

    @Test
    public void webFieldCommitsACharacterAtOnce() {
        // Built without korean(), so the host's own locale applies; in a web edit field the letter
        // is committed at once and no composing span is left.
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
        assertTrue(keys(host, 0, KeyEvent.KEYCODE_A));
        assertEquals("a", host.text());
        assertFalse(composing(host));
    }
}
