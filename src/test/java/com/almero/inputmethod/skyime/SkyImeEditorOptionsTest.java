/*
 * Checks how SkyIME reacts to the field's private IME options, to app completions, and to
 * configuration changes. Each test builds an ImeHost and reads the resulting keyboard from the
 * KeyboardSwitcher singleton, which the IME shares. The restart helper shows the required order:
 * end the input view, change the options, then start the same EditorInfo again.
 */
package com.almero.inputmethod.skyime;

import static com.almero.inputmethod.skyime.ImeKit.composing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.almero.inputmethod.keyboard.Key;
import com.almero.inputmethod.keyboard.Keyboard;
import com.almero.inputmethod.keyboard.KeyboardId;
import com.almero.inputmethod.keyboard.KeyboardSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The editor's private options, app completions and rotation, through SkyIME. */
@RunWith(RobolectricTestRunner.class)
public class SkyImeEditorOptionsTest {
    /**
     * Korean letter codes: one N tap composes ㄴ, and with double tap on two quick G taps give ㄲ,
     * as the landscape test shows.
     */
    private static final int G = 1001, N = 1003;
    private final KeyboardSwitcher mSwitcher = KeyboardSwitcher.getInstance();

    @Before
    public void setUp() {
        // The shadows' static counts are reset so nothing carries over from an earlier test.
        ImeKit.reset();
    }

    /** The host starts the same field again with other private options. */
    private static void restart(ImeHost host, String options) {
        host.ime.onFinishInputView(true);
        // The options must be set before onStartInputView, because the next start is what reads
        // them.
        host.editorInfo.privateImeOptions = options;
        host.ime.onStartInputView(host.editorInfo, false);
        host.layout();
    }

    private boolean hasKey(int code) {
        // Scans only the current Latin keyboard, so a key found only on another page or layout
        // counts as absent.
        for (Key key : mSwitcher.getLatinKeyboard().mKeys) {
            if (key.mCode == code) return true;
        }
        return false;
    }

