/*
 * Holds the ⌫ key of a single-line text keypad for the repeat start delay plus three repeat
 * intervals, then checks that four of the ten digits before the cursor are gone.
 */
package com.almero.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import com.almero.inputmethod.skyime.ImeHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LatinKeyboardViewTest {
    @Test
    public void holdingDeleteRepeatsIt() {
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT); // the Sky keypad, its ⌫ repeatable
        host.editText.setText("0123456789");
        // The cursor sits at the end, so each deletion takes the last remaining digit.
        host.editText.setSelection(10);
        host.press(host.key(-5), LatinKeyboardView.REPEAT_START_DELAY + 3 * LatinKeyboardView.REPEAT_INTERVAL);
        assertEquals("012345", host.text()); // at 400, 450, 500 and 550 ms; none more on release
    }
}
