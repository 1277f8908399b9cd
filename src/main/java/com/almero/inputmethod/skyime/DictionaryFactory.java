package com.almero.inputmethod.skyime;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The main dictionaries: R.raw.main_ko and R.raw.main_en, lines of "word TAB frequency".
 */
public class DictionaryFactory {
    private static final String TAG = DictionaryFactory.class.getSimpleName();

    /** The raw resource of the locale's main dictionary, 0 when there is none. */
    static int getMainDictionaryResId(Locale locale) {
        final String lang = locale.getLanguage();
        if ("ko".equals(lang)) return R.raw.main_ko;
        if ("en".equals(lang)) return R.raw.main_en;
        return 0;
    }

    public static boolean isDictionaryAvailable(Context context, Locale locale) {
        return getMainDictionaryResId(locale) != 0;
    }

    /** Reads the locale's main dictionary; null when there is none or it cannot be read. */
    public static Dictionary createMainDictionary(Context context, Locale locale) {
        final int resId = getMainDictionaryResId(locale);
        if (resId == 0) return null;
        final Dictionary dict = new Dictionary();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(resId), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                final int tab = line.indexOf('\t');
                if (tab > 0) {
                    dict.addWord(line.substring(0, tab),
                            Integer.parseInt(line.substring(tab + 1).trim()));
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read the main dictionary of " + locale, e);
            return null;
        }
        return dict;
    }
}
