package com.almero.inputmethod.skyime;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Suggestions for the composed word from the main dictionary of the keyboard's language, the
 * user dictionary and the contacts dictionary, and next-word predictions from the user history.
 */
public class Suggest {
    public static final String DICT_KEY_MAIN = "main";
    public static final String DICT_KEY_USER = "user";
    public static final String DICT_KEY_CONTACTS = "contacts";
    static final int MAX_SUGGESTIONS = 18;

    /** Final consonants (U+11A8..U+11C2) as the next syllable's initial would split them. */
    private static final String[] FINAL_AS_INITIAL = {
        "\u1100", "\u1101", "\u11a8\u1109", "\u1102", "\u11ab\u110c", "\u11ab\u1112", "\u1103",
        "\u1105", "\u11af\u1100", "\u11af\u1106", "\u11af\u1107", "\u11af\u1109",
        "\u11af\u1110", "\u11af\u1111", "\u11af\u1112", "\u1106", "\u1107", "\u11b8\u1109",
        "\u1109", "\u110a", "\u110b", "\u110c", "\u110e", "\u110f", "\u1110", "\u1111",
        "\u1112" };

    private final Map<String, Dictionary> mUnigramDictionaries =
            new LinkedHashMap<String, Dictionary>();
    private final HashMap<String, Dictionary> mMainDictionaries = new HashMap<String, Dictionary>();
    private Dictionary mContactsDictionary;
    private UserHistoryDictionary mUserHistoryDictionary;
    private float mAutoCorrectionThreshold = Float.MAX_VALUE;

    public Suggest() {
    }

    /** Makes the main dictionary of the locale's language the one suggestions come from. */
    public void InitMainDict(Context context, Locale locale) {
        final String lang = locale.getLanguage();
        if (!mMainDictionaries.containsKey(lang)) {
            mMainDictionaries.put(lang, DictionaryFactory.createMainDictionary(context, locale));
        }
        putDictionary(DICT_KEY_MAIN, mMainDictionaries.get(lang));
    }

    public boolean hasMainDictionary() {
        return mUnigramDictionaries.containsKey(DICT_KEY_MAIN);
    }

    public Map<String, Dictionary> getUnigramDictionaries() {
        return mUnigramDictionaries;
    }

    public void setUserDictionary(Dictionary dict) {
        putDictionary(DICT_KEY_USER, dict);
    }

    public void setContactsDictionary(Dictionary dict) {
        mContactsDictionary = dict;
        putDictionary(DICT_KEY_CONTACTS, dict);
    }

    public Dictionary getContactsDictionary() {
        return mContactsDictionary;
    }

    public void setUserHistoryDictionary(UserHistoryDictionary dict) {
        mUserHistoryDictionary = dict;
    }

    public void setAutoCorrectionThreshold(float threshold) {
        mAutoCorrectionThreshold = threshold;
    }

    private void putDictionary(String key, Dictionary dict) {
        if (dict == null) {
            mUnigramDictionaries.remove(key);
        } else {
            mUnigramDictionaries.put(key, dict);
        }
    }

