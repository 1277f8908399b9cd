/*
 * Drives SkyIME in an ImeHost through the emoji keyboard: each of six category tabs must show its
 * resource array, and tapping every item commits it and puts it at the front of a recents list.
 * The recents tab keeps the newest 32 over pages, and a new ImeHost on the same preferences reads
 * the list back. Tapping a recent item moves it to the front.
 */
package com.almero.inputmethod.skyime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.text.InputType;
import android.view.inputmethod.BaseInputConnection;

import com.almero.inputmethod.keyboard.Key;
import com.almero.inputmethod.keyboard.Keyboard;
import com.almero.inputmethod.keyboard.KeyboardId;
import com.almero.inputmethod.keyboard.KeyboardSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The emoji and emoticon keyboards, reached and typed on through SkyIME. */
@RunWith(RobolectricTestRunner.class)
public class EmojiKeyboardTest {
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    private static KeyboardSwitcher switcher() {
        return KeyboardSwitcher.getInstance();
    }

    /** The labels of the grid keys that show an item now. */
    private static List<String> page() {
        final List<String> labels = new ArrayList<String>();
        // Keys with a null label are skipped, so empty slots are not counted.
        for (Key key : switcher().getLatinKeyboard().mGridKeys) {
            if (key.mLabel != null) labels.add(key.mLabel.toString());
        }
        return labels;
    }

    /** From the letters, the user's way to the emoji recents: symbols (-2), emoji (☺), recents. */
    private static void openRecents(ImeHost host) {
        host.tap(-2).tapLabel("☺").tap(-107);
        assertEquals(KeyboardId.EMOJI_MODE_RECETNS, switcher().getEmojiMode());
    }

    @Test
    public void emojiCategoriesPagesTypingAndRecentsThatOutliveTheIme() {
        final Resources res = RuntimeEnvironment.getApplication().getResources();
        final int[] arrays = { R.array.emoji_faces, R.array.emoji_objects, R.array.emoji_nature,
                R.array.emoji_places, R.array.emoji_symbols, R.array.emoji_emoticons };
        ImeHost host = new ImeHost(TEXT);
        assertTrue(switcher().isKoreanMode());
        host.tap(-2).tapLabel("☺"); // the emoji key of the symbols keyboard
        assertEquals(KeyboardId.LANG_EMOJI, switcher().getKeyboardLanguage());
        final StringBuilder typed = new StringBuilder();
        final List<String> recents = new ArrayList<String>();
        for (int i = 0; i < arrays.length; i++) {
            // Tab codes run down from -101 to -106 in the order of arrays, and the emoji mode
            // rises with them.
            host.tap(-101 - i);
            assertEquals(KeyboardId.EMOJI_MODE_PEOPLE + i, switcher().getEmojiMode());
            final List<String> emoji = Arrays.asList(res.getStringArray(arrays[i]));
            assertEquals(emoji, Arrays.asList(switcher().getEmojiArray()));
            assertEquals(emoji, page());
            for (int j = 0; j < emoji.size(); j++) {
                host.tap(switcher().getLatinKeyboard().mGridKeys.get(j)); // its grid key: tabs show emoji too
                typed.append(emoji.get(j));
                // Newest first, as the recents tab orders them.
                recents.add(0, emoji.get(j));
            }
        }
        assertEquals(typed.toString(), host.text());
        // -1 means no composing span is left in the field.
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.editText.getText())); // committed
        // Only the 32 newest survive.
        final List<String> kept = recents.subList(0, 32);

        host.tap(-107);
        assertEquals(kept, Arrays.asList(switcher().getEmojiArray()));
        final int perPage = switcher().getNumPerPage();
        assertEquals(kept.subList(0, perPage), page());
        host.tap(-111);
        assertEquals(1, switcher().getPageNum());
        assertEquals(kept.subList(perPage, 32), page());
        // The second page holds 32 - perPage items, fewer than perPage, so its last grid key is an
        // empty slot.
        assertEquals(Keyboard.CODE_EMPTY_SLOT, switcher().getLatinKeyboard().mGridKeys.get(perPage - 1).mCode);
        host.tap(-110);
        assertEquals(kept.subList(0, perPage), page());

        host = new ImeHost(TEXT); // the IME restarts on the same preferences
        openRecents(host);
        assertEquals(kept.subList(0, perPage), page());
        // Tapping the sixth recent, index 5, commits it again: it moves to the front, the former
        // first shifts to index 1, and the list length stays 32.
        host.tap(switcher().getLatinKeyboard().mGridKeys.get(5)); // a recent emoji moves to the front
        openRecents(host.tap(-2));
        assertEquals(kept.get(5), page().get(0));
        assertEquals(kept.get(0), page().get(1));
        assertEquals(32, switcher().getEmojiArray().length);
    }
}
