/*
 * Classifies EditorInfo.inputType values by masking off everything but the class and variation
 * bits and comparing the result with fixed class-plus-variation pairs. Flag bits such as
 * multi-line or no-suggestions therefore never change the result.
 */
package com.almero.inputmethod.compat;

import android.text.InputType;

/** Tests on EditorInfo.inputType values. */
public class InputTypeCompatUtils {
    private static final int TEXT_PASSWORD =
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    private static final int TEXT_WEB_PASSWORD =
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    private static final int TEXT_VISIBLE_PASSWORD =
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    private static final int NUMBER_PASSWORD =
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;

    /**
     * Keeping the class bits matters because variation values overlap between classes, so a
     * variation alone cannot tell a text field from a number field.
     */
    private static int classAndVariation(int inputType) {
        return inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
    }

    /** @param variation the inputType's variation bits only. */
    public static boolean isEmailVariation(int variation) {
        // Callers must pass only the variation bits; a full inputType with its class bits set
        // never equals either constant.
        return variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
    }

    /** A hidden password: text, web or numeric. */
    public static boolean isPasswordInputType(int inputType) {
        final int maskedInputType = classAndVariation(inputType);
        return maskedInputType == TEXT_PASSWORD || maskedInputType == TEXT_WEB_PASSWORD
                || maskedInputType == NUMBER_PASSWORD;
    }

    public static boolean isVisiblePasswordInputType(int inputType) {
        return classAndVariation(inputType) == TEXT_VISIBLE_PASSWORD;
    }
}
