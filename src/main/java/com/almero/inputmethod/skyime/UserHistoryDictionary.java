package com.almero.inputmethod.skyime;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The words that followed each word, with how often, per locale. Kept in the shared
 * preferences as JSON ({"prev": {"next": count}}) so that it lasts across restarts.
 */
public class UserHistoryDictionary {
    private static final String PREF_KEY_PREFIX = "user_history_";
    /** A pair counts this much per use when the word is in a dictionary, else 1. */
    private static final int VALID_WORD_WEIGHT = 2;
    /** Count from which a following word is predicted: a word no dictionary holds needs two uses. */
    private static final int PREDICTION_THRESHOLD = 2;
    private static final HashMap<String, UserHistoryDictionary> sInstances =
            new HashMap<String, UserHistoryDictionary>();

    private final String mPrefKey;
    private final SharedPreferences mPrefs;
    private JSONObject mBigrams;
    private String mLastPrev, mLastWord;
    private int mLastWeight;

    UserHistoryDictionary(String locale, SharedPreferences prefs) {
        mPrefKey = PREF_KEY_PREFIX + locale;
        mPrefs = prefs;
        try {
            mBigrams = new JSONObject(prefs.getString(mPrefKey, "{}"));
        } catch (JSONException e) {
            mBigrams = new JSONObject();
        }
    }

    /** The history of the locale; dicTypeId names the kind of dictionary and is not stored. */
    public static synchronized UserHistoryDictionary getInstance(Context context, String locale,
            int dicTypeId, SharedPreferences prefs) {
        UserHistoryDictionary dict = sInstances.get(locale);
        if (dict == null || dict.mPrefs != prefs) {
            dict = new UserHistoryDictionary(locale, prefs);
            sInstances.put(locale, dict);
        }
        return dict;
    }

    /** Records that word followed prevWord; nothing when there is no previous word. */
    public void addToUserHistory(String prevWord, String word, boolean isValid) {
        if (TextUtils.isEmpty(prevWord) || TextUtils.isEmpty(word)) return;
        mLastPrev = prevWord;
        mLastWord = word;
        mLastWeight = isValid ? VALID_WORD_WEIGHT : 1;
        change(prevWord, word, mLastWeight);
    }

    /** Takes back the last addition when it was this pair (case of the word ignored). */
    public void cancelAddingUserHistory(String prevWord, String word) {
        if (TextUtils.equals(prevWord, mLastPrev) && word != null
                && word.equalsIgnoreCase(mLastWord)) {
            change(mLastPrev, mLastWord, -mLastWeight);
            mLastPrev = mLastWord = null;
        }
    }

    /** The words that followed prevWord often enough, most often first. */
    public ArrayList<String> getNextWords(String prevWord) {
        final ArrayList<String> words = new ArrayList<String>();
        final JSONObject next = mBigrams.optJSONObject(prevWord);
        if (next == null) return words;
        for (Iterator<String> it = next.keys(); it.hasNext();) {
            final String word = it.next();
            if (next.optInt(word) >= PREDICTION_THRESHOLD) words.add(word);
        }
        Collections.sort(words, (a, b) -> next.optInt(b) != next.optInt(a)
                ? Integer.compare(next.optInt(b), next.optInt(a)) : a.compareTo(b));
        return words;
    }

    private void change(String prevWord, String word, int delta) {
        try {
            JSONObject next = mBigrams.optJSONObject(prevWord);
            if (next == null) mBigrams.put(prevWord, next = new JSONObject());
            final int count = next.optInt(word) + delta;
            if (count > 0) {
                next.put(word, count);
            } else {
                next.remove(word);
                if (next.length() == 0) mBigrams.remove(prevWord);
            }
        } catch (JSONException e) {
            return;
        }
        mPrefs.edit().putString(mPrefKey, mBigrams.toString()).apply();
    }
}
