package com.almero.inputmethod.skyime;

import java.util.ArrayList;
import java.util.List;

/**
 * Hangul composition. Key codes: initials 1001..1019 (ㄱ ㄲ ㄴ ㄷ ㄸ ㄹ ㅁ ㅂ ㅃ ㅅ ㅆ ㅇ ㅈ ㅉ ㅊ ㅋ ㅌ ㅍ ㅎ),
 * vowels 1020..1040 (ㅏ ㅐ ㅑ ㅒ ㅓ ㅔ ㅕ ㅖ ㅗ ㅘ ㅙ ㅚ ㅛ ㅜ ㅝ ㅞ ㅟ ㅠ ㅡ ㅢ ㅣ); every input type takes any of
 * them as that jamo. Keypad-only keys: {@link #KEYCODE_DOT}, {@link #KEYCODE_STROKE}, {@link #KEYCODE_DOUBLE}.
 * A keypad key sends the code of its first jamo; "a→b" below: presses before {@link #resetMultitap()}
 * cycle the key's jamo and wrap around.
 * <pre>
 * Type 0, two-set qwerty: one jamo per key. Compound vowels ㅗㅏ ㅗㅐ ㅗㅣ ㅜㅓ ㅜㅔ ㅜㅣ ㅡㅣ; compound finals
 *   ㄳ ㄵ ㄶ ㄺ ㄻ ㄼ ㄽ ㄾ ㄿ ㅀ ㅄ; a vowel after a final takes it (or a compound's last part) along.
 * Type 6, two-set with double tap: as 0, and ㄱ→ㄲ ㄷ→ㄸ ㅂ→ㅃ ㅅ→ㅆ ㅈ→ㅉ ㅐ→ㅒ ㅔ→ㅖ.
 * Type 4, simple qwerty (no ㅑ ㅕ ㅛ ㅠ keys): as 6, and ㅏ→ㅑ ㅓ→ㅕ ㅗ→ㅛ ㅜ→ㅠ.
 * Type 1, Sky keypad: 1001 ㄱ→ㅋ→ㄲ, 1003 ㄴ→ㄹ, 1004 ㄷ→ㅌ→ㄸ, 1008 ㅂ→ㅍ→ㅃ, 1010 ㅅ→ㅎ→ㅆ,
 *   1013 ㅈ→ㅊ→ㅉ, 1012 ㅇ→ㅁ, 1020 ㅏ→ㅑ, 1024 ㅓ→ㅕ, 1028 ㅗ→ㅛ, 1033 ㅜ→ㅠ, 1038 ㅡ, 1040 ㅣ.
 *   Compound vowels by sequence: as type 0 and ㅏㅣ=ㅐ ㅑㅣ=ㅒ ㅓㅣ=ㅔ ㅕㅣ=ㅖ ㅘㅣ=ㅙ ㅝㅣ=ㅞ (all keypads).
 * Type 2, Chunjiin: 1040 ㅣ, 1041 ㆍ, 1038 ㅡ; consonant keys as the Sky keypad's (1001 1003 1004 1008
 *   1010 1013 1012). Strokes change the last vowel at any time: ㅣㆍ=ㅏ ㅏㆍ=ㅑ ㆍㅣ=ㅓ ᆢㅣ=ㅕ ㆍㅡ=ㅗ ᆢㅡ=ㅛ
 *   ㅡㆍ=ㅜ ㅜㆍ=ㅠ ㅠㅣ=ㅝ ㆍㆍ=ᆢ ᆢㆍ=ㆍ; with the keypad compounds ㅏㅣ=ㅐ ㅗㅣ=ㅚ, ㅚㆍ=ㅘ, ...
 * Type 3, Naratgul: 1001 ㄱ, 1003 ㄴ, 1006 ㄹ, 1007 ㅁ, 1010 ㅅ, 1012 ㅇ, 1020 ㅏ→ㅓ, 1028 ㅗ→ㅜ, 1040 ㅣ,
 *   1038 ㅡ; 1042 stroke-add changes the last jamo ㄱ→ㅋ ㄴ→ㄷ ㄷ→ㅌ ㅁ→ㅂ ㅂ→ㅍ ㅅ→ㅈ ㅈ→ㅊ ㅇ→ㅎ ㅏ→ㅑ
 *   ㅓ→ㅕ ㅗ→ㅛ ㅜ→ㅠ; 1043 double ㄱ→ㄲ ㄷ→ㄸ ㅂ→ㅃ ㅅ→ㅆ ㅈ→ㅉ; either is refused on any other jamo.
 * </pre>
 * The text still composed is the last syllable, and the one before it while the last has no vowel
 * yet or is a single jamo (so a later key may still change it); the rest comes out finished.
 * Backspace removes the last jamo typed.
 */
public class AutomataKor extends Automata {
    /** Chunjiin's ㆍ key. */
    public static final int KEYCODE_DOT = 1041;
    /** Naratgul's stroke-add key (획추가). */
    public static final int KEYCODE_STROKE = 1042;
    /** Naratgul's double key (쌍자음). */
    public static final int KEYCODE_DOUBLE = 1043;

