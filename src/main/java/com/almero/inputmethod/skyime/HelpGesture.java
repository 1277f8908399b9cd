package com.almero.inputmethod.skyime;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen that explains the keyboard gestures (R.layout.help_gesture).
 */
public class HelpGesture extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_gesture);
    }
}
