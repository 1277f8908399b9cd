/*
 * Builds an EditText with the cursor at the end of its text and checks, through its input
 * connection, how the word at the cursor and the word before it are found. Space, newline and some
 * punctuation are the separators. The result is null when no word qualifies, such as when there is
 * only one word or a full stop comes first.
 */
package com.almero.inputmethod.skyime.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditingUtilsTest {
    private static final String SEPARATORS = " \n.,!?";

    /** The connection of a field holding text, with the cursor at its end. */
    private static InputConnection field(String text) {
        final EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        editText.setSelection(text.length());
        return editText.onCreateInputConnection(new EditorInfo());
    }

    @Test
    public void previousWordIsTheOneBeforeTheCursorWord() {
        // With "say hello wor" the cursor word is "wor", so the previous word is "hello", not
        // "say".
        assertEquals("hello",
                EditingUtils.getPreviousWord(field("say hello wor"), SEPARATORS).toString());
        // After a trailing space, "hello" is the word before the cursor.
        assertEquals("hello", EditingUtils.getPreviousWord(field("hello "), SEPARATORS).toString());
        // A full stop between the words gives null rather than "hello".
        assertNull(EditingUtils.getPreviousWord(field("hello. wor"), SEPARATORS));
        assertNull(EditingUtils.getPreviousWord(field("wor"), SEPARATORS));
    }

    @Test
    public void thisWordIsAtOrJustBeforeTheCursor() {
        assertEquals("wor", EditingUtils.getThisWord(field("hello wor"), SEPARATORS).toString());
        // After a trailing space, the word just before it counts as this word.
        assertEquals("hello", EditingUtils.getThisWord(field("hello "), SEPARATORS).toString());
        assertNull(EditingUtils.getThisWord(field("hello. "), SEPARATORS));
    }
}
