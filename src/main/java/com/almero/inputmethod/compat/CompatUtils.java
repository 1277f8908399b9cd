package com.almero.inputmethod.compat;

import android.content.Intent;
import android.provider.Settings;

public class CompatUtils {
    /** The system screen that picks the input languages (subtypes) of the input method. */
    public static Intent getInputLanguageSelectionIntent(String inputMethodId, int flags) {
        final Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
        intent.putExtra(Settings.EXTRA_INPUT_METHOD_ID, inputMethodId);
        intent.addFlags(flags);
        return intent;
    }
}
