/*
 * Builds spanned copies of text that carry SuggestionSpan objects for the editor. One copy marks a
 * composing word as auto-corrected; the other attaches the alternative words of a SuggestedWords
 * list to a committed word. Both return the input unchanged when there is nothing to attach.
 */
package com.almero.inputmethod.compat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.SuggestionSpan;

import com.almero.inputmethod.skyime.SuggestedWords;

import java.util.ArrayList;

/**
 * Spans that tell the editor about suggestions: the auto-correction indicator under the
 * composing word, and the other suggestions on a committed word.
 */
public class SuggestionSpanUtils {
    private SuggestionSpanUtils() {
    }

    public static CharSequence getTextWithAutoCorrectionIndicatorUnderline(Context context,
            CharSequence text) {
        if (TextUtils.isEmpty(text)) return text;
        final Spannable spannable = new SpannableString(text);
        // The span covers the whole text, holds no suggestions of its own and is flagged as
        // composing.
        spannable.setSpan(new SuggestionSpan(context, new String[0],
                SuggestionSpan.FLAG_AUTO_CORRECTION), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | Spannable.SPAN_COMPOSING);
        return spannable;
    }

    /** The picked word with the other suggested words (up to the span's limit) as a span. */
    public static CharSequence getTextWithSuggestionSpan(Context context, CharSequence pickedWord,
            SuggestedWords suggestedWords, boolean dictionaryAvailable) {
        if (TextUtils.isEmpty(pickedWord) || suggestedWords == null || !dictionaryAvailable
                || suggestedWords.mIsPunctuationSuggestions || suggestedWords.mIsPrediction) {
            return pickedWord;
        }
        final ArrayList<String> others = new ArrayList<String>();
        // Words are scanned in list order, skipping the picked word and any duplicates, until the
        // span's maximum count is reached. For example, suggestions [the, then, the, they] with
        // the picked word "the" give [then, they].
        for (int i = 0; i < suggestedWords.size()
                && others.size() < SuggestionSpan.SUGGESTIONS_MAX_SIZE; i++) {
            final String word = suggestedWords.getWord(i).toString();
            if (!word.equals(pickedWord.toString()) && !others.contains(word)) others.add(word);
        }
        if (others.isEmpty()) return pickedWord;
        final Spannable spannable = new SpannableString(pickedWord);
        spannable.setSpan(new SuggestionSpan(context, others.toArray(new String[0]), 0), 0,
                pickedWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
