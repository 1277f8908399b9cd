package com.almero.inputmethod.skyime.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** The emoji recents list (key codes as Integer, output texts as String) as JSON text. */
public class StringUtils {
    public static String listToJsonStr(ArrayList<Object> list) {
        return new JSONArray(list).toString();
    }

    /** The list back from its JSON text; empty for empty or unreadable text. */
    public static List<Object> jsonStrToList(String str) {
        final ArrayList<Object> list = new ArrayList<Object>();
        try {
            final JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                final Object item = array.get(i);
                if (item instanceof Integer || item instanceof String) list.add(item);
            }
        } catch (JSONException e) {
            // Nothing saved yet (empty text) or not a list: no recents.
        }
        return list;
    }
}
