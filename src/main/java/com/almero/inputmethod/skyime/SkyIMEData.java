package com.almero.inputmethod.skyime;

/** Fixed values of the IME. */
public class SkyIMEData {
    /** Multitap window (ms) of the qwerty keyboards, where a double tap types a doubled jamo. */
    public static final int MULTITAP_DURATION_SIMPLE_QWERTY = 300;
}
