package com.almero.inputmethod.skyime;

/**
 * English multitap keypad (input type 10). Each key sends the code of its first letter:
 * <pre>
 *  'a' (97)  abc : a → b → c        'm' (109) mno  : m → n → o
 *  'd' (100) def : d → e → f        'p' (112) pqrs : p → q → r → s
 *  'g' (103) ghi : g → h → i        't' (116) tuv  : t → u → v
 *  'j' (106) jkl : j → k → l        'w' (119) wxyz : w → x → y → z
 * </pre>
 * Repeated presses cycle the key's letters (and wrap); a different key or {@link #resetMultitap()}
 * ends the cycle and the letter pending so far comes out finished with the next key. Letters come in
 * upper case while {@link #setShift(boolean)} is on; the upper-case code of a key counts as the key.
 * Any other letter is typed as itself.
 */
public class AutomataEng extends Automata {
    private static final String[] KEYS = { "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };

    /** The letter still being composed, or 0. */
    private char mPending;

    public AutomataEng() {
    }

    @Override
    public void init() {
        super.init();
        mPending = 0;
    }

    @Override
    public boolean processKey(int code) {
        if (code == KEYCODE_DELETE) {
            mPending = 0;
            mPrevCode = 0;
            setResult("", "");
            return true;
        }
        if (!isValidCode(code))
            return false;
        final char key = Character.toLowerCase((char) code);
        String letters = String.valueOf(key);
        for (String k : KEYS)
            if (k.charAt(0) == key) letters = k;
        final String finished;
        char next;
        if (isEqualPrevKey(key) && mPending != 0) {
            finished = "";
            next = letters.charAt((letters.indexOf(Character.toLowerCase(mPending)) + 1) % letters.length());
        } else {
            finished = mPending != 0 ? String.valueOf(mPending) : "";
            next = key;
        }
        mPending = mShift ? Character.toUpperCase(next) : next;
        mPrevCode = key;
        setResult(finished, String.valueOf(mPending));
        return true;
    }

    @Override
    public boolean isValidCode(int code) {
        return code < 0x10000 && Character.isLetter((char) code);
    }

    @Override
    public boolean isEqualPrevKey(int code) {
        return mPrevCode != 0 && code > 0 && code < 0x10000
                && mPrevCode == Character.toLowerCase((char) code);
    }
}
