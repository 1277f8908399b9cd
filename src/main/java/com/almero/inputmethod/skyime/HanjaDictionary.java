package com.almero.inputmethod.skyime;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The Hanja of each Hangul syllable, from R.raw.chn_db_utf: lines of
 * "syllable TAB common Hanja TAB rarer Hanja", the Hanja of a column separated by spaces.
 * Table 0 is the common column, table 1 the rarer one.
 */
public class HanjaDictionary {
    private static final String TAG = HanjaDictionary.class.getSimpleName();
    private static final int TABLE_COUNT = 2;
    private static HanjaDictionary sInstance;

    private final HashMap<Character, String[][]> mTable = new HashMap<Character, String[][]>();

    private HanjaDictionary(Context context) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.chn_db_utf),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                final String[] cols = line.split("\t");
                if (cols.length < 2 || cols[0].length() != 1) continue;
                final String[][] tables = new String[TABLE_COUNT][];
                for (int t = 0; t < TABLE_COUNT && t + 1 < cols.length; t++) {
                    final String col = cols[t + 1].trim();
                    if (!col.isEmpty()) tables[t] = col.split(" +");
                }
                mTable.put(cols[0].charAt(0), tables);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot read the Hanja table", e);
        }
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) sInstance = new HanjaDictionary(context.getApplicationContext());
    }

    public static synchronized HanjaDictionary getInstance() {
        return sInstance;
    }

    /** The Hanja of the syllable in the table (0 or 1), or null when it has none there. */
    public String[] getHanja(char syllable, int table) {
        final String[][] tables = mTable.get(syllable);
        return tables == null || table < 0 || table >= TABLE_COUNT ? null : tables[table];
    }
}
