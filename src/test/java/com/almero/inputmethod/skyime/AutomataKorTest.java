package com.almero.inputmethod.skyime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AutomataKorTest {
    /** In a key list: the user waits until the multitap time ends (SkyIME calls resetMultitap). */
    static final int WAIT = 0;
    private static final String JAMO = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣㆍ+=";

    /**
     * Types the keys as SkyIME does: each result replaces the part still being composed before the key.
     * In keys: a jamo is its key code (ㆍ 1041, + stroke 1042, = double 1043), | waits, &lt; is backspace.
     */
    static String type(Automata a, String keys) {
        final int[] codes = new int[keys.length()];
        for (int i = 0; i < codes.length; i++) {
            final char c = keys.charAt(i);
            codes[i] = c == '|' ? WAIT : c == '<' ? Automata.KEYCODE_DELETE
                    : JAMO.indexOf(c) >= 0 ? 1001 + JAMO.indexOf(c) : c;
        }
        return type(a, codes);
    }

    static String type(Automata a, int... codes) {
        final StringBuilder text = new StringBuilder();
        int composing = 0;
        for (int code : codes) {
            if (code == WAIT) {
                a.resetMultitap();
            } else if (a.processKey(code)) {
                text.setLength(text.length() - composing);
                text.append(a.getComposingText());
                composing = a.getComposingText().length() - a.getNewTextLength();
            }
        }
        return text.toString();
    }

    private static AutomataKor kor(int inputType) {
        final AutomataKor a = new AutomataKor();
        a.setInputType(inputType);
        return a;
    }

    @Test
    public void twoSetQwerty() {
        assertEquals("한글", type(kor(0), "ㅎㅏㄴㄱㅡㄹ"));
        assertEquals("와", type(kor(0), "ㅇㅗㅏ"));
        assertEquals("꽃값", type(kor(0), "ㄲㅗㅊㄱㅏㅂㅅ"));
        assertEquals("갑시", type(kor(0), "ㄱㅏㅂㅅㅣ"));
        assertEquals("ㅋㅋㅋ", type(kor(0), "ㅋㅋㅋ"));
        assertEquals("아ㅣ", type(kor(0), "ㅇㅏㅣ")); // no ㅏㅣ=ㅐ on qwerty
        assertEquals("가가", type(kor(0), "ㄱㅏ|ㄱㅏ"));

        final AutomataKor a = kor(0);
        type(a, "ㄷㅏㄹㄱ");
        assertEquals("닭", a.getComposingText().toString());
        assertEquals(0, a.getNewTextLength());
        a.processKey(1020);
        assertEquals("달가", a.getComposingText().toString());
        assertEquals(1, a.getNewTextLength());

        // a refused key changes nothing
        assertFalse(a.isValidCode(AutomataKor.KEYCODE_DOT));
        assertFalse(a.processKey(AutomataKor.KEYCODE_DOT));
        assertFalse(a.processKey('a'));
        assertFalse(a.isMultitapActive());
    }

    @Test
    public void backspaceRemovesOneJamo() {
        assertEquals("닭", type(kor(0), "ㄷㅏㄹㄱ<ㄱ"));
        final AutomataKor a = kor(0);
        assertEquals("한", type(a, "ㅎㅏㄴ"));
        a.processKey(Automata.KEYCODE_DELETE);
        assertEquals("하", a.getComposingText().toString());
        a.processKey(Automata.KEYCODE_DELETE);
        assertEquals("ㅎ", a.getComposingText().toString());
        a.processKey(Automata.KEYCODE_DELETE);
        assertEquals("", a.getComposingText().toString());
        assertFalse(a.processKey(Automata.KEYCODE_DELETE));
        assertEquals("오", type(kor(0), "ㅇㅗㅏ<"));
        assertEquals("갈", type(kor(0), "ㄱㅏㄹㅋ<"));

        // SkyIME's phoneme segmentation: a finished syllable taken back
        a.complete2Composing('닭');
        a.processKey(Automata.KEYCODE_DELETE);
        assertEquals("달", a.getComposingText().toString());
        type(a, "ㄱㅏ<");                   // 달가 -> 달ㄱ: the ㄱ joins 달 again
        assertTrue(a.reCompose('달'));
        assertEquals("닭", a.getComposingText().toString());
        assertEquals(0, a.getNewTextLength());
        a.init();
        a.processKey(1001);
        assertFalse(a.reCompose('한'));     // ㄴㄱ is no final
        assertEquals("ㄱ", a.getComposingText().toString());
    }

    @Test
    public void doubleTapAndSimpleQwerty() {
        assertEquals("까", type(kor(6), "ㄱㄱㅏ"));
        assertEquals("ㄱ가", type(kor(6), "ㄱ|ㄱㅏ"));
        assertEquals("있어", type(kor(6), "ㅇㅣㅅㅅㅇㅓ"));
        assertEquals("걔", type(kor(6), "ㄱㅐㅐ"));
        assertEquals("가ㅏ", type(kor(6), "ㄱㅏㅏ")); // ㅏ has no double on the full qwerty
        assertEquals("ㅅ", type(kor(6), "ㅅㅅㅅ"));  // third press back to the first

        assertEquals("교육", type(kor(4), "ㄱㅗㅗㅇㅜㅜㄱ"));
        assertEquals("아아", type(kor(4), "ㅇㅏ|ㅇㅏ"));
        assertEquals("쨰", type(kor(4), "ㅈㅈㅐㅐ"));
        assertEquals("한국", type(kor(4), "ㅎㅏㄴㄱㅜㄱ"));
    }

    @Test
    public void skyKeypad() {
        // 안녕: ㅇ ㅏ ㄴ, wait, ㄴ ㅓㅓ(ㅕ) ㅇ
        assertEquals("안녕", type(kor(1), 1012, 1020, 1003, WAIT, 1003, 1024, 1024, 1012));
        assertEquals("한글", type(kor(1), "ㅅㅅㅏㄴㄱㅡㄴㄴ"));
        assertEquals("왜", type(kor(1), "ㅇㅗㅏㅣ"));
        assertEquals("패", type(kor(1), "ㅂㅂㅏㅣ"));
        assertEquals("갉", type(kor(1), "ㄱㅏㄴㄴㄱ"));
        assertEquals("갈ㅋ", type(kor(1), "ㄱㅏㄴㄴㄱㄱ"));
        assertEquals("갉", type(kor(1), "ㄱㅏㄴㄴㄱㄱㄱㄱ")); // ㄱ ㅋ ㄲ and back to ㄱ
        assertEquals("갉ㄱ", type(kor(1), "ㄱㅏㄴㄴㄱ|ㄱ"));
        assertEquals("가", type(kor(1), "ㄱㅏㄴ<"));
    }

    @Test
    public void chunjiin() {
        // 한글: ㅅㅅ(ㅎ) ㅣㆍ(ㅏ) ㄴ ㄱ ㅡ ㄴㄴ(ㄹ)
        assertEquals("한글", type(kor(2), 1010, 1010, 1040, 1041, 1003, 1001, 1038, 1003, 1003));
        assertEquals("가거", type(kor(2), "ㄱㅣㆍㄱㆍㅣ"));
        assertEquals("각ㆍ", type(kor(2), "ㄱㅣㆍㄱㆍ"));
        assertEquals("와", type(kor(2), "ㅇㆍㅡㅣㆍ"));
        assertEquals("워", type(kor(2), "ㅇㅡㆍㆍㅣ"));
        assertEquals("여우", type(kor(2), "ㅇㆍㆍㅣㅇㅡㆍ"));
        assertEquals("개", type(kor(2), "ㄱㅣㆍㅣ"));
        assertEquals("의", type(kor(2), "ㅇㅡㅣ"));
        assertEquals("그", type(kor(2), "ㄱㅣㆍ<ㅡ"));
        assertFalse(kor(2).processKey(AutomataKor.KEYCODE_STROKE));
    }

    @Test
    public void naratgul() {
        // 한글: ㅇ+(ㅎ) ㅏ ㄴ ㄱ ㅡ ㄹ
        assertEquals("한글", type(kor(3), 1012, 1042, 1020, 1003, 1001, 1038, 1006));
        assertEquals("꽃", type(kor(3), "ㄱ=ㅗㅅ++"));
        assertEquals("다너", type(kor(3), "ㄴ+ㅏㄴㅏㅏ"));
        assertEquals("줘", type(kor(3), "ㅅ+ㅗㅗㅏㅏ"));
        assertEquals("표", type(kor(3), "ㅁ++ㅗ+"));
        assertEquals("나ㅏ", type(kor(3), "ㄴㅏ|ㅏ"));

        final AutomataKor a = kor(3);
        assertFalse(a.processKey(AutomataKor.KEYCODE_DOUBLE)); // nothing to double
        assertEquals("갈", type(a, "ㄱㅏㄹ"));
        assertFalse(a.processKey(AutomataKor.KEYCODE_STROKE)); // ㄹ takes no stroke
        assertFalse(a.processKey(AutomataKor.KEYCODE_DOT));
        assertEquals("갈", a.getComposingText().toString());
    }
}
