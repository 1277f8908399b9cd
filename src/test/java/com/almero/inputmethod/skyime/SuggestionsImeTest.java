/*
 * Types Korean on the two-set qwerty layout through an ImeHost and checks the suggestion strip,
 * the user dictionary, auto-correction, next-word prediction, contact names and the Hanja dialog.
 * A RowsProvider registered under the user dictionary authority collects the words the IME adds.
 * Every test builds its host through start(), and the view, strip and click helpers read that host
 * from mHost. The strip updates after a delay, so each helper pauses before reading it.
 */
package com.almero.inputmethod.skyime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.UserDictionary;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Suggestions, auto-correction and Hanja through SkyIME on a text field, Korean two-set qwerty. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsImeTest {
    // ㄱ ㄴ ㄹ ㅁ ㅂ ㅅ ㅇ ㅈ ㅎ, ㅏ ㅓ ㅕ ㅗ ㅡ ㅣ
    private static final int G = 1001, N = 1003, L = 1006, M = 1007, B = 1008, S = 1010,
            NG = 1012, J = 1013, H = 1019, A = 1020, EO = 1024, YEO = 1026, O = 1028, EU = 1038,
            I = 1040;
    /**
     * Receives the rows the IME inserts into the user dictionary.
     */
    private RowsProvider mUserWords;
    /**
     * Set by start(); the helpers read it, so they only work after start().
     */
    private ImeHost mHost;

    @Before
    public void setUp() {
        // Registered before any host starts, so the IME's dictionary writes reach this provider.
        mUserWords = Robolectric.setupContentProvider(RowsProvider.class, UserDictionary.AUTHORITY);
        // Type 2 selects the two-set qwerty layout that the key constants belong to.
        prefs("kor_keyboard_type_key", "2");
    }

    private static void prefs(String key, Object value) {
        final android.content.SharedPreferences.Editor e = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Only Boolean and String values are handled; any other type fails the cast.
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else e.putString(key, (String) value);
        e.commit();
    }

    private ImeHost start() {
        mHost = new ImeHost(InputType.TYPE_CLASS_TEXT);
        return mHost;
    }

    private SuggestionsView view() {
        return (SuggestionsView) mHost.inputView.findViewById(R.id.suggestions_view);
    }

    /** The texts the strip shows, after the suggestion update delay. */
    private List<String> strip() {
        mHost.pause(500);
        final ViewGroup strip = (ViewGroup) view().findViewById(R.id.suggestions_strip);
        final ArrayList<String> words = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            // Only text children are read; any other kind of child in the strip is skipped.
            if (strip.getChildAt(i) instanceof TextView) {
                words.add(((TextView) strip.getChildAt(i)).getText().toString());
            }
        }
        return words;
    }

    /** All the words of the suggestions, the strip's and the more panel's. */
    private List<String> suggestions() {
        mHost.pause(500);
        final ArrayList<String> words = new ArrayList<String>();
        // Reads the view's full suggestion list, so words beyond the strip are included as well.
        final SuggestedWords suggestions = view().getSuggestions();
        for (int i = 0; i < suggestions.size(); i++) words.add(suggestions.getWord(i).toString());
        return words;
    }

    private void click(String text) {
        mHost.pause(500);
        final ViewGroup strip = (ViewGroup) view().findViewById(R.id.suggestions_strip);
        for (int i = 0; i < strip.getChildCount(); i++) {
            final View child = strip.getChildAt(i);
            // Matches by prefix, so a chip whose text extends the given text also counts, and the
            // first match wins.
            if (child instanceof TextView && ((TextView) child).getText().toString().startsWith(text)) {
                child.performClick();
                mHost.pause(500);
                return;
            }
        }
        // Lists the strip's texts so a failure shows what was offered.
        throw new AssertionError(text + " not in " + strip());
    }

    @Test
    public void composedWordShowsDictionaryWordsAndPickingCommitsWithASpace() {
        start().tap(G, A, M, S, A);
        assertEquals("[감사, 감사합니다]", strip().toString());
        click("감사합니다");
        // A picked word is committed with a trailing space.
        assertEquals("감사합니다 ", mHost.text());
    }

    @Test
    public void pickedUnknownWordOffersToAddItToTheDictionary() {
        start().tap(G, A, B);
        // 갑 is not in the dictionary, so picking it shows the add-to-dictionary hint.
        click("갑");
        assertEquals("갑 ", mHost.text());
        assertTrue(view().isShowingAddToDictionaryHint());
        // Clicking the hint, whose text starts with the word, stores the word as a row in the user
        // dictionary.
        click("갑");
        assertEquals("갑", mUserWords.mRows.get(0).getAsString(UserDictionary.Words.WORD));
        mHost.tap(G, A);
        // The stored word is now offered for the prefix 가.
        assertTrue(suggestions().contains("갑"));
    }

    @Test
    public void autoCorrectionReplacesAMisspeltWordAndDeleteRevertsIt() {
        start().tap(H, A, G, G, O, ' ');
        assertEquals("학고 ", mHost.text()); // off by default
        prefs("auto_correction_on_off", true);
        // A new host is started after the preference is turned on, and the space now replaces 학고
        // with 학교.
        start().tap(H, A, G, G, O, ' ');
        assertEquals("학교 ", mHost.text());
        // A delete right after the correction restores the typed word and keeps the space.
        mHost.tap(-5);
        assertEquals("학고 ", mHost.text());
        // once another key follows the correction, delete only deletes
        mHost.tap(H, A, G, G, O, ' ', G, -5, -5);
        // Traced: the second correction gives 학교 and a space, then G adds ㄱ, and the two deletes
        // remove ㄱ and the space, so no revert happens.
        assertEquals("학고 학교", mHost.text());
    }

    @Test
    public void nextWordPredictionOffersWhatFollowedBefore() {
        prefs("auto_correction_on_off", true);
        // Typing 오늘 then 저녁 records the pair, so a second 오늘 followed by a space predicts 저녁.
        start().tap(NG, O, N, EU, L, ' ');
        mHost.tap(J, EO, N, YEO, G, ' ');
        mHost.tap(NG, O, N, EU, L, ' ');
        assertEquals("[저녁]", strip().toString());
    }

    private static ContentValues contact(String name) {
        final ContentValues row = new ContentValues();
        row.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        return row;
    }

    @Test
    public void contactNamesAreSuggestedAndReadAgainWhenSettingsReload() {
        final RowsProvider contacts =
                Robolectric.setupContentProvider(RowsProvider.class, ContactsContract.AUTHORITY);
        contacts.mRows.add(contact("홍길동"));
        start().tap(H, O, NG);
        assertTrue(suggestions().contains("홍길동"));
        // This name is added while the IME runs, so it appears only after onStartInputView reads
        // the contacts again.
        contacts.mRows.add(contact("김철수"));
        mHost.tap(' ');
        mHost.ime.onStartInputView(mHost.editorInfo, true);
        mHost.tap(G, I, M);
        assertTrue(suggestions().contains("김철수"));
    }

    @Test
    public void punctuationListWhenNothingIsComposed() {
        start();
        assertTrue(strip().containsAll(List.of("!", "?", ",")));
        click("?");
        // A picked punctuation mark is committed without a trailing space.
        assertEquals("?", mHost.text());
    }

    @Test
    public void hanjaKeyListsTheSyllablesHanjaAndReplacesIt() {
        // The Hanja key with nothing typed opens a dialog with the nothing-typed message.
        start().tap(-8);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(
                R.string.hanja_toast_input_not_found_word_message),
                shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // For 김 the dialog lists Hanja with 金 first, and clicking it replaces the syllable.
        mHost.tap(G, I, M, -8);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("金", dialog.getListView().getAdapter().getItem(0));
        shadowOf(dialog).clickOnItem(0);
        mHost.idle();
        assertEquals("金", mHost.text());
        // For 밤 the dialog shows the not-found message instead of a list.
        mHost.tap(B, A, M, -8);
        assertEquals(RuntimeEnvironment.getApplication().getString(
                R.string.hanja_toast_not_found_word_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void backClosesTheMorePanelAndTheHintFirst() {
        start().tap(H, A);
        // The ellipsis chip opens the more-suggestions panel.
        click("\u2026");
        assertTrue(view().isShowingMoreSuggestions());
        // Back is consumed while the panel is open and only closes the panel.
        assertTrue(mHost.ime.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(view().isShowingMoreSuggestions());
        // B joins the composing 하 into 합, which is then picked.
        mHost.tap(B);
        click("합");
        assertTrue(view().isShowingAddToDictionaryHint());
        // Back is consumed again, this time closing the add-to-dictionary hint.
        assertTrue(mHost.ime.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(view().isShowingAddToDictionaryHint());
    }
}
