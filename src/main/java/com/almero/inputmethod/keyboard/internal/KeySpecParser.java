package com.almero.inputmethod.keyboard.internal;

import java.util.ArrayList;

/**
 * Key specs as resources write them: "label" or "label|output", with '\' escaping a ',' or '|'
 * that belongs to the text.
 */
public class KeySpecParser {
    private static final char ESCAPE = '\\';

    /** The label of a key spec: the text before the first unescaped '|', unescaped. */
    public static String getLabel(String keySpec) {
        final StringBuilder label = new StringBuilder();
        for (int i = 0; i < keySpec.length(); i++) {
            final char c = keySpec.charAt(i);
            if (c == ESCAPE && i + 1 < keySpec.length()) {
                label.append(keySpec.charAt(++i));
            } else if (c == '|') {
                break;
            } else {
                label.append(c);
            }
        }
        return label.toString();
    }

    /**
     * Splits a comma-separated list of key specs on its unescaped commas; escapes stay in the
     * specs for getLabel. Null for an empty text. The second argument is not used.
     */
    public static String[] parseCsvString(String text, Object unused) {
        if (text == null || text.isEmpty()) return null;
        final ArrayList<String> specs = new ArrayList<String>();
        final StringBuilder spec = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == ESCAPE && i + 1 < text.length()) {
                spec.append(c).append(text.charAt(++i));
            } else if (c == ',') {
                specs.add(spec.toString());
                spec.setLength(0);
            } else {
                spec.append(c);
            }
        }
        specs.add(spec.toString());
        return specs.toArray(new String[specs.size()]);
    }
}
