/*
 * Sends function keys to SkyIME and checks what it asks of the system: hiding itself, starting
 * activities, showing the picker, switching input method, or sending a context action to the
 * field. Recording shadows count these calls, and setUp resets them and stores Korean keyboard
 * type "2". Keys on the layout are tapped or held through the host; keys with no place on the
 * layout are sent with ImeKit.code, and the ⚙ window's entries are reached with more().
 */
package com.almero.inputmethod.skyime;

import static com.almero.inputmethod.skyime.ImeKit.code;
import static com.almero.inputmethod.skyime.ImeKit.composing;
import static com.almero.inputmethod.skyime.ImeKit.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.almero.inputmethod.keyboard.KeyboardSwitcher;
import com.almero.inputmethod.skyime.settings.SkySettingsActivity;
import com.almero.inputmethod.skyime.size.KeyboardHeightControlPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Function keys, through SkyIME on a text field (Korean two-set qwerty). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ImeKit.Ims.class, ImeKit.Imm.class, ImeKit.Audio.class })
public class SkyImeFunctionKeysTest {
    // Composing H, A, N gives 한, and H, A alone gives 하.
    private static final int H = 1019, A = 1020, N = 1003;

    @Before
    public void setUp() {
        ImeKit.reset();
        ImeKit.pref("kor_keyboard_type_key", "2");
    }

    // The IME starts activities from a service context, which needs FLAG_ACTIVITY_NEW_TASK, so
    // each start is checked for that flag as well as for its class.
    private static void assertStarted(Class<?> activity) {
        final Intent intent = nextActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** An entry of the more-settings window that the ⚙ key opens. */
    private static void more(ImeHost host, int entry) {
        // Taps the ⚙ key -403 and then the window entry whose label is that string resource.
        host.tap(-403).tapPanel(host.ime.getString(entry));
    }

    @Test
    public void closeCommitsTheCompositionAndHides() {
        // 한 is still composing when the close entry is picked, so that entry must commit it before
        // the single hide request.
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT).tap(H, A, N);
        assertTrue(composing(host));
        more(host, R.string.more_settings_close);
        assertEquals("한", host.text());
        assertFalse(composing(host));
        assertEquals(1, ImeKit.Ims.sHides);
    }

    @Test
    public void enterLongPressHidesTheWindow() {
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        assertTrue(host.ime.isInputViewShown());
        // A long press on the enter key 10 types no newline and hides the input view.
        host.press(host.key(10), ViewConfiguration.getLongPressTimeout() + 100);
        assertEquals("", host.text());
        assertFalse(host.ime.isInputViewShown());
        assertEquals(1, ImeKit.Ims.sHides);
    }

    @Test
    public void settingsKeysStartTheSettings() {
        // Opening settings commits the composing 하 first; the -9 code, which has no key on the
        // layout, starts the same activity.
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT).tap(H, A);
        more(host, R.string.more_settings_settings);
        assertStarted(SkySettingsActivity.class);
        assertEquals("하", host.text());
        assertFalse(composing(host));
        code(host, -9);
        assertStarted(SkySettingsActivity.class);
    }

    @Test
    public void pickerKeyShowsTheInputMethodPicker() {
        more(new ImeHost(InputType.TYPE_CLASS_TEXT), R.string.more_settings_inputmethod);
        assertEquals(1, ImeKit.Imm.sPickers);
    }

    @Test
    public void shortcutKeySwitchesToTheVoiceInputMethod() {
        // A voice input method is made to show a subtype in voice mode through the Imm shadow's
        // list, so the -7 code switches to its id.
        final InputMethodInfo voice = new InputMethodInfo("com.example.voice",
                "com.example.voice.VoiceIme", "Voice", null);
        final InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(List.of(voice));
        ImeKit.Imm.sSubtypes.add(new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeMode("voice").build());
        code(new ImeHost(InputType.TYPE_CLASS_TEXT), -7);
        assertEquals(voice.getId(), ImeKit.Ims.sSwitchedTo);
    }

    @Test
    public void contextMenuKeySendsItsActionToTheField() {
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // A one-element array lets the anonymous field record the menu id it receives.
        final int[] action = { 0 };
        ImeKit.startOn(host, new EditText(host.activity) {
            @Override
            public boolean onTextContextMenuItem(int id) {
                action[0] = id;
                return true;
            }
        });
        more(host, R.string.more_settings_clipboard);
        // The clipboard entry must reach the field as this exact context-menu id.
        assertEquals(16908899, action[0]);
    }

    @Test
    public void heightEntryStartsItsScreen() {
        // The settings activity is running before the height entry is picked, so the test can see
        // the entry finish it.
        final Activity settings = Robolectric.buildActivity(SkySettingsActivity.class).setup().get();
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        more(host, R.string.more_settings_size);
        assertStarted(KeyboardHeightControlPreference.class);
        assertTrue(settings.isFinishing()); // the height screen takes the settings screen's place
    }

    @Test
    public void shortcutKeyShowsWithAVoiceInputMethodAndLanguageKeyLongPressShowsThePicker() {
        final long hold = ViewConfiguration.getLongPressTimeout() + 100;
        ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // With no voice input method enabled, the layout has no -7 key, and holding the language
        // key -120 shows no picker.
        assertNull(host.keyboardView().getKeyboard().getKeyByCode(-7));
        host.press(host.key(-120), hold); // one input method: no picker
        assertEquals(0, ImeKit.Imm.sPickers);

        final InputMethodInfo voice = new InputMethodInfo("com.example.voice",
                "com.example.voice.VoiceIme", "Voice", null);
        final InputMethodInfo sky = new InputMethodInfo(host.ime.getPackageName(),
                SkyIME.class.getName(), "Sky", null);
        final InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(List.of(voice, sky));
        ImeKit.Imm.sSubtypes.add(new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeMode("voice").build());
        // A new host is built after the second input method and the voice subtype are enabled, so
        // its layout includes -7 and the long press on -120 shows the picker.
        host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        host.press(host.key(-120), hold);
        assertEquals(1, ImeKit.Imm.sPickers);
        assertTrue(KeyboardSwitcher.getInstance().isKoreanMode()); // the long press is no language switch
        host.tap(-7);
        assertEquals(voice.getId(), ImeKit.Ims.sSwitchedTo);
        // On a password field the -7 key is left off the layout even though a voice input method
        // is enabled.
        host = new ImeHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        assertNull(host.keyboardView().getKeyboard().getKeyByCode(-7));
    }
}
