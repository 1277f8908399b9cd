/*
 * Sets the theme and text opacity in default preferences and checks the colours the shared key
 * drawable returns for the dark theme. It then reads every keyboard preset style and requires each
 * attribute to be present. Text and key colour pairs must meet contrast ratios of at least 4.5 or
 * 3, and every preset must have its own keyboard background.
 */
package com.almero.inputmethod.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.almero.inputmethod.skyime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class KeyDrawableTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final SharedPreferences mPrefs =
            PreferenceManager.getDefaultSharedPreferences(mContext);
    /**
     * A single shared instance that gets the context on each call; the tests change preferences
     * through mPrefs before calling it.
     */
    private final KeyDrawable mKeyDrawable = KeyDrawable.getInstance();

    @Test
    public void darkThemeColoursWithTextOpacity() {
        // Theme "1" with a text opacity of 50.
        mPrefs.edit().putString(KeyDrawable.PREF_KEYBOARD_THEME_TYPE, "1")
                .putInt(KeyDrawable.PREF_KEY_OPACITY_TEXT, 50).commit();
        assertEquals(0xFF000000, mKeyDrawable.getKeyboardBackgroundColor(mContext));
        // White text at 50% opacity: alpha 127.
        assertEquals(0x7FFFFFFF,
                mKeyDrawable.getKeyTextColor(mContext, KeyDrawable.TEXT_COLOR_NORMAL));
        // The function text colour takes the same alpha as normal text.
        assertEquals(0x7FB0BEC5,
                mKeyDrawable.getKeyTextColor(mContext, KeyDrawable.TEXT_COLOR_FUNCTION));
    }

    private static double luminance(int color) {
        // Relative luminance: each channel is scaled to 0..1 and made linear with the sRGB curve,
        // then weighted so that green counts most.
        final double[] c = { Color.red(color), Color.green(color), Color.blue(color) };
        for (int i = 0; i < 3; i++) {
            final double v = c[i] / 255;
            c[i] = v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    /** WCAG contrast ratio of two "#RRGGBB" colours. */
    private static double contrast(String a, String b) {
        final double la = luminance(Color.parseColor(a)), lb = luminance(Color.parseColor(b));
        // The 0.05 added to both sides keeps black from dividing by zero; black on white gives
        // 1.05 / 0.05 = 21.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    @Test
    public void everyPresetIsCompleteDistinctAndReadable() {
        final HashSet<String> backgrounds = new HashSet<String>();
        for (int style : KeyDrawable.KEYBOARD_PRESETS) {
            final TypedArray a = mContext.obtainStyledAttributes(null, R.styleable.KeyboardPreset,
                    0, style);
            // Walks the styleable indices from number to keyboard_background, so it covers every
            // attribute that lies between them in the styleable's order.
            for (int i = R.styleable.KeyboardPreset_number;
                    i <= R.styleable.KeyboardPreset_keyboard_background; i++) {
                assertNotNull("attr " + i + " of style " + style, a.getString(i));
            }
            final String text = a.getString(R.styleable.KeyboardPreset_normal_text);
            // Normal text needs 4.5 against the normal key but only 3 against the pressed key.
            assertTrue(contrast(text, a.getString(R.styleable.KeyboardPreset_normal)) >= 4.5);
            assertTrue(contrast(text, a.getString(R.styleable.KeyboardPreset_normal_pressed)) >= 3);
            assertTrue(contrast(a.getString(R.styleable.KeyboardPreset_function_text),
                    a.getString(R.styleable.KeyboardPreset_function)) >= 3);
            backgrounds.add(a.getString(R.styleable.KeyboardPreset_keyboard_background));
            a.recycle();
        }
        // Equal sizes mean no two presets share a background.
        assertEquals(KeyDrawable.KEYBOARD_PRESETS.length, backgrounds.size());
    }
}
