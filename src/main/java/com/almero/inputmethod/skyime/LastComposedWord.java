package com.almero.inputmethod.skyime;

import android.text.TextUtils;

/**
 * What the last commit put into the editor: the word as typed, the word committed in its place,
 * the separator that followed it and the word before it. The commit can be reverted until the
 * next key deactivates it.
 */
public class LastComposedWord {
    /** Separator code of a commit that no separator followed. */
    public static final int NOT_A_SEPARATOR = -1;

    public static final LastComposedWord NOT_A_COMPOSED_WORD =
            new LastComposedWord("", "", NOT_A_SEPARATOR, null);

    public final String mTypedWord;
    public final CharSequence mCommittedWord;
    public final int mSeparatorCode;
    public final CharSequence mPrevWord;
    private boolean mActive;

    public LastComposedWord(String typedWord, CharSequence committedWord, int separatorCode,
            CharSequence prevWord) {
        mTypedWord = typedWord;
        mCommittedWord = committedWord;
        mSeparatorCode = separatorCode;
        mPrevWord = prevWord;
        mActive = true;
    }

    public void deactivate() {
        mActive = false;
    }

    public boolean canRevertCommit() {
        return mActive && !TextUtils.isEmpty(mCommittedWord);
    }

    public boolean didCommitTypedWord() {
        return TextUtils.equals(mTypedWord, mCommittedWord);
    }

    /** Number of chars the separator took in the editor: none for NOT_A_SEPARATOR. */
    public static int getSeparatorLength(int separatorCode) {
        return separatorCode == NOT_A_SEPARATOR ? 0 : Character.charCount(separatorCode);
    }
}
