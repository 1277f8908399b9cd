package com.almero.inputmethod.skyime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LastComposedWordTest {
    @Test
    public void aCommitIsRevertableUntilDeactivated() {
        final WordComposer composer = new WordComposer();
        composer.setComposingWord("teh", null);
        final LastComposedWord corrected = composer.commitWord(2, "the", ' ', "I");
        assertFalse(composer.isComposingWord());
        assertEquals("teh", corrected.mTypedWord);
        assertTrue(corrected.canRevertCommit());
        assertFalse(corrected.didCommitTypedWord());
        assertEquals(1, LastComposedWord.getSeparatorLength(corrected.mSeparatorCode));
        corrected.deactivate();
        assertFalse(corrected.canRevertCommit());

        composer.resumeSuggestionOnLastComposedWord(corrected);
        assertEquals("teh", composer.getTypedWord());
        assertTrue(composer.isComposing());
        final LastComposedWord typed = composer.commitWord(0, "teh", -1, null);
        assertTrue(typed.didCommitTypedWord());
        assertEquals(0, LastComposedWord.getSeparatorLength(typed.mSeparatorCode));
        assertFalse(LastComposedWord.NOT_A_COMPOSED_WORD.canRevertCommit());
    }
}
