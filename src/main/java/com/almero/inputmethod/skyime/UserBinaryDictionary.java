/*
 * Keeps an in-memory word-to-frequency map (mWords) built from the UserDictionary rows whose
 * locale is null, the full locale string, or its language part. The constructor registers a
 * content observer on the words URI, then loads. Each provider change rebuilds the whole map and
 * swaps it in. addWordToUserDictionary updates both the map and the provider. close must be called
 * to stop the observer.
 */
package com.almero.inputmethod.skyime;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.UserDictionary;

import com.almero.inputmethod.skyime.utils.LocaleUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * The words of Android's user dictionary (UserDictionary provider) for the locale, its
 * language or no locale; reloaded when the provider changes.
 */
public class UserBinaryDictionary extends Dictionary {
    private final Context mContext;
    private final String mLocale;
    private final ContentObserver mObserver;

    public UserBinaryDictionary(Context context, String locale) {
        mContext = context;
        mLocale = locale;
        // The main-looper handler runs each reload on the main thread, whichever thread built this
        // object.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                loadDictionary();
            }
        };
        // With notifyForDescendants set to true, changes to single-word URIs below CONTENT_URI
        // also trigger a reload.
        context.getContentResolver().registerContentObserver(
                UserDictionary.Words.CONTENT_URI, true, mObserver);
        // Loading after registering means a change made during this load still brings another
        // reload.
        loadDictionary();
    }

    /** True when the user dictionary provider is there to take words. */
    public boolean isEnabled() {
        final ContentProviderClient client = mContext.getContentResolver()
                .acquireContentProviderClient(UserDictionary.Words.CONTENT_URI);
        if (client == null) return false;
        // The client serves only as a probe, so it is released at once.
        client.close();
        return true;
    }

    public void addWordToUserDictionary(String word, int frequency) {
        addWord(word, frequency);
        // The provider write fires the observer, which rebuilds the map from the provider.
        UserDictionary.Words.addWord(mContext, word, frequency, null,
                LocaleUtils.constructLocaleFromString(mLocale));
    }

    private void loadDictionary() {
        final HashMap<String, Integer> words = new HashMap<String, Integer>();
        // "en_US" gives "en". A locale without an underscore gives itself, so both query arguments
        // are equal.
        final String lang = mLocale.split("_")[0];
        final ContentResolver resolver = mContext.getContentResolver();
        try (Cursor c = resolver.query(UserDictionary.Words.CONTENT_URI,
                new String[] { UserDictionary.Words.WORD, UserDictionary.Words.FREQUENCY },
                UserDictionary.Words.LOCALE + " IS NULL OR " + UserDictionary.Words.LOCALE
                        + "=? OR " + UserDictionary.Words.LOCALE + "=?",
                new String[] { mLocale, lang }, null)) {
            // When the query returns a null cursor, the empty map still replaces the current
            // words.
            while (c != null && c.moveToNext()) {
                // A word in several matching rows keeps the frequency of the last row read.
                words.put(c.getString(0), Math.min(c.getInt(1), AutoCorrection.MAX_FREQUENCY));
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // When the query fails, the previous words stay in use.
            return;
        }
        mWords = words;
    }

    @Override
    public void close() {
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }
}
