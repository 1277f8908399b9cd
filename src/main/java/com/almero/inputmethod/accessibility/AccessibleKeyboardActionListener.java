package com.almero.inputmethod.accessibility;

/**
 * Receives accessibility input from the keyboard: a hover entering or leaving a key, and a
 * detected flick.
 */
public interface AccessibleKeyboardActionListener {

    /**
     * Called when a hovering event enters boundary of a key.
     * @param keyIndex index of key code which is hovered.
     */
    void onHoverEnter(int keyIndex);

    /**
     * Called when a hovering event exit boundary of a key.
     * @param keyIndex index of key code which is hovered.
     */
    void onHoverExit(int keyIndex);

    /**
     * Called when a flicking is detected.
     * @param flickDirection direction of flicking.
     */
    void onFlickGesture(int flickDirection);
}
