package com.almero.inputmethod.skyime;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;
import java.util.Locale;

/**
 * The words of the contacts' names (Contacts provider); read again by reopen.
 */
public class ContactsBinaryDictionary extends Dictionary {
    /** Frequency of a name word: as common as a frequent dictionary word. */
    private static final int NAME_FREQUENCY = 160;

    /** dicTypeId and locale name the kind of dictionary; names are read in every language. */
    public ContactsBinaryDictionary(Context context, int dicTypeId, Locale locale) {
        reopen(context);
    }

    public void reopen(Context context) {
        final HashMap<String, Integer> words = new HashMap<String, Integer>();
        try (Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null)) {
            while (c != null && c.moveToNext()) {
                final String name = c.getString(0);
                if (name == null) continue;
                for (final String word : name.split("[\\s,.]+")) {
                    if (word.length() > 1) words.put(word, NAME_FREQUENCY);
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            return;
        }
        mWords = words;
    }
}
