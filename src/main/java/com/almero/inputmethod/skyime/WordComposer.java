package com.almero.inputmethod.skyime;

import com.almero.inputmethod.keyboard.Keyboard;

/**
 * The word being composed: its chars, how many of its last chars the automata still composes
 * (a Hangul syllable or multitap letter in progress), whether it is composed for suggestions
 * (startComposingWord) and its auto-correction.
 */
public class WordComposer {
    private final StringBuilder mTypedWord = new StringBuilder(20);
    private int mAutomataComposingCount;
    private boolean mIsComposing;
    private CharSequence mAutoCorrection;
    private boolean mIsAutoCapitalized;
    private int mCapsCount;

    public WordComposer() {
    }

    /** Drops the word and every state of it. */
    public void reset() {
        mTypedWord.setLength(0);
        mAutomataComposingCount = 0;
        mIsComposing = false;
        mAutoCorrection = null;
        mIsAutoCapitalized = false;
        mCapsCount = 0;
    }

    public int size() {
        return mTypedWord.length();
    }

    /**
     * Appends a code point. The touch position and key detector would serve proximity
     * correction, which the dictionaries here do not use.
     */
    public void add(int code, int x, int y, Object keyDetector) {
        mTypedWord.appendCodePoint(code);
        if (Character.isUpperCase(code)) mCapsCount++;
        mAutoCorrection = null;
    }

    public void deleteLast() {
        final int size = mTypedWord.length();
        if (size == 0) return;
        final int last = Character.codePointBefore(mTypedWord, size);
        mTypedWord.setLength(size - Character.charCount(last));
        if (Character.isUpperCase(last)) mCapsCount--;
        mAutoCorrection = null;
    }

    /** Replaces the word by the given text (the automata's output). */
    public void setComposingWord(CharSequence word, Keyboard keyboard) {
        mTypedWord.setLength(0);
        mCapsCount = 0;
        for (int i = 0; i < word.length(); i = Character.offsetByCodePoints(word, i, 1)) {
            add(Character.codePointAt(word, i), -1, -1, null);
        }
    }

    public String getTypedWord() {
        return mTypedWord.toString();
    }

    /** True while there is a word, whether or not it is composed for suggestions. */
    public boolean isComposingWord() {
        return mTypedWord.length() > 0;
    }

    /** True while the word is composed for suggestions. */
    public boolean isComposing() {
        return mIsComposing;
    }

    public void startComposingWord() {
        mIsComposing = true;
    }

    public void finishComposingWord() {
        mIsComposing = false;
    }

    public int getAutomataComposingCount() {
        return mAutomataComposingCount;
    }

    public void setAutomataComposingCount(int count) {
        mAutomataComposingCount = count;
    }

    public void setAutoCorrection(CharSequence correction) {
        mAutoCorrection = correction;
    }

    public CharSequence getAutoCorrectionOrNull() {
        return mAutoCorrection;
    }

    public void setAutoCapitalized(boolean auto) {
        mIsAutoCapitalized = auto;
    }

    public boolean isAutoCapitalized() {
        return mIsAutoCapitalized;
    }

    public boolean isFirstCharCapitalized() {
        return mTypedWord.length() > 0 && Character.isUpperCase(mTypedWord.codePointAt(0));
    }

    public boolean isMostlyCaps() {
        return mCapsCount > 1;
    }

    /**
     * Records the commit of this word as committedWord and starts a new word.
     * @param type what was committed: 0 the typed word, 1 a picked suggestion, 2 the
     *        auto-correction (all are recorded alike)
     */
    public LastComposedWord commitWord(int type, String committedWord, int separatorCode,
            CharSequence prevWord) {
        final LastComposedWord last = new LastComposedWord(getTypedWord(), committedWord,
                separatorCode, prevWord);
        reset();
        return last;
    }

    /** Composes the typed word of a reverted commit again. */
    public void resumeSuggestionOnLastComposedWord(LastComposedWord lastComposedWord) {
        reset();
        setComposingWord(lastComposedWord.mTypedWord, null);
        mIsComposing = true;
    }
}
