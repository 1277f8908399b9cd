/*
 * Exercises Suggest, AutoCorrection and UserHistoryDictionary directly, without the IME. suggest()
 * builds a user dictionary from alternating word and frequency arguments. typed() feeds a word
 * into a WordComposer one character at a time and asks for suggestions in a given correction mode,
 * and words() flattens the result into a list string. Position 0 of a result holds the typed word,
 * so dictionary words are read from position 1 on.
 */
package com.almero.inputmethod.skyime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SuggestTest {
    private static Suggest suggest(Object... wordsAndFreqs) {
        final Dictionary dict = new Dictionary();
        for (int i = 0; i < wordsAndFreqs.length; i += 2) {
            // Arguments must come as word and Integer frequency pairs; an odd count or another
            // type throws.
            dict.addWord((String) wordsAndFreqs[i], (Integer) wordsAndFreqs[i + 1]);
        }
        final Suggest suggest = new Suggest();
        suggest.setUserDictionary(dict);
        return suggest;
    }

    private static SuggestedWords typed(Suggest suggest, String word, int correctionMode) {
        final WordComposer composer = new WordComposer();
        for (int i = 0; i < word.length(); i++) composer.add(word.charAt(i), 0, 0, null);
        // Correction mode 0 never corrects in these tests, while mode 2 lets a correction happen.
        return suggest.getSuggestedWords(composer, null, null, correctionMode);
    }

    private static String words(SuggestedWords words) {
        final ArrayList<CharSequence> list = new ArrayList<CharSequence>();
        for (int i = 0; i < words.size(); i++) list.add(words.getWord(i));
        return list.toString();
    }

    @Test
    public void typedWordFirstThenCompletionsAndNearMatchesBestFirst() {
        // Worked scores by the rule below: hello 400, help 300, hell 200, helmet 100 and hal 60,
        // which gives the expected order; yellow does not share the prefix and is absent.
        final Suggest suggest = suggest("hello", 200, "help", 150, "hell", 100, "helmet", 50,
                "yellow", 250, "hal", 120);
        // Completions score twice their frequency, the near match "hal" its frequency / 2.
        assertEquals("[hel, hello, help, hell, helmet, hal]", words(typed(suggest, "hel", 0)));
        // A capitalised typed word carries its capital onto every suggestion.
        assertEquals("[Hel, Hello, Help, Hell, Helmet, Hal]", words(typed(suggest, "Hel", 0)));
    }

    @Test
    public void hangulMatchesBySyllableInProgress() {
        // 한구 reaches the words whose second syllable is still being built, 한국 and 한국어, but not 하나
        // or 학교.
        final Suggest suggest = suggest("한국", 200, "한국어", 150, "하나", 100, "학교", 90);
        assertEquals("[한구, 한국, 한국어]", words(typed(suggest, "한구", 0)));
        // The final ㄴ of 한 may be the initial of the next syllable: 하나.
        assertEquals("[한, 한국, 한국어, 하나]", words(typed(suggest, "한", 0)));
    }

    @Test
    public void autoCorrectsAMisspeltWordOnlyWhenOn() {
        final Suggest suggest = suggest("the", 255, "ten", 100, "tea", 90, "hello", 200,
                "hal", 250);
        // A zero threshold lets any candidate pass, and setting MAX_VALUE further down blocks
        // every one.
        suggest.setAutoCorrectionThreshold(0f);
        // In mode 2 the misspelling is corrected, with the replacement at position 1.
        final SuggestedWords teh = typed(suggest, "teh", 2);
        assertTrue(teh.willAutoCorrect());
        assertEquals("the", teh.getWord(1));
        // ten is itself a dictionary word, so there is nothing to correct.
        assertFalse(typed(suggest, "ten", 2).hasAutoCorrectionWord());
        assertFalse(typed(suggest, "teh", 0).willAutoCorrect());
        // No correction while a completion ranks first.
        assertFalse(typed(suggest, "hel", 2).hasAutoCorrectionWord());
        suggest.setAutoCorrectionThreshold(Float.MAX_VALUE);
        assertFalse(typed(suggest, "teh", 2).hasAutoCorrectionWord());
    }

    @Test
    public void autoCorrectionRules() {
        // A swapped pair of letters counts as one edit.
        assertEquals(1, AutoCorrection.editDistance("teh", "the"));
        assertEquals(2, AutoCorrection.editDistance("kitten", "sitted"));
        // Traced: distance 1 on a length-3 word passes, while distance 2 fails on length 3 but
        // passes on length 8, so the allowed distance grows with length. A true first argument or
        // a MAX_VALUE threshold refuses.
        assertTrue(AutoCorrection.isAutoCorrection(false, 1, 3, 100, 0f));
        assertFalse(AutoCorrection.isAutoCorrection(true, 1, 3, 100, 0f));
        assertFalse(AutoCorrection.isAutoCorrection(false, 2, 3, 100, 0f));
        assertTrue(AutoCorrection.isAutoCorrection(false, 2, 8, 100, 0f));
        assertFalse(AutoCorrection.isAutoCorrection(false, 1, 3, 100, Float.MAX_VALUE));
        final Suggest suggest = suggest("Seoul", 100);
        // With true, the lowercase word matches the stored Seoul; with false it does not, so the
        // flag turns on a case-insensitive match.
        assertTrue(AutoCorrection.isValidWord(suggest.getUnigramDictionaries(), "seoul", true));
        assertFalse(AutoCorrection.isValidWord(suggest.getUnigramDictionaries(), "seoul", false));
        // A word absent from every dictionary gives -1.
        assertEquals(-1, AutoCorrection.getMaxFrequency(suggest.getUnigramDictionaries(), "x"));
    }

    @Test
    public void mainDictionaryOfTheKeyboardLanguage() {
        final Suggest suggest = new Suggest();
        // Loads the bundled main dictionary for the locale; the second call replaces it with the
        // Korean one.
        suggest.InitMainDict(RuntimeEnvironment.getApplication(), Locale.ENGLISH);
        assertTrue(suggest.hasMainDictionary());
        assertEquals("the", typed(suggest, "th", 0).getWord(1));
        assertEquals("remember", typed(suggest, "rememb", 0).getWord(1));
        suggest.InitMainDict(RuntimeEnvironment.getApplication(), Locale.KOREA);
        assertEquals("감사합니다", typed(suggest, "감사", 0).getWord(1));
    }

    @Test
    public void historyPredictsFollowingWordsAndLastsAcrossRestarts() {
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        final UserHistoryDictionary history =
                UserHistoryDictionary.getInstance(null, "ko_KR", 3, prefs);
        // The third argument flags the pair; nite, added unflagged, is not predicted at first.
        history.addToUserHistory("good", "morning", true);
        history.addToUserHistory("good", "nite", false);
        history.addToUserHistory("good", "night", true);
        history.addToUserHistory("good", "night", true);
        // night was added twice, so it ranks ahead of morning.
        assertEquals(Arrays.asList("night", "morning"), history.getNextWords("good"));
        // The reordered result shows that cancelling Night matched night despite the capital
        // letter.
        history.cancelAddingUserHistory("good", "Night");
        history.cancelAddingUserHistory("good", "morning");
        assertEquals(Arrays.asList("morning", "night"), history.getNextWords("good"));
        history.addToUserHistory("good", "nite", false);
        final Suggest suggest = new Suggest();
        // Read back from the preferences, as after a restart.
        suggest.setUserHistoryDictionary(new UserHistoryDictionary("ko_KR", prefs));
        // After a second unflagged add, nite now appears after the two flagged words.
        assertEquals("[morning, night, nite]", words(suggest.getBigramPredictions("good")));
    }
}
