package com.almero.inputmethod.skyime.utils;

import android.text.InputType;

/** Tests on EditorInfo.inputType values. */
public class InputTypeUtils {
    /** A text field of a web page: web text, web e-mail or web password. */
    public static boolean isWebInputType(int inputType) {
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) return false;
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    }
}
