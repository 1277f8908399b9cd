/*
 * Shows the handwriting gesture help inside a ScrollView and keeps that view in the
 * package-visible field view, so HelpHwrGestureRearCallback can pass touch events to it.
 */
package com.almero.inputmethod.skyime;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;

public class HelpHwrGesture extends Activity {
    private static final boolean DEBUG = true;
    private static final String TAG = "HelpHwrGesture";

    ScrollView view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_hwr_gesture);

        view = (ScrollView) findViewById(R.id.help_hwr_gesture_scrollview);

        getWindow();

    }
}
