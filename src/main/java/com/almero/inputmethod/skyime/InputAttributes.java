package com.almero.inputmethod.skyime;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.almero.inputmethod.compat.InputTypeCompatUtils;

/**
 * What the editor asks of the keyboard, read once from its EditorInfo. A null EditorInfo (no
 * editor yet) turns everything off.
 */
public class InputAttributes {
    public final boolean mInputTypeNoAutoCorrect;
    public final boolean mIsSettingsSuggestionStripOn;
    public final boolean mApplicationSpecifiedCompletionOn;
    public final int mEditorAction;

    public InputAttributes(final EditorInfo editorInfo, final boolean isFullscreenMode) {
        final int inputType = (editorInfo != null) ? editorInfo.inputType : InputType.TYPE_NULL;
        mEditorAction = (editorInfo != null)
                ? editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION : EditorInfo.IME_ACTION_NONE;
        if ((inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            // Numbers, phone, date and raw key fields get neither suggestions nor correction.
            mInputTypeNoAutoCorrect = false;
            mIsSettingsSuggestionStripOn = false;
            mApplicationSpecifiedCompletionOn = false;
            return;
        }
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        final boolean noSuggestions = (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0;
        final boolean autoCorrect = (inputType & InputType.TYPE_TEXT_FLAG_AUTO_CORRECT) != 0;
        final boolean multiLine = (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;

        // No strip for secret, address-like or filter fields, nor where the app says so.
        mIsSettingsSuggestionStripOn = !(noSuggestions
                || InputTypeCompatUtils.isPasswordInputType(inputType)
                || InputTypeCompatUtils.isVisiblePasswordInputType(inputType)
                || InputTypeCompatUtils.isEmailVariation(variation)
                || variation == InputType.TYPE_TEXT_VARIATION_URI
                || variation == InputType.TYPE_TEXT_VARIATION_FILTER);
        // Web fields and multi-line fields correct only when they ask for it.
        mInputTypeNoAutoCorrect = noSuggestions
                || (!autoCorrect && (multiLine
                        || variation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT));
        // The app's own completions show in the strip; this IME is never fullscreen, so they do
        // not wait for fullscreen mode.
        mApplicationSpecifiedCompletionOn = (inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0;
    }
}
