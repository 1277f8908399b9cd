/*
 * Drives SkyIME in an ImeHost on a multi-line field to check edit mode: entering it from the
 * settings panel or by an upward swipe, the edit keyboard's select, copy, cut, paste and delete
 * keys, and the overlay pad that moves the cursor or extends the selection by dragging. Entering
 * edit mode commits any composing text first. The overlay is the last child of the input
 * container, and the tests close it before tapping edit keys. Key 213 returns to the language in
 * use before edit mode.
 */
package com.almero.inputmethod.skyime;

import static com.almero.inputmethod.skyime.ImeKit.composing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.almero.inputmethod.keyboard.KeyboardId;
import com.almero.inputmethod.keyboard.KeyboardSwitcher;
import com.almero.inputmethod.keyboard.KeyboardView;
import com.almero.inputmethod.skyime.size.OverlayFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/** Edit mode: the edit keyboard, its overlay and the cursor pad, through SkyIME in its host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditModeTest {
    /**
     * Key codes of ㅎ and ㅏ: 1001 plus the jamo's place in AutomataKorTest's list, giving the 하
     * asserted below.
     */
    private static final int H = 1019, A = 1020;

    @Before
    public void setUp() {
        // Set before each test, so each IME built here reads the same Korean keyboard type.
        ImeKit.pref("kor_keyboard_type_key", "2");
    }

    /** The IME on a multi-line text field holding text, the cursor at its end. */
    private static ImeHost start(String text) {
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // The field's window keeps the window focus while the IME shows, as on a device:
        // without it the key events the IME sends are dropped.
        ((ShadowViewRootImpl) Shadow.extract(host.editText.getViewRootImpl())).callWindowFocusChanged(true);
        host.editText.setText(text);
        host.editText.setSelection(text.length());
        // Runs the queued main-thread work from the text and cursor changes before any key is
        // tapped.
        host.idle();
        return host;
    }

    /** 214 as a user reaches it: the settings window's "select text" entry. */
    private static void enterEditMode(ImeHost host) {
        // Opens the settings panel with -403 and picks its entry by label; the layout then gives
        // the edit keyboard and overlay their sizes.
        host.tap(-403).tapPanel(host.ime.getString(R.string.edit_select));
        host.layout();
    }

    private static int language() {
        return KeyboardSwitcher.getInstance().getKeyboardLanguage();
    }

    private static String selection(ImeHost host) {
        return host.editText.getSelectionStart() + "," + host.editText.getSelectionEnd();
    }

    /** The overlay added last over the keyboard. */
    private static View overlay(ImeHost host) {
        final ViewGroup container = (ViewGroup) host.inputView.findViewById(R.id.input_container);
        // The child added last; the instanceof check fails the test at once if it is not the
        // overlay.
        final View last = container.getChildAt(container.getChildCount() - 1);
        assertTrue(last instanceof OverlayFrameLayout);
        return last;
    }

    /** A finger dragged by (dx, dy) pixels on the overlay's pad, in two moves. */
    private static void drag(ImeHost host, float dx, float dy) {
        final View pad = overlay(host).findViewById(R.id.img_edit);
        final long down = SystemClock.uptimeMillis();
        // All four events share one down time; each of the two moves carries half the distance,
        // which exposes how the pad adds up fractions of a step.
        host.touch(pad, down, MotionEvent.ACTION_DOWN, 500, 300);
        host.touch(pad, down, MotionEvent.ACTION_MOVE, 500 + dx / 2, 300 + dy / 2);
        host.touch(pad, down, MotionEvent.ACTION_MOVE, 500 + dx, 300 + dy);
        host.touch(pad, down, MotionEvent.ACTION_UP, 500 + dx, 300 + dy);
    }

    private static void tapClose(ImeHost host) {
        final View close = overlay(host).findViewById(R.id.edit_close);
        final long down = SystemClock.uptimeMillis();
        // (10, 10) is in the close view's own coordinates, near its top-left corner.
        host.touch(close, down, MotionEvent.ACTION_DOWN, 10, 10);
        host.touch(close, down, MotionEvent.ACTION_UP, 10, 10);
        host.layout();
    }

    @Test
    public void editKeyAndSwipeUpSwitchToTheEditKeyboardAndBack() {
        // ㅎ ㅏ leaves 하 composing; entering edit mode must commit it.
        ImeHost host = start("a ").tap(H, A);
        assertTrue(composing(host));
        enterEditMode(host);
        assertEquals(R.xml.kbd_edit_mode, host.keyboardView().getKeyboard().mId.mXmlId);
        assertEquals("a 하", host.text());
        assertFalse(composing(host));
        tapClose(host);
        // 213 leaves the edit keyboard, back to Korean.
        host.tap(213);
        assertEquals(KeyboardId.LANG_KOR, language());

        ImeKit.pref("kbd_use_gesture_up_editmode", true);
        // -120 switches to English, as the next assertion shows, before h and i are typed.
        host = start("a ").tap(-120).tap('h', 'i');
        assertEquals(KeyboardId.LANG_ENG, language());
        final int w = ImeHost.WIDTH, h = host.keyboardView().getHeight();
        // An upward swipe across nearly the whole keyboard height, 5 px from its bottom and top
        // edges, enters edit mode while the gesture preference is on.
        host.swipe(w / 2, h - 5, w / 2, 5);
        assertEquals(KeyboardId.LANG_EDIT, language());
        assertEquals("a hi", host.text());
        assertFalse(composing(host));
        tapClose(host);
        host.tap(213);
        assertEquals(KeyboardId.LANG_ENG, language());
    }

    @Test
    public void editKeysSelectCopyCutPasteAndDelete() {
        final ImeHost host = start("hello world");
        enterEditMode(host);
        tapClose(host);
        final ClipboardManager clipboard = (ClipboardManager) host.activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // 204 selects all 11 characters and puts 206 into its active state.
        host.tap(204);
        assertEquals("0,11", selection(host));
        assertEquals(KeyboardView.BACKGROUND_ACTIVE, host.key(206).mBackgroundType);
        // 209 copies the selection, then leaves the cursor at its end and turns 206 back to
        // normal.
        host.tap(209);
        assertEquals("hello world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("11,11", selection(host));
        assertEquals(KeyboardView.BACKGROUND_FUNCTIONAL, host.key(206).mBackgroundType);
        // 211 pastes at the cursor, doubling the text.
        host.tap(211);
        assertEquals("hello worldhello world", host.text());
        host.tap(206);
        assertEquals(KeyboardView.BACKGROUND_ACTIVE, host.key(206).mBackgroundType);
        host.tap(206);
        assertEquals(KeyboardView.BACKGROUND_FUNCTIONAL, host.key(206).mBackgroundType);
        // Selecting all and then 210 empties the field; the paste that follows brings back all 22
        // characters, so 210 put them on the clipboard.
        host.tap(204).tap(210);
        assertEquals("", host.text());
        assertEquals(KeyboardView.BACKGROUND_FUNCTIONAL, host.key(206).mBackgroundType);
        host.tap(211);
        assertEquals("hello worldhello world", host.text());
        host.editText.setSelection(5);
        // With the cursor at 5, 212 removes the space right after it.
        host.tap(212);
        assertEquals("helloworldhello world", host.text());
    }

    @Test
    public void selectAllEndsOnAFieldThatReportsNoSelectedText() {
        final ImeHost host = start("");
        // An array so the anonymous class can count the calls.
        final int[] asked = { 0 };
        final EditText field = new EditText(host.activity) {
            @Override
            public InputConnection onCreateInputConnection(EditorInfo info) {
                return new InputConnectionWrapper(super.onCreateInputConnection(info), false) {
                    @Override
                    public CharSequence getSelectedText(int flags) {
                        // Turns an endless select-all loop into a failure after 1000 calls.
                        if (++asked[0] > 1000) throw new AssertionError("select all never ends");
                        // Null on every call, so select all gets no selected text from this query.
                        return null;
                    }
                };
            }
        };
        field.setText("hello");
        ImeKit.startOn(host, field);
        enterEditMode(host);
        tapClose(host);
        host.tap(204);
        // 204 still selects 0 to 5 on this field.
        assertEquals(0, field.getSelectionStart());
        assertEquals(5, field.getSelectionEnd());
    }

    @Test
    public void overlayPadMovesTheCursorAndSelects() {
        final ImeHost host = start("hello world");
        // EditTouchPad moves one character for each 12dp dragged sideways, one line for each 24dp
        final float step = 12 * host.ime.getResources().getDisplayMetrics().density;
        enterEditMode(host);
        final View overlay = overlay(host);
        assertTrue(overlay.isShown());
        assertEquals(host.keyboardView().getHeight(), overlay.getHeight());
        // Three steps left from the end, 11, gives 8.
        drag(host, -3 * step, 0); // two moves of 1.5 steps: the halves left over add up
        assertEquals("8,8", selection(host));
        // Two drags of 0.8 step with a pause between stay at 8: neither reaches a full step alone.
        drag(host, 0.8f * step, 0);
        host.pause(600); // a new drag drops what was left of a step
        drag(host, 0.8f * step, 0);
        assertEquals("8,8", selection(host));
        host.pause(600);
        // Two steps down make one 24dp line; the text is a single line, so the cursor goes to its
        // end, 11.
        drag(host, 0, 2 * step); // a line down: to the end of the last line
        assertEquals("11,11", selection(host));
        tapClose(host);
        assertFalse(overlay.isShown());

        // selecting: the select key, then the pad again
        host.tap(206).tap(213);
        enterEditMode(host);
        // With selecting on, two steps left keep the anchor at 11 and move the other end to 9,
        // selecting ld.
        drag(host, -2 * step, 0);
        assertEquals("11,9", selection(host));
        assertEquals("ld", host.ime.getCurrentInputConnection().getSelectedText(0).toString());

        final View shown = overlay(host);
        assertTrue(shown.isShown());
        // Starting the IME on another field hides the overlay.
        ImeKit.startOn(host, new EditText(host.activity));
        assertFalse(shown.isShown());
    }
}
