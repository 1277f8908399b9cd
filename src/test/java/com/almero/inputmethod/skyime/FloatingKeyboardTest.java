/*
 * Drives SkyIME in an ImeHost to check the floating keyboard: toggled from the more-settings
 * panel, it hides the docked input view and types through its own view in a popup, a qwerty in
 * landscape and a keypad in portrait. Spreading two fingers swaps the floating popup for left and
 * right half popups that share one page of grid items, and pinching joins them. The
 * KeyboardSwitcher and FloatController singletons hold the state the tests read; reflection
 * reaches FloatView's private popups and views. Preferences are set through ImeKit before each
 * host is built.
 */
package com.almero.inputmethod.skyime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.almero.inputmethod.keyboard.Key;
import com.almero.inputmethod.keyboard.Keyboard;
import com.almero.inputmethod.keyboard.KeyboardSwitcher;
import com.almero.inputmethod.keyboard.KeyboardView;
import com.almero.inputmethod.keyboard.LatinKeyboardView;
import com.almero.inputmethod.keyboard.floating.FloatController;
import com.almero.inputmethod.keyboard.floating.FloatView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The floating, split and one-hand keyboards, tried through SkyIME in its host. */
@RunWith(RobolectricTestRunner.class)
public class FloatingKeyboardTest {
    /**
     * Both are singletons fetched once per test instance; each test reads the IME's state from
     * them after acting through the host.
     */
    private final KeyboardSwitcher mSwitcher = KeyboardSwitcher.getInstance();
    private final FloatController mFloat = FloatController.getInstance();

    /** The IME on a text field, turned to landscape as the host does. */
    private static ImeHost landscape() {
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // Built first, then rotated to landscape.
        rotate(host, "+land");
        return host;
    }

    private static void rotate(ImeHost host, String qualifiers) {
        // Changes the resource qualifiers, then passes the new configuration to the IME as on a
        // rotation.
        RuntimeEnvironment.setQualifiers(qualifiers);
        host.ime.onConfigurationChanged(host.ime.getResources().getConfiguration());
        host.pause(1000);   // the rotation settles (SkyIME waits for the calls that follow it)
        // Layout after the pause so the views take their new sizes.
        host.layout();
    }

    /** -400 as the user picks it: the more-settings window (⚙) and its floating entry. */
    private static void toggleFloating(ImeHost host) {
        // The same entry turns floating on and off, so two calls return to the starting state.
        host.tap(-403).tapPanel(host.ime.getString(R.string.floating_mode));
        host.layout();
    }

    /**
     * Two fingers on the keyboard view: spread apart (-451, the floating keyboard splits) or pinched
     * together (-450, the halves join).
     */
    private static void pinch(ImeHost host, boolean spread) {
        final LatinKeyboardView view = host.keyboardView();
        final float w = view.getWidth();
        // Spread: fingers start at 45% and 55% of the width and move out to 20% and 80%; pinch:
        // from 10% and 90% in to 40% and 60%, all at y 60.
        if (spread) twoFingers(host, view, 60, w * 0.45f, w * 0.55f, w * 0.2f, w * 0.8f);
        else twoFingers(host, view, 60, w * 0.1f, w * 0.9f, w * 0.4f, w * 0.6f);
    }

    /**
     * Two fingers on a keyboard view at height y: the first down at a0, the second at b0, both
     * move to a1 and b1, the second lifts, then the first.
     */
    private static void twoFingers(ImeHost host, View view, float y, float a0, float b0, float a1, float b1) {
        final long down = SystemClock.uptimeMillis();
        // Pointer 0 goes down alone through the single-pointer helper; pointer 1 joins next.
        host.touch(view, down, MotionEvent.ACTION_DOWN, a0, y);
        // The pointer index 1 is shifted into the action so the event names the second finger.
        touch2(view, down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, y, a0, b0);
        touch2(view, down, MotionEvent.ACTION_MOVE, y, a1, b1);
        touch2(view, down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, y, a1, b1);
        host.touch(view, down, MotionEvent.ACTION_UP, a1, y);
        // A pause and a layout follow the gesture before the caller reads the panel.
        host.pause(200);
        host.layout();
    }