    private static final String CHO = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
    private static final String JONG = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";
    /** Chunjiin's dot (ᆢ is two of them); stand-ins for the stroke and double keys. */
    private static final char DOT = '\u318D', STROKE = '*', DOUBLE = '=';
    /** Triples: first, second, what they make. */
    private static final String VOWEL_PAIRS = "ㅗㅏㅘㅗㅐㅙㅗㅣㅚㅜㅓㅝㅜㅔㅞㅜㅣㅟㅡㅣㅢ";
    private static final String KEYPAD_VOWEL_PAIRS = VOWEL_PAIRS + "ㅏㅣㅐㅑㅣㅒㅓㅣㅔㅕㅣㅖㅘㅣㅙㅝㅣㅞ";
    private static final String FINAL_PAIRS = "ㄱㅅㄳㄴㅈㄵㄴㅎㄶㄹㄱㄺㄹㅁㄻㄹㅂㄼㄹㅅㄽㄹㅌㄾㄹㅍㄿㄹㅎㅀㅂㅅㅄ";
    /** Triples: last jamo, key, the jamo that replaces the last. */
    private static final String CHUNJIIN_MODS = "ㆍㅣㅓᆢㅣㅕㆍㅡㅗᆢㅡㅛㅣㆍㅏㅏㆍㅑㅡㆍㅜㅜㆍㅠㅠㅣㅝㆍㆍᆢᆢㆍㆍ";
    private static final String NARATGUL_MODS = "ㄱ*ㅋㄴ*ㄷㄷ*ㅌㅁ*ㅂㅂ*ㅍㅅ*ㅈㅈ*ㅊㅇ*ㅎㅏ*ㅑㅓ*ㅕㅗ*ㅛㅜ*ㅠ"
            + "ㄱ=ㄲㄷ=ㄸㅂ=ㅃㅅ=ㅆㅈ=ㅉ";
    /** Multitap cycles of each input type, by the first jamo of the key. */
    private static final String DOUBLE_TAP = "ㄱㄲ ㄷㄸ ㅂㅃ ㅅㅆ ㅈㅉ ㅐㅒ ㅔㅖ";
    private static final String KEYPAD_CONSONANTS = "ㄱㅋㄲ ㄴㄹ ㄷㅌㄸ ㅂㅍㅃ ㅅㅎㅆ ㅈㅊㅉ ㅇㅁ";
    private static final String VOWEL_TAP = " ㅏㅑ ㅓㅕ ㅗㅛ ㅜㅠ";
    private static final String[] CYCLES = { "", KEYPAD_CONSONANTS + VOWEL_TAP, KEYPAD_CONSONANTS,
            "ㅏㅓ ㅗㅜ", DOUBLE_TAP + VOWEL_TAP, "", DOUBLE_TAP };

    /** Jamo typed since the finished text, after cycles and strokes. */
    private final StringBuilder mUnits = new StringBuilder();

    public AutomataKor() {
    }

    @Override
    public void init() {
        super.init();
        mUnits.setLength(0);
    }

    @Override
    public boolean isValidCode(int code) {
        return code >= 1001 && code <= 1040 || code == KEYCODE_DOT && mInputType == 2
                || (code == KEYCODE_STROKE || code == KEYCODE_DOUBLE) && mInputType == 3;
    }

    @Override
    public boolean processKey(int code) {
        final int last = mUnits.length() - 1;
        if (code == KEYCODE_DELETE) {
            mPrevCode = 0;
            if (last < 0) {
                setResult("", "");
                return false;
            }
            mUnits.setLength(last);
            update();
            return true;
        }
        if (!isValidCode(code))
            return false;
        final char key = code <= 1019 ? CHO.charAt(code - 1001) : code <= 1040 ? (char) (0x314F + code - 1020)
                : code == KEYCODE_DOT ? DOT : code == KEYCODE_STROKE ? STROKE : DOUBLE;
        final String mods = mInputType == 2 ? CHUNJIIN_MODS : mInputType == 3 ? NARATGUL_MODS : "";
        final char mod = last >= 0 ? pair(mods, mUnits.charAt(last), key) : 0;
        String cycle = String.valueOf(key);
        for (String c : CYCLES[mInputType < CYCLES.length ? mInputType : 0].split(" "))
            if (c.length() > 0 && c.charAt(0) == key) cycle = c;
        final int at = last >= 0 && code == mPrevCode ? cycle.indexOf(mUnits.charAt(last)) : -1;
        if (mod != 0) {
            mUnits.setLength(last);
            split(mod, mUnits);
        } else if (key == STROKE || key == DOUBLE) {
            return false;
        } else if (at >= 0 && cycle.length() > 1) {
            mUnits.setCharAt(last, cycle.charAt((at + 1) % cycle.length()));
        } else {
            mUnits.append(key);
        }
        mPrevCode = mInputType == 0 ? 0 : code;
        update();
        return true;
    }

    @Override
    public void complete2Composing(char c) {
        mUnits.setLength(0);
        split(c, mUnits);
        mPrevCode = 0;
        update();
    }

