package com.almero.inputmethod.skyime;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The root of the input method's window content (R.layout.input_view): from top to bottom the
 * key preview backing, the suggestion strip (suggestions_container) and the keyboard area
 * (input_container, holding keyboard_view and the one-hand buttons).
 */
public class InputView extends LinearLayout {
    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
