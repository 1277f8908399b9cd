/*
 * Sets up an IME host to learn the normal keyboard height, then opens the height screen and takes
 * its private drag strip. It drags the strip to both extremes and checks that the stored
 * "custom_height" percentage stops at 125 and at 85, and that the host's keyboard shrinks to
 * match. Choosing the reset menu item stores 100.
 */
package com.almero.inputmethod.skyime.size;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import com.almero.inputmethod.skyime.ImeHost;
import com.almero.inputmethod.skyime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The height screen: the strip over the IME's keyboard drags its height within 85%..125%. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardHeightControlPreferenceTest {

    private static void drag(View strip, float fromY, float toY) {
        // All three events share one timestamp and the x of 10; only y changes.
        final long t = SystemClock.uptimeMillis();
        for (Object[] e : new Object[][] { {MotionEvent.ACTION_DOWN, fromY},
                {MotionEvent.ACTION_MOVE, toY}, {MotionEvent.ACTION_UP, toY} }) {
            final MotionEvent ev = MotionEvent.obtain(t, t, (Integer) e[0], 10f, (Float) e[1], 0);
            strip.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // Idles the main looper so work posted by the touch handling has run before the preference
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragsWithinLimitsAndResets() throws Exception {
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        final int normalHeight = host.keyboardView().getHeight();
        assertTrue(normalHeight > 0);

        final ActivityController<KeyboardHeightControlPreference> c =
                Robolectric.buildActivity(KeyboardHeightControlPreference.class).setup();
        final KeyboardHeightControlPreference a = c.get();
        // The strip is fetched only after window focus and an idle of the main looper, so the test
        // relies on it being set by then.
        c.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        final Field popup = KeyboardHeightControlPreference.class.getDeclaredField("popupView");
        popup.setAccessible(true);
        final View strip = (View) popup.get(a);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);

        drag(strip, 2000f, 0f);                               // far up: the largest keyboard
        assertEquals(125, prefs.getInt("custom_height", 0));
        drag(strip, 0f, 2000f);                               // far down: the smallest
        assertEquals(85, prefs.getInt("custom_height", 0));
        // Lays the host out again so it applies the stored height.
        host.layout();
        // Allows a margin of a fiftieth of the normal height: for a normal height of 400 the
        // expected 340 may be off by 8.
        assertEquals(normalHeight * 85 / 100, host.keyboardView().getHeight(), normalHeight / 50);

        shadowOf(a).clickMenuItem(R.id.custom_actionbar_reset_button);
        assertEquals(100, prefs.getInt("custom_height", 0));
    }
}