    /**
     * The typed word first, then the words it starts or nearly matches, best first: a word the
     * typed word starts scores twice its frequency, a near match its frequency divided by one
     * more than its edit distance. When the typed word is no word, auto-correction is on
     * (correctionMode above 0) and the best word is a near match, that word auto-corrects.
     * The word list is small, so every word is scored; the previous word and the keyboard's
     * proximity info are not used.
     */
    public SuggestedWords getSuggestedWords(WordComposer composer, CharSequence prevWord,
            Object proximityInfo, int correctionMode) {
        final String typed = composer.getTypedWord();
        final String key = AutoCorrection.toKey(typed);
        final String altKey = getAltKey(key);
        final int maxErrors = AutoCorrection.maxErrors(key.length());
        final HashMap<String, Integer> scores = new HashMap<String, Integer>();
        final HashMap<String, Integer> distances = new HashMap<String, Integer>();
        boolean typedValid = false;
        for (final Dictionary dict : mUnigramDictionaries.values()) {
            for (final Map.Entry<String, Integer> e : dict.getWords().entrySet()) {
                final String word = e.getKey();
                final String wordKey = AutoCorrection.toKey(word);
                final String shown = capitalize(word, composer);
                int score;
                if (wordKey.equals(key)) {
                    typedValid = true;
                    if (shown.equals(typed)) continue;
                    score = e.getValue() * 2;
                } else if (wordKey.startsWith(key)
                        || (altKey != null && wordKey.startsWith(altKey))) {
                    score = e.getValue() * 2;
                } else if (Math.abs(wordKey.length() - key.length()) <= maxErrors) {
                    final int distance = AutoCorrection.editDistance(key, wordKey);
                    if (distance > maxErrors) continue;
                    score = e.getValue() / (distance + 1);
                    distances.put(shown, distance);
                } else {
                    continue;
                }
                final Integer old = scores.get(shown);
                if (old == null || old < score) scores.put(shown, score);
            }
        }
        final ArrayList<Map.Entry<String, Integer>> ranked =
                new ArrayList<Map.Entry<String, Integer>>(scores.entrySet());
        Collections.sort(ranked, (a, b) -> b.getValue() != a.getValue().intValue()
                ? Integer.compare(b.getValue(), a.getValue()) : a.getKey().compareTo(b.getKey()));
        final boolean allowsAutoCorrection = correctionMode > 0
                && mAutoCorrectionThreshold != Float.MAX_VALUE;
        final Integer bestDistance = ranked.isEmpty() ? null
                : distances.get(ranked.get(0).getKey());
        final boolean hasAutoCorrection = allowsAutoCorrection && bestDistance != null
                && AutoCorrection.isAutoCorrection(typedValid, bestDistance, key.length(),
                        ranked.get(0).getValue(), mAutoCorrectionThreshold);
        final ArrayList<SuggestedWords.SuggestedWordInfo> words =
                new ArrayList<SuggestedWords.SuggestedWordInfo>();
        words.add(new SuggestedWords.SuggestedWordInfo(typed, Integer.MAX_VALUE));
        for (int i = 0; i < ranked.size() && words.size() < MAX_SUGGESTIONS; i++) {
            words.add(new SuggestedWords.SuggestedWordInfo(
                    ranked.get(i).getKey(), ranked.get(i).getValue()));
        }
        return new SuggestedWords(words, typedValid, hasAutoCorrection, allowsAutoCorrection,
                false, false, false);
    }

    /** The words that followed prevWord before, most often first. */
    public SuggestedWords getBigramPredictions(CharSequence prevWord) {
        final ArrayList<SuggestedWords.SuggestedWordInfo> words =
                new ArrayList<SuggestedWords.SuggestedWordInfo>();
        if (mUserHistoryDictionary != null && !TextUtils.isEmpty(prevWord)) {
            for (final String word : mUserHistoryDictionary.getNextWords(prevWord.toString())) {
                if (words.size() < MAX_SUGGESTIONS) {
                    words.add(new SuggestedWords.SuggestedWordInfo(word, 0));
                }
            }
        }
        return new SuggestedWords(words, false, false, false, false, false, true);
    }

    public void close() {
        for (final Dictionary dict : mUnigramDictionaries.values()) dict.close();
        mUnigramDictionaries.clear();
        mMainDictionaries.clear();
        mContactsDictionary = null;
    }

    /** The key with its last final consonant moved to a next syllable, or null. */
    static String getAltKey(String key) {
        final int last = key.isEmpty() ? 0 : key.charAt(key.length() - 1);
        if (last < 0x11a8 || last > 0x11c2) return null;
        return key.substring(0, key.length() - 1) + FINAL_AS_INITIAL[last - 0x11a8];
    }

    private static String capitalize(String word, WordComposer composer) {
        if (composer.isMostlyCaps()) return word.toUpperCase(Locale.getDefault());
        if (composer.isFirstCharCapitalized() && !word.isEmpty()) {
            return word.substring(0, 1).toUpperCase(Locale.getDefault()) + word.substring(1);
        }
        return word;
    }
}