    @Override
    public boolean reCompose(char c) {
        if (mUnits.length() != 1 || CHO.indexOf(mUnits.charAt(0)) < 0 || c < 0xAC00 || c > 0xD7A3)
            return false;
        final StringBuilder units = new StringBuilder();
        split(c, units);
        units.append(mUnits);
        if (build(units, new StringBuilder(), new ArrayList<Integer>()) != 1)
            return false;
        mUnits.setLength(0);
        mUnits.append(units);
        mPrevCode = 0;
        update();
        return true;
    }

    /** Builds the syllables of the units and sets the result; drops the units of the finished ones. */
    private void update() {
        final StringBuilder syllables = new StringBuilder();
        final List<Integer> counts = new ArrayList<Integer>();
        final int n = build(mUnits, syllables, counts);
        final char lastOne = n > 0 ? syllables.charAt(n - 1) : 0;
        final boolean lastHasVowel = lastOne >= 0xAC00 || isVowel(lastOne);
        final int keep = n > 1 && (!lastHasVowel || counts.get(n - 1) == 1) ? 2 : Math.min(n, 1);
        int drop = 0;
        for (int i = 0; i < n - keep; i++)
            drop += counts.get(i);
        mUnits.delete(0, drop);
        setResult(syllables.subSequence(0, n - keep), syllables.subSequence(n - keep, n));
    }

    /** Splits units into syllables (one character each) and their unit counts; returns how many. */
    private int build(CharSequence units, StringBuilder syllables, List<Integer> counts) {
        final String vowelPairs = mInputType >= 1 && mInputType <= 3 ? KEYPAD_VOWEL_PAIRS : VOWEL_PAIRS;
        char cho = 0, jung = 0, jong = 0, jong2 = 0;
        int n = 0;
        for (int i = 0; i <= units.length(); i++) {
            final char u = i < units.length() ? units.charAt(i) : 0;
            if (u != 0 && CHO.indexOf(u) >= 0) {
                if (cho != 0 && isVowel(jung) && jong == 0 && JONG.indexOf(u) > 0) {
                    jong = u;
                    n++;
                    continue;
                }
                if (jong != 0 && jong2 == 0 && pair(FINAL_PAIRS, jong, u) != 0) {
                    jong2 = u;
                    n++;
                    continue;
                }
            } else if (isVowel(u)) {
                if (jong != 0) {
                    // the vowel takes the final (or the last part of a compound final) along
                    final char moved = jong2 != 0 ? jong2 : jong;
                    if (jong2 != 0) jong2 = 0; else jong = 0;
                    add(cho, jung, jong, jong2, n - 1, syllables, counts);
                    cho = moved;
                    jung = u;
                    jong = jong2 = 0;
                    n = 2;
                    continue;
                }
                if (isVowel(jung) && pair(vowelPairs, jung, u) != 0) {
                    jung = pair(vowelPairs, jung, u);
                    n++;
                    continue;
                }
                if (cho != 0 && jung == 0) {
                    jung = u;
                    n++;
                    continue;
                }
            }
            add(cho, jung, jong, jong2, n, syllables, counts);
            cho = CHO.indexOf(u) >= 0 ? u : 0;
            jung = cho == 0 ? u : 0;
            jong = jong2 = 0;
            n = 1;
        }
        return syllables.length();
    }

    private static void add(char cho, char jung, char jong, char jong2, int n,
            StringBuilder syllables, List<Integer> counts) {
        if (n <= 0)
            return;
        final char fin = jong2 != 0 ? pair(FINAL_PAIRS, jong, jong2) : jong;
        if (cho != 0 && isVowel(jung))
            syllables.append((char) (0xAC00 + (CHO.indexOf(cho) * 21 + jung - 0x314F) * 28
                    + (fin == 0 ? 0 : JONG.indexOf(fin))));
        else
            syllables.append(cho != 0 ? cho : jung);
        counts.add(n);
    }

    /** Appends the units of a character: a syllable's jamo, compound vowels and finals in two. */
    private static void split(char c, StringBuilder out) {
        if (c >= 0xAC00 && c <= 0xD7A3) {
            final int s = c - 0xAC00;
            out.append(CHO.charAt(s / 588));
            split((char) (0x314F + s % 588 / 28), out);
            if (s % 28 != 0) unpair(FINAL_PAIRS, JONG.charAt(s % 28), out);
        } else if (isVowel(c)) {
            unpair(VOWEL_PAIRS, c, out);
        } else {
            out.append(c);
        }
    }

    private static void unpair(String pairs, char c, StringBuilder out) {
        for (int i = 0; i < pairs.length(); i += 3) {
            if (pairs.charAt(i + 2) == c) {
                out.append(pairs.charAt(i)).append(pairs.charAt(i + 1));
                return;
            }
        }
        out.append(c);
    }

    private static char pair(String pairs, char first, char second) {
        for (int i = 0; i < pairs.length(); i += 3) {
            if (pairs.charAt(i) == first && pairs.charAt(i + 1) == second)
                return pairs.charAt(i + 2);
        }
        return 0;
    }

    private static boolean isVowel(char c) {
        return c >= 0x314F && c <= 0x3163;
    }
}
