/*
 * Holds the ranked words for the strip together with the flags that say how to treat them. Suggest
 * builds it with the typed word at index 0 and the ranked words after it. willAutoCorrect is true
 * only when all of these hold: auto-correction is allowed, a candidate exists, there is a second
 * word, and the typed word is not valid.
 */
package com.almero.inputmethod.skyime;

import android.view.inputmethod.CompletionInfo;

import java.util.ArrayList;

/**
 * The words the suggestion strip shows, best first. In the suggestions for a composed word
 * index 0 is the typed word and index 1 the auto-correction, when there is one.
 */
public class SuggestedWords {
    /**
     * With no words and every flag false, size() is 0 and willAutoCorrect() is false, so callers
     * can use this in place of null.
     */
    public static final SuggestedWords EMPTY = new SuggestedWords(
            new ArrayList<SuggestedWordInfo>(), false, false, false, false, false, false);

    private final ArrayList<SuggestedWordInfo> mWords;
    public final boolean mTypedWordValid;
    public final boolean mHasAutoCorrectionCandidate;
    public final boolean mAllowsToBeAutoCorrected;
    public final boolean mIsPunctuationSuggestions;
    public final boolean mIsObsoleteSuggestions;
    public final boolean mIsPrediction;

    public SuggestedWords(ArrayList<SuggestedWordInfo> words, boolean typedWordValid,
            boolean hasAutoCorrectionCandidate, boolean allowsToBeAutoCorrected,
            boolean isPunctuationSuggestions, boolean isObsoleteSuggestions,
            boolean isPrediction) {
        // The list is kept as passed, not copied, so later changes to the caller's list show up
        // here.
        mWords = words;
        mTypedWordValid = typedWordValid;
        mHasAutoCorrectionCandidate = hasAutoCorrectionCandidate;
        mAllowsToBeAutoCorrected = allowsToBeAutoCorrected;
        mIsPunctuationSuggestions = isPunctuationSuggestions;
        mIsObsoleteSuggestions = isObsoleteSuggestions;
        mIsPrediction = isPrediction;
    }

    public int size() {
        return mWords.size();
    }

    public CharSequence getWord(int pos) {
        return mWords.get(pos).mWord;
    }

    /** True when a word other than the typed one (index 1) corrects an invalid typed word. */
    public boolean hasAutoCorrectionWord() {
        // With size 1 only the typed word is present, so there is nothing to correct to. A valid
        // typed word cancels the candidate even when the candidate flag is set.
        return mHasAutoCorrectionCandidate && size() > 1 && !mTypedWordValid;
    }

    /**
     * Suggest sets the allow flag only when correctionMode is above 0 and a threshold has been
     * set.
     */
    public boolean willAutoCorrect() {
        return mAllowsToBeAutoCorrected && hasAutoCorrectionWord();
    }

    public static ArrayList<SuggestedWordInfo> getFromApplicationSpecifiedCompletions(
            CompletionInfo[] infos) {
        final ArrayList<SuggestedWordInfo> result = new ArrayList<SuggestedWordInfo>();
        for (final CompletionInfo info : infos) {
            if (info != null && info.getText() != null) {
                // Each completion gets the top score. Entries that are null or have null text are
                // skipped, and the order of the rest is kept.
                result.add(new SuggestedWordInfo(info.getText(), Integer.MAX_VALUE));
            }
        }
        return result;
    }

    public static class SuggestedWordInfo {
        public final CharSequence mWord;
        public final int mScore;

        public SuggestedWordInfo(CharSequence word, int score) {
            mWord = word;
            mScore = score;
        }
    }
}