    @Test
    public void modeOptionsChooseTheFirstKeyboard() {
        // Even on a URI field, the mode option decides the first keyboard.
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_URI, "com.almero.skyime.mode=kor");
        assertEquals(KeyboardId.LANG_KOR, mSwitcher.getKeyboardLanguage());
        // engu and engl both give English and differ only in shift: engu starts shifted and engl
        // starts unshifted.
        restart(host, "com.almero.skyime.mode=engu");
        assertEquals(KeyboardId.LANG_ENG, mSwitcher.getKeyboardLanguage());
        assertTrue(mSwitcher.isShiftedOrShiftLocked());
        restart(host, "com.almero.skyime.mode=engl");
        assertEquals(KeyboardId.LANG_ENG, mSwitcher.getKeyboardLanguage());
        assertFalse(mSwitcher.isShiftedOrShiftLocked());
        restart(host, "com.almero.skyime.mode=num");
        assertEquals(KeyboardId.LANG_NUM, mSwitcher.getKeyboardLanguage());
    }

    @Test
    public void vitaInitClearsTheKeyboardPreferenceAndSettingsKnowVitaMode() {
        // A stored English keyboard preference is set first, so the checks show that vita_init
        // overrides it by starting Korean and deletes the key.
        ImeKit.pref("keyboard_language", KeyboardId.LANG_ENG);
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, "com.almero.skyime.mode=vita_init");
        assertEquals(KeyboardId.LANG_KOR, mSwitcher.getKeyboardLanguage());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .contains("keyboard_language"));
        // The settings entry of the ⚙ window starts its activity with the vita_mode extra set to
        // true.
        host.tap(-403).tapPanel(host.ime.getString(R.string.more_settings_settings));
        assertTrue(ImeKit.nextActivity().getBooleanExtra("vita_mode", false));
    }

    @Test
    public void opacityOptionMakesKeyboardAndStripTranslucent() {
        // An opacity of 30 becomes an alpha of 1 - 30/100 = 0.7, applied to both the keyboard view
        // and the suggestions view.
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT, "com.lge.ime.opacity:30");
        assertEquals(0.7f, host.keyboardView().getAlpha(), 0.001f);
        assertEquals(0.7f, host.inputView.findViewById(R.id.suggestions_view).getAlpha(), 0.001f);
    }

    @Test
    public void noEmojiOptionHidesTheEmojiKey() {
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // The emoji key -101 sits on the page that -2 opens, so that page is checked with and
        // without the noEmoji option.
        host.tap(-2);
        assertTrue(hasKey(-101));
        restart(host, "com.almero.skyime.noEmoji");
        host.tap(-2);
        assertFalse(hasKey(-101));
    }

    @Test
    public void appCompletionsShowInTheStripAndCommitWhenPicked() {
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // The field takes a picked completion by replacing its text, which the final assertion
        // reads.
        final EditText field = new EditText(host.activity) {
            @Override
            public void onCommitCompletion(CompletionInfo completion) {
                setText(completion.getText()); // as an auto-complete field takes a completion
            }
        };
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
        ImeKit.startOn(host, field);
        host.pause(500);
        // CompletionInfo takes an id, a position and the text; the two entries sit at positions 0
        // and 1.
        host.ime.onDisplayCompletions(new CompletionInfo[] {
                new CompletionInfo(1, 0, "apple"), new CompletionInfo(2, 1, "apricot") });
        final ViewGroup strip = (ViewGroup) host.keyboardView().getRootView()
                .findViewById(R.id.suggestions_strip);
        View apricot = null;
        // The strip's children are searched for a TextView reading "apricot", and the last match
        // is kept.
        for (int i = 0; i < strip.getChildCount(); i++) {
            final View child = strip.getChildAt(i);
            if (child instanceof TextView && "apricot".equals(((TextView) child).getText().toString())) {
                apricot = child;
            }
        }
        assertTrue(apricot != null && apricot.isShown());
        // Clicking the strip entry has to reach the field through onCommitCompletion for its text
        // to become "apricot".
        apricot.performClick();
        assertEquals("apricot", field.getText().toString());
    }

    @Test
    public void landscapeCommitsAndLoadsTheTwoSetQwertyWithDoubleTap() {
        // Keyboard type "0" gives kbd_kor_sky in portrait, and double tap is enabled for the
        // qwerty layout used in landscape.
        ImeKit.pref("kor_keyboard_type_key", "0");
        ImeKit.pref("kor_qwerty_doubletap", true);
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        assertEquals(R.xml.kbd_kor_sky, mSwitcher.getLatinKeyboard().mId.mXmlId);
        host.tap(N);
        assertTrue(composing(host));
        // Switching to landscape commits the pending ㄴ and loads the split two-set qwerty, so the
        // composing span is gone.
        RuntimeEnvironment.setQualifiers("+land");
        host.ime.onConfigurationChanged(host.ime.getResources().getConfiguration());
        host.layout();
        assertEquals("ㄴ", host.text());
        assertFalse(composing(host));
        assertEquals(R.xml.kbd_kor_qwerty_split, mSwitcher.getLatinKeyboard().mId.mXmlId);
        // Two quick G taps on the double-tap qwerty give ㄲ, which follows the committed ㄴ.
        host.tap(G, G);
        assertEquals("ㄴㄲ", host.text());
    }

    @Test
    public void localeChangeClearsTheKeyboardCache() {
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        final Keyboard before = mSwitcher.getLatinKeyboard();
        // getKeyboard returns the cached instance for an id until the locale changes; after the
        // change the same id yields a new instance.
        assertSame(before, mSwitcher.getKeyboard(before.mId));
        final Configuration conf = new Configuration(host.ime.getResources().getConfiguration());
        conf.setLocale(Locale.JAPAN);
        host.ime.onConfigurationChanged(conf);
        assertNotSame(before, mSwitcher.getKeyboard(before.mId));
    }

    @Test
    public void noSettingsKeyOptionPutsTabInPlaceOfTheSettingsKey() {
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        assertTrue(hasKey(-403));
        assertFalse(hasKey(9));
        // With this option the ⚙ key -403 leaves the layout and key code 9 takes its place.
        restart(host, "com.almero.inputmethod.skyime.noSettingsKey");
        assertFalse(hasKey(-403));
        assertTrue(hasKey(9)); // SkyImeTypingTest tabs with it
    }
}
