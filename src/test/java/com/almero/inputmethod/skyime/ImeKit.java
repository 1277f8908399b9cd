package com.almero.inputmethod.skyime;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * What the IME tests need beside ImeHost: a function key sent as the keyboard view sends it,
 * the composing state of the field, preferences, and shadows that record what the IME asks of
 * the system (hide itself, switch input method, the picker, a key click).
 */
public final class ImeKit {
    private ImeKit() {
    }

    /** The keyboard view's calls for a key without a place on the current layout. */
    public static void code(ImeHost host, int code) {
        host.ime.onPress(code, false);
        host.ime.onCodeInput(code, -1, -1);
        host.ime.onRelease(code, false);
        host.idle();
    }

    /** The host moves the IME to another field of its activity (focus moved there). */
    public static void startOn(ImeHost host, TextView field) {
        host.activity.setContentView(field);
        host.startOn(field);
    }

    /** Whether the field holds composing text. */
    public static boolean composing(ImeHost host) {
        return BaseInputConnection.getComposingSpanStart(host.editText.getText()) != -1;
    }

    public static void pref(String key, Object value) {
        final SharedPreferences.Editor e = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else e.putString(key, (String) value);
        e.commit();
    }

    /** The next activity the IME started, or null. */
    public static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void reset() {
        Ims.sHides = 0;
        Ims.sSwitchedTo = null;
        Imm.sPickers = 0;
        Imm.sSubtypes.clear();
        Audio.sEffects.clear();
    }

    /** Records the requests the IME makes of the input method system. */
    @Implements(InputMethodService.class)
    public static class Ims extends ShadowService {
        static int sHides;
        static String sSwitchedTo;

        @Implementation
        protected void requestHideSelf(int flags) {
            sHides++;
        }

        @Implementation
        protected void switchInputMethod(String id, InputMethodSubtype subtype) {
            sSwitchedTo = id;
        }
    }

    /** Counts picker requests; every enabled input method has the subtypes in sSubtypes. */
    @Implements(InputMethodManager.class)
    public static class Imm extends ShadowInputMethodManager {
        static int sPickers;
        static final List<InputMethodSubtype> sSubtypes = new ArrayList<InputMethodSubtype>();

        @Implementation
        protected void showInputMethodPicker() {
            sPickers++;
        }

        @Implementation
        protected List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo imi,
                boolean allowsImplicitlySelectedSubtypes) {
            return new ArrayList<InputMethodSubtype>(sSubtypes);
        }
    }

    /** Records the sound effects played. */
    @Implements(AudioManager.class)
    public static class Audio extends ShadowAudioManager {
        static final List<Integer> sEffects = new ArrayList<Integer>();

        @Implementation
        protected void playSoundEffect(int effectType) {
            sEffects.add(effectType);
        }
    }
}
