package com.almero.inputmethod.skyime;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Map;

/**
 * Rules of validity and auto-correction over the unigram dictionaries.
 */
public class AutoCorrection {
    /** Highest frequency a dictionary gives a word. */
    public static final int MAX_FREQUENCY = 255;

    private AutoCorrection() {
    }

    public static boolean isValidWord(Map<String, Dictionary> dictionaries, CharSequence word,
            boolean ignoreCase) {
        if (word == null || word.length() == 0) return false;
        for (final Dictionary dict : dictionaries.values()) {
            if (dict.getFrequency(word, ignoreCase) != Dictionary.NOT_A_FREQUENCY) return true;
        }
        return false;
    }

    /** The highest frequency any dictionary gives the word (case ignored); -1 when none has it. */
    public static int getMaxFrequency(Map<String, Dictionary> dictionaries, CharSequence word) {
        int max = Dictionary.NOT_A_FREQUENCY;
        if (word == null || word.length() == 0) return max;
        for (final Dictionary dict : dictionaries.values()) {
            max = Math.max(max, dict.getFrequency(word, true));
        }
        return max;
    }

    /**
     * A word auto-corrects the typed word when the typed word is no valid word, the candidate
     * is a near match (edit distance 1, or 2 for typed words of 8 units or more) and its score
     * per MAX_FREQUENCY reaches the threshold (0 when auto-correction is on, Float.MAX_VALUE
     * when off).
     */
    public static boolean isAutoCorrection(boolean typedWordValid, int distance, int keyLength,
            int score, float threshold) {
        return !typedWordValid && distance > 0 && distance <= maxErrors(keyLength)
                && (float) score / MAX_FREQUENCY >= threshold;
    }

    /** Edits a near match may hold for a typed key of this length. */
    static int maxErrors(int keyLength) {
        return keyLength < 2 ? 0 : keyLength < 8 ? 1 : 2;
    }

    /**
     * The form words are compared in: lower case, Hangul syllables and lone jamo split into
     * conjoining jamo, so that a syllable still being composed matches the syllables it may
     * become.
     */
    public static String toKey(CharSequence word) {
        return Normalizer.normalize(word, Normalizer.Form.NFKD).toLowerCase(Locale.ROOT);
    }

    /** Edit distance where swapping two neighbours counts as one edit. */
    public static int editDistance(String a, String b) {
        final int n = a.length(), m = b.length();
        final int[][] d = new int[n + 1][m + 1];
        for (int i = 0; i <= n; i++) d[i][0] = i;
        for (int j = 0; j <= m; j++) d[0][j] = j;
        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                final int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1),
                        d[i - 1][j - 1] + cost);
                if (i > 1 && j > 1 && a.charAt(i - 1) == b.charAt(j - 2)
                        && a.charAt(i - 2) == b.charAt(j - 1)) {
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + 1);
                }
            }
        }
        return d[n][m];
    }
}
