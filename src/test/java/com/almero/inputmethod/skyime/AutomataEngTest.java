/*
 * Checks the English multitap automaton, replaying keys through AutomataKorTest's type helper,
 * where WAIT ends multitap so the next press starts a new letter. It then checks that the
 * previous-key match ignores case, that shift capitalizes a cycled letter, that a reset ends
 * multitap, that delete empties the composing text and that a digit is refused.
 */
package com.almero.inputmethod.skyime;

import static com.almero.inputmethod.skyime.AutomataKorTest.WAIT;
import static com.almero.inputmethod.skyime.AutomataKorTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AutomataEngTest {
    @Test
    public void keypadCyclesLetters() {
        final AutomataEng a = new AutomataEng();
        a.setInputType(10);
        // hello: ghi x2, def x2, jkl x3, wait, jkl x3, mno x3
        assertEquals("hello", type(a, 'g', 'g', 'd', 'd', 'j', 'j', 'j', WAIT, 'j', 'j', 'j', 'm', 'm', 'm'));
        a.init();
        // In the string form a plain char is its own code and | waits: four presses on p cycle to
        // s, and the wait makes the last p a new letter.
        assertEquals("swap", type(a, "pppp" + "w" + "a" + "|p"));

        a.init();
        a.processKey('a');
        assertTrue(a.isEqualPrevKey('a'));
        assertTrue(a.isEqualPrevKey('A'));
        assertFalse(a.isEqualPrevKey('d'));
        a.setShift(true);
        a.processKey('A');
        // A second press on the same key cycles a to b, and shift makes it B.
        assertEquals("B", a.getComposingText().toString());
        a.resetMultitap();
        assertFalse(a.isMultitapActive());
        assertFalse(a.isEqualPrevKey('a'));
        a.setShift(false);
        a.processKey('a');
        assertEquals("Ba", a.getComposingText().toString());
        // Only the a is new; the B before it is already in place.
        assertEquals(1, a.getNewTextLength());

        a.processKey(Automata.KEYCODE_DELETE);
        assertEquals("", a.getComposingText().toString());
        assertFalse(a.processKey('1'));
    }
}
