/*
 * Drives SkyIME inside ImeHost with native graphics, so the keyboard view can be drawn into a
 * bitmap and its pixels checked against theme colours. Each test first writes default shared
 * preferences, then builds a host for an input type and optional private IME options. It then acts
 * through the host's taps, long presses, swipes and panel taps, and checks the text, the more-keys
 * panel, or the KeyboardSwitcher singleton's page and language. When a test changes a preference
 * partway through, it builds a new host so the next IME starts with the new value.
 */
package com.almero.inputmethod.skyime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.almero.inputmethod.keyboard.Key;
import com.almero.inputmethod.keyboard.KeyboardId;
import com.almero.inputmethod.keyboard.KeyboardSwitcher;
import com.almero.inputmethod.keyboard.LatinKeyboardView;
import com.almero.inputmethod.style.KeyDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The input view, the keyboard view's drawing, panels, windows and swipes, through SkyIME in its host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImeViewTest {
    /**
     * Plain text class with no variation, used by the tests that need no special field.
     */
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    /**
     * Boolean and Integer values are stored with their own types, and anything else is cast to
     * String, so another type would throw ClassCastException. commit writes synchronously, so the
     * value is stored before the next host is built.
     */
    private static void pref(String name, Object value) {
        final android.content.SharedPreferences.Editor e = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) e.putBoolean(name, (Boolean) value);
        else if (value instanceof Integer) e.putInt(name, (Integer) value);
        else e.putString(name, (String) value);
        e.commit();
    }

    @Test
    public void startShowsTheKeyboardInTheThemeColours() {
        // theme_type is kept as a string, so preset 1 is written as "1" and not as the integer 1.
        pref("theme_type", "1");
        final ImeHost host = new ImeHost(TEXT);
        final LatinKeyboardView view = host.keyboardView();
        assertTrue(host.ime.isInputViewShown());
        assertTrue(view.isShown());
        assertEquals(ImeHost.WIDTH, view.getWidth());
        assertTrue(view.getHeight() > 0);

        // Without the class's native graphics mode, draw would not fill the bitmap with real
        // pixels, and the colour checks below depend on it.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // res/values/presets.xml, preset 1 (Dark): normal, function and keyboard_background
        final Key letter = host.key(1020), delete = host.key(-5);
        // The letter key is sampled at its horizontal centre, one sixth down from its top; for a
        // key at x 0 that is 100 wide and 60 high, that is pixel (50, 10). The delete key is
        // sampled one sixth in from both its left and top edges, and the view's corner pixel is
        // expected to show the keyboard background colour.
        assertEquals(0xFF2B2B2B, bitmap.getPixel(letter.mX + letter.mWidth / 2, letter.mY + letter.mHeight / 6));
        assertEquals(0xFF1A1A1A, bitmap.getPixel(delete.mX + delete.mWidth / 6, delete.mY + delete.mHeight / 6));
        assertEquals(0xFF000000, bitmap.getPixel(0, 0));
    }

    @Test
    public void keyPreviewShowsWhileAKeyIsDownWhenEnabled() {
        pref("popup_on", true);
        ImeHost host = new ImeHost(TEXT);
        final Key key = host.key(1020);
        final LatinKeyboardView view = host.keyboardView();
        final long down = SystemClock.uptimeMillis();
        // Both events share the same down time, and the offset of 10 pixels puts the touch inside
        // the letter key's rectangle.
        host.touch(view, down, MotionEvent.ACTION_DOWN, key.mX + 10, key.mY + 10);
        assertTrue(view.isKeyPreviewShown());
        host.touch(view, down, MotionEvent.ACTION_UP, key.mX + 10, key.mY + 10);
        // Waiting 200 ms after the release lets any delayed dismissal run before the preview is
        // checked.
        host.pause(200);
        assertFalse(view.isKeyPreviewShown());

        pref("popup_on", false);
        // A new host is needed so the IME reads popup_on as false; the key's coordinates come from
        // the first host, so the two layouts must place that key at the same spot.
        host = new ImeHost(TEXT);
        host.touch(host.keyboardView(), down, MotionEvent.ACTION_DOWN, key.mX + 10, key.mY + 10);
        assertFalse(host.keyboardView().isKeyPreviewShown());
    }

    @Test
    public void longPressOpensTheMoreKeysPanelOfCustomSymbols() {
        // Twelve custom symbols; the panel gets one key per character, which the 12 + 2 count
        // below relies on.
        pref("edittext_preference", "ABCDEFGHIJKL");
        final ImeHost host = new ImeHost(TEXT);
        final Key period = host.key(1095);
        // Sliding onto a panel key and releasing there types that key and closes the panel, as the
        // two checks that follow show.
        host.slideToPanel(period, "C");
        assertEquals("C", host.text());
        assertNull(host.keyboardView().getMoreKeysPanel());
        // released off the panel, it stays open until a key, its close key (-125) or Back
        host.press(period, ViewConfiguration.getLongPressTimeout() + 100);
        assertEquals(12 + 2, host.panel().getKeyboard().mKeys.size()); // and the settings and close keys
        host.tapPanel("L");
        assertEquals("CL", host.text());
        host.press(period, ViewConfiguration.getLongPressTimeout() + 100);
        host.tapPanel("✕");
        assertNull(host.keyboardView().getMoreKeysPanel());
        host.press(period, ViewConfiguration.getLongPressTimeout() + 100);
        // onKeyDown returns true, so the IME takes Back itself while a panel is open and closes it
        // without typing anything.
        assertTrue(host.ime.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(host.keyboardView().getMoreKeysPanel());
        assertEquals("CL", host.text());
    }

    @Test
    public void windowsOpenOverTheKeyboardAndCommitThePick() {
        // On a URI field the -401 key opens a window of web prefixes, and picking one commits it
        // whole.
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        host.tap(-401).tapPanel("www.");
        assertEquals("www.", host.text());
        assertNull(host.keyboardView().getMoreKeysPanel());
        // Back closes a window without typing
        host.press(host.keyLabeled("."), ViewConfiguration.getLongPressTimeout() + 100);
        assertTrue(host.ime.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(host.keyboardView().getMoreKeysPanel());
        assertEquals("www.", host.text());
        // The email variation gives the -402 key, whose window commits a mail domain.
        final ImeHost mail = new ImeHost(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mail.tap(-402).tapPanel("@gmail.com");
        assertEquals("@gmail.com", mail.text());
    }

    @Test
    @Config(shadows = ImeKit.Ims.class)
    public void swipesCloseTurnPagesAndEnterEditMode() {
        // The shadow's hide count is static, so it is reset here to start from zero.
        ImeKit.reset();
        pref("kbd_use_gesture_down", true);
        pref("kbd_use_gesture_up_editmode", true);
        ImeHost host = new ImeHost(TEXT);
        final int w = ImeHost.WIDTH, h = host.keyboardView().getHeight();
        // A swipe from 5 px below the top to 5 px above the bottom, centred horizontally, hides
        // the keyboard exactly once.
        host.swipe(w / 2, 5, w / 2, h - 5);
        assertEquals(1, ImeKit.Ims.sHides);

        host = new ImeHost(TEXT);
        // The -2 key turns the keyboard to a paged layout; a right-to-left swipe then moves to
        // page 1 and a left-to-right swipe moves back to page 0. The empty text shows that neither
        // swipe typed a key.
        host.tap(-2);
        host.swipe(w - 10, h / 2, 10, h / 2);
        assertEquals(1, KeyboardSwitcher.getInstance().getPageNum());
        host.swipe(10, h / 2, w - 10, h / 2);
        assertEquals(0, KeyboardSwitcher.getInstance().getPageNum());
        assertEquals("", host.text());

        host = new ImeHost(TEXT);
        // An upward swipe starts edit mode, which shows up as the LANG_EDIT keyboard language.
        host.swipe(w / 2, h - 5, w / 2, 5);
        assertEquals(KeyboardId.LANG_EDIT, KeyboardSwitcher.getInstance().getKeyboardLanguage());
    }

    @Test
    public void longPressesOpenThePeriodWindowAndTheCustomSymbolsSettings() {
        final long hold = ViewConfiguration.getLongPressTimeout() + 100;
        // The engl mode option starts English lower case, and its "." key's window has one key per
        // entry of more_period_array.
        ImeHost host = new ImeHost(TEXT, "com.almero.skyime.mode=engl");
        host.press(host.keyLabeled("."), hold);
        assertEquals(host.ime.getResources().getStringArray(R.array.more_period_array).length,
                host.panel().getKeyboard().mKeys.size());
        host.tapPanel("!");
        assertEquals("!", host.text());

        host = new ImeHost(TEXT);
        // The ⚙ entry of the 1095 key's panel starts CustomPopupSettingActivity and closes the
        // panel in the same step.
        host.press(host.key(1095), hold);
        host.tapPanel("⚙");
        assertEquals(CustomPopupSettingActivity.class.getName(),
                ImeKit.nextActivity().getComponent().getClassName());
        assertNull(host.keyboardView().getMoreKeysPanel());
    }

    @Test
    @Config(shadows = ImeKit.Ims.class)
    public void gestureSwitchesStopSwipes() {
        // Same gestures as above, but with kbd_use_gesture_key off: the down swipe does not hide
        // the keyboard, and a page swipe starting after the -2 key does not turn the page.
        ImeKit.reset();
        pref("kbd_use_gesture_down", true);
        pref("kbd_use_gesture_key", false);
        ImeHost host = new ImeHost(TEXT);
        final int w = ImeHost.WIDTH, h = host.keyboardView().getHeight();
        host.swipe(w / 2, 5, w / 2, h - 5);
        assertEquals(0, ImeKit.Ims.sHides);
        host.tap(-2).swipe(w - 10, h / 2, 10, h / 2); // from the next-page key: no key either
        assertEquals(0, KeyboardSwitcher.getInstance().getPageNum());

        // With kbd_use_gesture_key back on and only left and right gestures off, the page does not
        // turn but the down swipe hides the keyboard once.
        pref("kbd_use_gesture_key", true);
        pref("kbd_use_gesture_leftright", false);
        host = new ImeHost(TEXT);
        host.tap(-2).swipe(w - 10, h / 2, 10, h / 2);
        assertEquals(0, KeyboardSwitcher.getInstance().getPageNum());
        host.swipe(w / 2, 5, w / 2, h - 5);
        assertEquals(1, ImeKit.Ims.sHides);
    }

    /** Pixels of this colour inside a key drawn on the bitmap. */
    private static int count(Bitmap bitmap, Key key, int color) {
        int n = 0;
        // The bounds are half-open: a key with mX 20 and mWidth 100 covers x 20 to 119, and every
        // pixel of that rectangle is checked, so a 100 by 50 key reads 5000 pixels.
        for (int x = key.mX; x < key.mX + key.mWidth; x++) {
            for (int y = key.mY; y < key.mY + key.mHeight; y++) {
                if (bitmap.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    private static Bitmap draw(LatinKeyboardView view) {
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void selectedEmojiTabAndActiveSelectKeyDrawInTheirStates() {
        final ImeHost host = new ImeHost(TEXT);
        // The colours are read from preset index 3 as colour strings and parsed, so the checks
        // follow whatever that preset holds instead of fixed numbers.
        final TypedArray a = host.ime.obtainStyledAttributes(null, R.styleable.KeyboardPreset, 0,
                KeyDrawable.KEYBOARD_PRESETS[3]); // the default theme
        final int tab = Color.parseColor(a.getString(R.styleable.KeyboardPreset_number));
        final int selected = Color.parseColor(a.getString(R.styleable.KeyboardPreset_number_pressed));
        final int editText = Color.parseColor(a.getString(R.styleable.KeyboardPreset_edit_select_text));
        a.recycle();
        // layout() runs after the taps so the emoji keyboard's keys have positions before they are
        // drawn and sampled.
        host.tap(-2).tapLabel("☺").layout();
        final Bitmap bitmap = draw(host.keyboardView());
        final Key people = host.key(-101), objects = host.key(-102);
        // The first emoji tab, -101, is drawn in the pressed colour as the selected tab, while
        // -102 keeps the normal tab colour.
        assertEquals(selected, bitmap.getPixel(people.mX + 2, people.mY + 2));
        assertEquals(tab, bitmap.getPixel(objects.mX + 2, objects.mY + 2));

        // With the cursor after "hi" there is text to select once edit mode opens.
        host.editText.setText("hi");
        host.editText.setSelection(2);
        host.tap(-108).tap(-403).tapPanel(host.ime.getString(R.string.edit_select));
        host.layout();
        final Key select = host.key(206);
        // Before it is tapped, the select key 206 has no pixels in the edit-select text colour;
        // after the tap at least one pixel has that colour, showing its active state.
        assertEquals(0, count(draw(host.keyboardView()), select, editText));
        host.tap(206);
        assertTrue(count(draw(host.keyboardView()), select, editText) > 0);
    }
}