    private static void touch2(View view, long down, int action, float y, float xa, float xb) {
        final MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Ids 0 and 1 stay the same in every event so each finger is tracked across them.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? xa : xb;
            coords[i].y = y;
        }
        // Event time is now, two pointers, no meta or button state, precision 1, and device, edge
        // flags, source and flags all 0.
        final MotionEvent me = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(me);
        // Recycled after dispatch, returning the obtained event to the pool.
        me.recycle();
    }

    private Object floatViewField(String name) throws ReflectiveOperationException {
        // Reads FloatController's private mFloatView from the singleton, then the named private
        // field of that view.
        final Field view = FloatController.class.getDeclaredField("mFloatView");
        view.setAccessible(true);
        final Field f = FloatView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(view.get(mFloat));
    }

    /** The popup of a floating page: 0 floating, 1 split left, 2 split right. */
    private PopupWindow popup(int page) throws ReflectiveOperationException {
        return ((PopupWindow[]) floatViewField("mPopups"))[page];
    }

    private LatinKeyboardView pageView(int page) throws ReflectiveOperationException {
        return ((LatinKeyboardView[]) floatViewField("mKeyboardViews"))[page];
    }

    private static String gridLabels(Keyboard keyboard) {
        final StringBuilder sb = new StringBuilder();
        // Labels joined by spaces; a null label appends the text null, as StringBuilder does.
        for (Key key : keyboard.mGridKeys) sb.append(key.mLabel).append(' ');
        return sb.toString().trim();
    }

    private static String items(List<String> list, int first, int count) {
        // Items first to first + count - 1, joined the same way as gridLabels so the two strings
        // compare.
        return String.join(" ", list.subList(first, first + count));
    }

    @Test
    public void floatingKeyboardReplacesTheDockedOneAndTypesTheSame() {
        final ImeHost host = landscape();
        // The docked view is kept to compare after each toggle.
        final View docked = mSwitcher.getInputView();
        // Three taps compose 한 on the docked keyboard.
        host.tapLabel("ㅎ").tapLabel("ㅏ").tapLabel("ㄴ");
        assertEquals("한", host.text());

        toggleFloating(host);
        assertTrue(mSwitcher.isFloatingMode());
        assertEquals(View.GONE, docked.getVisibility());
        assertTrue(mFloat.getCurrentPopupWindow().isShowing());
        // The floating panel has its own keyboard view, which the host now reports.
        assertNotSame(docked.findViewById(R.id.keyboard_view), host.keyboardView());
        assertEquals(R.xml.kbd_kor_qwerty_floating, host.keyboardView().getKeyboard().mId.mXmlId);
        // Typing continues in the floating view: 글 follows 한.
        host.tapLabel("ㄱ").tapLabel("ㅡ").tapLabel("ㄹ");
        assertEquals("한글", host.text());

        // -120 switches to English, loading the floating English qwerty.
        host.tap(-120);
        assertEquals(R.xml.kbd_eng_qwerty_floating, host.keyboardView().getKeyboard().mId.mXmlId);
        // -1 shifts for one letter: A is capital, b is not, and shift is off afterwards.
        host.tap(-1);
        assertTrue(host.keyboardView().getKeyboard().mShifted);
        host.tapLabel("a").tapLabel("b");
        assertEquals("한글Ab", host.text());
        assertFalse(host.keyboardView().getKeyboard().mShifted);

        toggleFloating(host);
        assertFalse(mSwitcher.isFloatingMode());
        assertEquals(View.VISIBLE, docked.getVisibility());
        assertFalse(mFloat.getCurrentPopupWindow().isShowing());
        assertSame(docked.findViewById(R.id.keyboard_view), host.keyboardView());
        // Docked again in landscape, the English keyboard is the split qwerty layout.
        assertEquals(R.xml.kbd_eng_qwerty_split, host.keyboardView().getKeyboard().mId.mXmlId);
    }

    @Test
    public void floatingInPortraitIsTheFloatingKeypad() {
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        toggleFloating(host);
        assertTrue(mSwitcher.isFloatingMode());
        assertTrue(mFloat.getCurrentPopupWindow().isShowing());
        assertEquals(View.GONE, mSwitcher.getInputView().getVisibility());
        assertEquals(R.xml.kbd_kor_sky_floating, host.keyboardView().getKeyboard().mId.mXmlId);
        // Two taps on ㅅㅎ give ㅎ, then ㅏ and ㄴ finish 한.
        host.tapLabel("ㅅㅎ").tapLabel("ㅅㅎ").tapLabel("ㅏㅑ").tapLabel("ㄴㄹ");
        assertEquals("한", host.text());
    }

    @Test
    public void floatingLeftOnComesBackWhenTheImeStarts() {
        ImeKit.pref("floating_mode", true);
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        // With the preference already true, the popup shows as soon as the IME starts.
        assertTrue(mFloat.getCurrentPopupWindow().isShowing());
        assertEquals(R.xml.kbd_kor_sky_floating, host.keyboardView().getKeyboard().mId.mXmlId);
        toggleFloating(host);
        // The default of true makes a false result prove the toggle wrote the preference.
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(host.ime)
                .getBoolean("floating_mode", true));
    }

    @Test
    public void pinchAndSwipesMoveBetweenTheFloatingKeyboardAndItsHalves() throws Exception {
        // Turned on in every test here that spreads or pinches.
        ImeKit.pref("kbd_use_gesture_split", true);
        final ImeHost host = landscape();
        toggleFloating(host);
        pinch(host, true);
        // The fingers landed on keys, yet no text came of them.
        assertEquals("", host.text());   // the touched keys typed nothing
        assertEquals(FloatView.TYPE_SPLIT, mFloat.getType());
        assertFalse(popup(0).isShowing());
        assertTrue(popup(1).isShowing() && popup(2).isShowing());
        assertEquals(View.GONE, mSwitcher.getInputView().getVisibility());
        // Each half loads its own Korean qwerty half layout, in popups 1 and 2.
        assertEquals(R.xml.kbd_kor_qwerty_floating_left, pageView(1).getKeyboard().mId.mXmlId);
        assertEquals(R.xml.kbd_kor_qwerty_floating_right, pageView(2).getKeyboard().mId.mXmlId);
        // Halves: ㅂ on the left, ㅔ on the right; both type into the field.
        host.tapLabel("ㅂ");
        // tapLabel goes through host.keyboardView(), the left half, so the right half is pressed
        // through its own view; 1020 joins the ㅂ into 바.
        host.press(pageView(2), pageView(2).getKeyboard().getKeyByCode(1020), 0);
        assertEquals("바", host.text());

        final LatinKeyboardView left = host.keyboardView();
        // A right-to-left swipe across the left half, 30 px in from each edge, joins the halves
        // into the floating keyboard; the left-to-right swipe below splits it again.
        host.swipe(left.getWidth() - 30, 60, 30, 60);
        host.layout();
        assertEquals(FloatView.TYPE_FLOATING, mFloat.getType());
        assertTrue(popup(0).isShowing());
        assertFalse(popup(1).isShowing() || popup(2).isShowing());
        host.swipe(30, 60, host.keyboardView().getWidth() - 30, 60);
        host.layout();
        assertEquals(FloatView.TYPE_SPLIT, mFloat.getType());
        // Docked and floating again: the halves come back.
        toggleFloating(host);
        toggleFloating(host);
        assertTrue(popup(1).isShowing() && popup(2).isShowing());
        pinch(host, false);
        assertEquals(FloatView.TYPE_FLOATING, mFloat.getType());
        assertTrue(popup(0).isShowing());
    }

    @Test
    public void phoneAndNumberHalvesTakeTheSplitWidths() throws Exception {
        ImeKit.pref("kbd_use_gesture_split", true);
        final ImeHost host = landscape();
        toggleFloating(host);
        pinch(host, true);
        final int[] widths = { R.dimen.floating_popup_split_left_width, R.dimen.floating_popup_split_right_width };
        // Each field type restarts the IME on a new field; both halves must then be as wide as
        // their popup dimension minus the view's horizontal padding.
        for (int type : new int[] { InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_NUMBER }) {
            final EditText field = new EditText(host.activity);
            field.setInputType(type);
            ImeKit.startOn(host, field);
            for (int page = 1; page <= 2; page++) {
                final LatinKeyboardView half = pageView(page);
                // Page 1 uses the left width, page 2 the right one.
                assertEquals(host.ime.getResources().getDimensionPixelSize(widths[page - 1])
                        - half.getPaddingLeft() - half.getPaddingRight(), half.getKeyboard().mId.mWidth);
            }
        }
    }

    @Test
    public void theRightHalfShowsTheKeyPreviewAsTheLeftOne() throws Exception {
        ImeKit.pref("kbd_use_gesture_split", true);
        ImeKit.pref("popup_on", true);
        final ImeHost host = landscape();
        toggleFloating(host);
        pinch(host, true);
        host.startOn(host.editText);   // SkyIME sets the preview on the keyboard view (the left half)
        final LatinKeyboardView right = pageView(2);
        // 1020 on the right half; the touch lands 10 px inside the key's top-left corner.
        final Key key = right.getKeyboard().getKeyByCode(1020);
        host.touch(right, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, key.mX + 10, key.mY + 10);
        assertTrue(right.isKeyPreviewShown());
    }

    @Test
    public void theMoveHandleDragsThePanelAndHideWaitsForTheDrag() throws Exception {
        final ImeHost host = landscape();
        toggleFloating(host);
        // The stored X before the drag, compared again after the VITA field.
        final float x = mFloat.getFloatingMoveLastX();
        final View handle = mFloat.getCurrentInputView().findViewById(R.id.float_move_button);
        final long down = SystemClock.uptimeMillis();
        host.touch(handle, down, MotionEvent.ACTION_DOWN, 100, 20);
        // A move 40 left and 50 up from the down point: X drops by 40 and Y reads 50.
        host.touch(handle, down, MotionEvent.ACTION_MOVE, 60, -30);
        assertTrue(mSwitcher.isFloatingMoveMode());
        assertEquals(x - 40, mFloat.getFloatingMoveLastX(), 0.5);
        assertEquals(50, mFloat.getFloatingMoveLastY(), 0.5);
        // A move far off screen clamps both stored coordinates to 0.
        host.touch(handle, down, MotionEvent.ACTION_MOVE, -5000, 5000);   // kept on the screen
        assertEquals(0, mFloat.getFloatingMoveLastX(), 0.5);
        assertEquals(0, mFloat.getFloatingMoveLastY(), 0.5);
        // A long press on key 10 while the handle is still held leaves the popup showing.
        host.press(host.key(10), ViewConfiguration.getLongPressTimeout() + 100); // -113, hide
        assertTrue(popup(0).isShowing());
        host.touch(handle, down, MotionEvent.ACTION_UP, -5000, 5000);
        assertFalse(mSwitcher.isFloatingMoveMode());
        final EditText vita = new EditText(host.activity);
        vita.setPrivateImeOptions(SkyIME.IME_OPTION_VITA_MODE);
        // Ending the drag ends move mode; a VITA field restores the X from before it.
        ImeKit.startOn(host, vita);   // a VITA field puts the panel back at its place
        assertEquals(x, mFloat.getFloatingMoveLastX(), 0.5);
        // With no drag in progress, the same long press hides the popup.
        host.press(host.key(10), ViewConfiguration.getLongPressTimeout() + 100); // -113, hide
        assertFalse(popup(0).isShowing());
    }

    @Test
    public void symbolEmoticonAndEmojiPagesShowInTheFloatingPanel() throws Exception {
        ImeKit.pref("kbd_use_gesture_split", true);
        final ImeHost host = landscape();
        toggleFloating(host);
        host.tap(-2);
        // The symbol list and per-page count come from the switcher once -2 opens the symbols.
        final List<String> symbols = mSwitcher.getNumSymlist();
        final int perPage = mSwitcher.getNumPerPage();
        assertEquals(R.xml.kbd_number_symbols_page1_floating, host.keyboardView().getKeyboard().mId.mXmlId);
        assertEquals(items(symbols, 0, perPage), gridLabels(host.keyboardView().getKeyboard()));
        // -111 shows the second page, items perPage to 2 × perPage - 1.
        host.tap(-111);
        assertEquals(items(symbols, perPage, perPage), gridLabels(host.keyboardView().getKeyboard()));

        // Split: the page runs through the left half, then the right.
        pinch(host, true);
        final Keyboard left = pageView(1).getKeyboard(), right = pageView(2).getKeyboard();
        // The halves split one page between them: left takes the first part, right continues where
        // left stops.
        assertEquals(perPage, left.mGridKeys.size() + right.mGridKeys.size());
        assertEquals(items(symbols, perPage, left.mGridKeys.size()), gridLabels(left));
        assertEquals(items(symbols, perPage + left.mGridKeys.size(), right.mGridKeys.size()), gridLabels(right));

        // -114 opens emoticons: five on the left half and the next five on the right.
        host.tap(-114);
        final List<String> emoticons = mSwitcher.getNumSymlist();
        assertEquals(R.xml.kbd_emoticon_page1_floating_left, host.keyboardView().getKeyboard().mId.mXmlId);
        assertEquals(items(emoticons, 0, 5), gridLabels(pageView(1).getKeyboard()));
        assertEquals(items(emoticons, 5, 5), gridLabels(pageView(2).getKeyboard()));

        pinch(host, false);
        // Joined again, -114 then -101 opens the first emoji category, the faces array.
        host.tap(-114).tap(-101);
        final String[] faces = host.ime.getResources().getStringArray(R.array.emoji_faces);
        final Keyboard emoji = host.keyboardView().getKeyboard();
        assertEquals(R.xml.kbd_emoji_page1_floating, emoji.mId.mXmlId);
        assertEquals(faces[0], emoji.mGridKeys.get(0).mLabel);
        // Tapping the third face appends it to the field and makes it the newest recent.
        host.tap(emoji.mGridKeys.get(2));
        assertTrue(host.text().endsWith(faces[2]));
        host.tap(-107);
        assertEquals(faces[2], host.keyboardView().getKeyboard().mGridKeys.get(0).mLabel);
        // The recents tab key shows as selected, the faces tab as not.
        assertEquals(KeyboardView.BACKGROUND_EMOJI_TAB_SELECTED, host.key(-107).mBackgroundType);
        assertEquals(KeyboardView.BACKGROUND_EMOJI_TAB, host.key(-101).mBackgroundType);
    }

    @Test
    public void theRecentEmojiKeepTheirPageWhenTheFloatingKeyboardSplits() throws Exception {
        final List<String> recents = new ArrayList<String>();
        for (int array : new int[] {R.array.emoji_faces, R.array.emoji_objects, R.array.emoji_nature}) {
            recents.addAll(Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(array)));
        }
        // Stored as a JSON array before the IME starts, so the recents tab reads the three
        // categories as its list.
        ImeKit.pref("emoji_recent_keys", new JSONArray(recents).toString());
        ImeKit.pref("kbd_use_gesture_split", true);
        final ImeHost host = landscape();
        toggleFloating(host);
        // Symbols, faces, recents, then the second recents page, which starts at index perPage.
        host.tap(-2).tap(-101).tap(-107).tap(-111);
        final String second = recents.get(mSwitcher.getNumPerPage());
        assertEquals(second, host.keyboardView().getKeyboard().mGridKeys.get(0).mLabel);
        pinch(host, true);
        // After splitting, the left half still starts with that item, so the page stays where it
        // was.
        assertEquals(second, pageView(1).getKeyboard().mGridKeys.get(0).mLabel);
    }

    @Test
    public void oneHandArrowRestoresTheFullKeyboard() {
        ImeKit.pref("one_hand_layout", true);
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        final View toRight = host.inputView.findViewById(R.id.onehand_right_button);
        // The one-hand layout gives the keyboard three quarters of the host width.
        assertEquals(ImeHost.WIDTH * 3 / 4, host.keyboardView().getKeyboard().mOccupiedWidth);
        assertTrue(toRight.isShown());
        final long down = SystemClock.uptimeMillis();
        host.touch(toRight, down, MotionEvent.ACTION_DOWN, 10, 10);
        // A tap on the arrow restores the full width, hides the arrow and clears the preference,
        // which the default of true shows.
        host.touch(toRight, down, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(ImeHost.WIDTH, host.keyboardView().getKeyboard().mOccupiedWidth);
        assertFalse(toRight.isShown());
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(host.ime)
                .getBoolean("one_hand_layout", true));
    }

    @Test
    public void hidingRotatingAndDestroyingCloseTheFloatingPanel() throws Exception {
        final ImeHost host = landscape();
        toggleFloating(host);
        // The close entry of the more-settings panel, then the hide itself; the floating popup
        // goes with the window.
        host.tap(-403).tapPanel(host.ime.getString(R.string.more_settings_close));
        host.ime.hideWindow();   // the system hides the window the IME asked to hide
        assertFalse(popup(0).isShowing());
        host.ime.showWindow(true);   // the user opens the keyboard again
        host.layout();
        assertTrue(popup(0).isShowing());

        // Rotation keeps the panel showing and reloads the layout for the orientation: keypad in
        // portrait, qwerty in landscape.
        rotate(host, "+port");   // the portrait floating keypad
        assertTrue(popup(0).isShowing());
        assertEquals(R.xml.kbd_kor_sky_floating, host.keyboardView().getKeyboard().mId.mXmlId);
        rotate(host, "+land");
        assertTrue(popup(0).isShowing());
        assertEquals(R.xml.kbd_kor_qwerty_floating, host.keyboardView().getKeyboard().mId.mXmlId);

        // Destroying the IME closes the popup and leaves floating mode.
        host.ime.onDestroy();
        assertFalse(popup(0).isShowing());
        assertFalse(mSwitcher.isFloatingMode());
    }
}
