/*
 * Opens each help Activity under Robolectric and checks that a known sentence appears in what it
 * shows. text walks a view tree and joins the text of every TextView it meets. shown builds and
 * sets up an Activity class, then reads its content view. The handwriting test reads the
 * activity's view field instead.
 */
package com.almero.inputmethod.skyime;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HelpGesture and HelpHwrGesture open and show their help text. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {
    /**
     * A TextView ends the descent with its text plus a newline. A ViewGroup joins its children's
     * text in order, and any other view gives an empty string.
     */
    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        final StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static String shown(Class<? extends Activity> screen) {
        return text(Robolectric.buildActivity(screen).setup().get().findViewById(android.R.id.content));
    }

    @Test
    public void gestureHelp() {
        final String s = shown(HelpGesture.class);
        // The collected text is also the failure message, so a failed run shows what the screen
        // held.
        assertTrue(s, s.contains("Swipe down on the keyboard to close it"));
    }

    @Test
    public void handwritingHelp() {
        final HelpHwrGesture a = Robolectric.buildActivity(HelpHwrGesture.class).setup().get();
        assertTrue(a.view != null && text(a.view).contains("Write on the panel"));
    }
}
