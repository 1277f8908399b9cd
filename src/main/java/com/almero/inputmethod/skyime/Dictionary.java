package com.almero.inputmethod.skyime;

import java.util.HashMap;
import java.util.Map;

/**
 * A word list with a frequency (0..255) per word. The main, user and contacts dictionaries
 * fill it from their source; Suggest reads it.
 */
public class Dictionary {
    public static final int NOT_A_FREQUENCY = -1;

    protected Map<String, Integer> mWords = new HashMap<String, Integer>();

    /** Adds the word, keeping the higher frequency when it is there already. */
    public void addWord(String word, int frequency) {
        final Integer old = mWords.get(word);
        if (old == null || old < frequency) mWords.put(word, frequency);
    }

    public Map<String, Integer> getWords() {
        return mWords;
    }

    /** The word's frequency, or NOT_A_FREQUENCY when the list lacks it. */
    public int getFrequency(CharSequence word, boolean ignoreCase) {
        final Integer freq = mWords.get(word.toString());
        if (freq != null) return freq;
        int max = NOT_A_FREQUENCY;
        if (ignoreCase) {
            final String w = word.toString();
            for (final Map.Entry<String, Integer> e : mWords.entrySet()) {
                if (e.getKey().equalsIgnoreCase(w)) max = Math.max(max, e.getValue());
            }
        }
        return max;
    }

    public void close() {
    }
}
