/*
 * Checks SkyIME's key feedback (vibration and click sounds) and the broadcasts it handles, with
 * recording shadows for the input method service, the input method manager and audio installed for
 * every test. Before each test the counters are reset and Korean keyboard type "2" is stored, so
 * every host starts on the same layout. Tests set system settings or phone state first, then tap
 * keys on a host. Broadcasts are followed by idling the main looper, so the IME's receivers have
 * run before anything is checked.
 */
package com.almero.inputmethod.skyime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputType;

import com.almero.inputmethod.keyboard.KeyboardId;
import com.almero.inputmethod.keyboard.KeyboardSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Key feedback and the broadcasts SkyIME registers, on a text field (two-set qwerty). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ImeKit.Ims.class, ImeKit.Imm.class, ImeKit.Audio.class })
public class SkyImeFeedbackTest {
    // H, A and N compose 한 on this layout, which the Hanja test needs.
    private static final int H = 1019, A = 1020, N = 1003;

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ImeKit.reset();
        ImeKit.pref("kor_keyboard_type_key", "2");
    }

    private void system(String name, int value) {
        Settings.System.putInt(mContext.getContentResolver(), name, value);
    }

    private long[] lastVibration() {
        // Returns the pattern of the last vibrate call, or null when nothing has vibrated.
        return shadowOf((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    private void broadcast(Intent intent) {
        mContext.sendBroadcast(intent);
        // Receivers run on the main looper, so it is idled before the test checks their effects.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void keysVibrateAtTheSystemLevelOrTheFieldsLevel() {
        ImeKit.pref("vibrate_on", true);
        // System level 3 gives the pattern {0, 30}, a 30 ms pulse with no delay; the field's
        // vibLevel=5 option then gives 50 ms, overriding the system level.
        system("touch_vibration_level", 3);
        new ImeHost(InputType.TYPE_CLASS_TEXT).tap(H);
        assertArrayEquals(new long[] { 0, 30 }, lastVibration());
        new ImeHost(InputType.TYPE_CLASS_TEXT, "com.almero.skyime.vibLevel=5").tap(H);
        assertArrayEquals(new long[] { 0, 50 }, lastVibration());
    }

    @Test
    public void noVibrationWhenSwitchedOff() {
        ImeKit.pref("vibrate_on", false);
        system("touch_vibration_level", 3);
        new ImeHost(InputType.TYPE_CLASS_TEXT).tap(H);
        assertEquals(null, lastVibration());
    }

    @Test
    public void keysClickByKindWhenSoundIsOnAndTheRingerNormal() {
        // Keyboard sound must be on in both system settings for keys to click; the four taps give
        // the standard, space, delete and return effects, in that order.
        system(Settings.System.SOUND_EFFECTS_ENABLED, 1);
        system("index_of_keyboard_feedback_sound", 1);
        new ImeHost(InputType.TYPE_CLASS_TEXT).tap(H, ' ', -5, '\n');
        assertEquals(List.of(AudioManager.FX_KEYPRESS_STANDARD, AudioManager.FX_KEYPRESS_SPACEBAR,
                AudioManager.FX_KEYPRESS_DELETE, AudioManager.FX_KEYPRESS_RETURN), ImeKit.Audio.sEffects);
    }

    @Test
    public void noClickWhileRingingNorAfterTheRingerGoesSilent() {
        system(Settings.System.SOUND_EFFECTS_ENABLED, 1);
        system("index_of_keyboard_feedback_sound", 1);
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // While the phone rings a tap plays no click; once the call state is idle again a tap
        // clicks once. After the ringer-mode broadcast reports silent, taps are silent again and
        // silent_mode_on is stored as true.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        host.idle();
        host.tap(H);
        assertTrue(ImeKit.Audio.sEffects.isEmpty());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.idle();
        host.tap(A);
        assertEquals(1, ImeKit.Audio.sEffects.size());
        ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
        broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        host.tap(N);
        assertEquals(1, ImeKit.Audio.sEffects.size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean("silent_mode_on", false));
    }

    @Test
    public void koreanKeyboardTypeBroadcastSetsTheNextFieldsKeyboard() {
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // The broadcast only stores the type; the keyboard changes on the next input start, which
        // gives the chunjiin layout in Korean.
        broadcast(new Intent("com.almero.inputmethod.skyime.SETUP_KOREAN_KEYBOARD_TYPE")
                .putExtra("keyboard_type", "3"));
        host.ime.onFinishInputView(true);
        host.ime.onStartInputView(host.editorInfo, false);
        assertEquals(R.xml.kbd_kor_chunjiin,
                KeyboardSwitcher.getInstance().getLatinKeyboard().mId.mXmlId);
        assertEquals(KeyboardId.LANG_KOR, KeyboardSwitcher.getInstance().getKeyboardLanguage());
    }

    @Test
    public void themeBroadcastSetsTheTheme() {
        new ImeHost(InputType.TYPE_CLASS_TEXT);
        // The theme arrives as an int extra and is stored as the string "1", the form the theme
        // preference uses.
        broadcast(new Intent("android.intent.action.MOBILE_THEME_SET_CHANGED").putExtra("theme_type", 1));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("theme_type", null));
    }

    @Test
    public void closeSystemDialogsClosesTheHanjaDialog() {
        // After 한 is composed, the -8 key opens an AlertDialog, which the close-system-dialogs
        // broadcast dismisses.
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT).tap(H, A, N, -8);
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        assertFalse(dialog.isShowing());
    }
}
