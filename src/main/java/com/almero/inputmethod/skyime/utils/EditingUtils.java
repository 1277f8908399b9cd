package com.almero.inputmethod.skyime.utils;

import android.view.inputmethod.InputConnection;

import java.util.ArrayList;

/** Words before the cursor, split on the word separators. */
public class EditingUtils {
    /** How far back the words are looked for. */
    private static final int LOOKBACK_CHARACTER_NUM = 48;

    /** The words before the cursor; the last one is the word at the cursor (maybe empty). */
    private static ArrayList<String> wordsBeforeCursor(InputConnection ic, String separators) {
        final ArrayList<String> words = new ArrayList<String>();
        final CharSequence text = (ic != null)
                ? ic.getTextBeforeCursor(LOOKBACK_CHARACTER_NUM, 0) : null;
        if (text == null) return words;
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || separators.indexOf(text.charAt(i)) >= 0) {
                words.add(text.subSequence(start, i).toString());
                start = i + 1;
            }
        }
        return words;
    }

    /**
     * The word before the one at the cursor, when a single separator parts them: for
     * "hello wor|" it is "hello", for "hello. wor|" null (a sentence lies between).
     */
    public static CharSequence getPreviousWord(InputConnection ic, String separators) {
        return wordFromEnd(wordsBeforeCursor(ic, separators), 2);
    }

    /**
     * The word at the cursor, or the one just before a single separator: "hello|" and
     * "hello |" both give "hello", "hello. |" gives null.
     */
    public static CharSequence getThisWord(InputConnection ic, String separators) {
        final ArrayList<String> words = wordsBeforeCursor(ic, separators);
        final CharSequence word = wordFromEnd(words, 1);
        return (word != null) ? word : wordFromEnd(words, 2);
    }

    /** The index-th word from the end (1 = last), or null when there is none or it is empty. */
    private static CharSequence wordFromEnd(ArrayList<String> words, int index) {
        final int i = words.size() - index;
        return (i >= 0 && words.get(i).length() > 0) ? words.get(i) : null;
    }
}
