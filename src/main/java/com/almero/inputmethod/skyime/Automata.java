package com.almero.inputmethod.skyime;

/**
 * A composition automaton: SkyIME feeds it key codes one by one and after each key reads
 * {@link #getComposingText()}, the text that replaces the part still being composed before the key:
 * its first {@link #getNewTextLength()} characters are finished, the rest is still being composed.
 * Repeated presses of a key cycle its characters until {@link #resetMultitap()}.
 */
public abstract class Automata {
    /** Key code of backspace inside the composition. */
    public static final int KEYCODE_DELETE = -5;

    protected int mInputType;
    /** Code of the last key while its multitap cycle can go on, else 0. */
    protected int mPrevCode;
    protected boolean mShift;
    protected final StringBuilder mComposing = new StringBuilder();
    protected int mNewTextLength;

    /** Forgets the composition and the multitap state. */
    public void init() {
        mComposing.setLength(0);
        mNewTextLength = 0;
        mPrevCode = 0;
    }

    public void destory() {
        init();
    }

    public void setInputType(int inputType) {
        mInputType = inputType;
        init();
    }

    /**
     * Composes one key.
     * @param code a key code, or {@link #KEYCODE_DELETE} for backspace inside the composition
     * @return false when the key is refused (nothing changed)
     */
    public abstract boolean processKey(int code);

    /** All text the last key produced: the finished part first, then the part still composed. */
    public StringBuilder getComposingText() {
        return mComposing;
    }

    /** Length of the finished part at the start of {@link #getComposingText()}. */
    public int getNewTextLength() {
        return mNewTextLength;
    }

    public abstract boolean isValidCode(int code);

    /** Takes a finished character back as the composition (the last one typed). */
    public void complete2Composing(char c) {
    }

    /** Joins a finished character before the composition back into it; false if it does not join. */
    public boolean reCompose(char c) {
        return false;
    }

    /** Ends the multitap cycle: the next press of the same key starts anew. */
    public void resetMultitap() {
        mPrevCode = 0;
    }

    public boolean isMultitapActive() {
        return mPrevCode != 0;
    }

    public boolean isEqualPrevKey(int code) {
        return mPrevCode != 0 && mPrevCode == code;
    }

    public void setShift(boolean shift) {
        mShift = shift;
    }

    /** Sets the result of a key: finished text, then the text still being composed. */
    protected void setResult(CharSequence finished, CharSequence composing) {
        mComposing.setLength(0);
        mComposing.append(finished).append(composing);
        mNewTextLength = finished.length();
    }
}
