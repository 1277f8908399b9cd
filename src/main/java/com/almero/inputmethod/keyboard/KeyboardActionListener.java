package com.almero.inputmethod.keyboard;

/**
 * What a keyboard view reports to the input method: key presses, their codes, text keys,
 * swipes and requests that only the input method can serve.
 */
public interface KeyboardActionListener {
    /** A key went down; withSliding is true when the finger slid onto it. */
    void onPress(int primaryCode, boolean withSliding);

    /** A key went up, after its onCodeInput or onTextInput. */
    void onRelease(int primaryCode, boolean withSliding);

    /** A key was typed; x and y are where it was touched, or -1 when unknown. */
    void onCodeInput(int primaryCode, int x, int y);

    /** A key that outputs a whole text was typed. */
    void onTextInput(CharSequence text);

    /** The touch that began on a key was cancelled. */
    void onCancelInput();

    /** A request that the view cannot serve itself; true when it was handled. */
    boolean onCustomRequest(int requestCode);

    /** Sound and vibration for a key, without typing it. */
    void playKeyEffect(int primaryCode);

    void swipeRight(int inputMode);

    void swipeLeft(int inputMode);

    void swipeDown();

    void swipeUp();
}
