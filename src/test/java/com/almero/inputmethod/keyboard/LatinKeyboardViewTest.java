package com.almero.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.almero.inputmethod.skyime.ImeHost;
import com.almero.inputmethod.skyime.ImeKit;
import com.almero.inputmethod.skyime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LatinKeyboardViewTest {
    private LatinKeyboardView mView;
    private final List<String> mEvents = new ArrayList<String>();

    private static Key key(int code, String label, int x, int y) {
        final Key k = new Key();
        k.mCode = code;
        k.mLabel = label;
        k.mX = x;
        k.mY = y;
        k.mWidth = 100;
        k.mHeight = 100;
        return k;
    }

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Keyboard keyboard = new Keyboard();
        keyboard.mKeys.add(key('a', "a", 0, 0));
        keyboard.mKeys.add(key('b', "b", 100, 0));
        final Key delete = key(-5, null, 0, 100);
        delete.mRepeatable = true;
        keyboard.mKeys.add(delete);
        keyboard.mOccupiedWidth = 200;
        keyboard.mOccupiedHeight = 200;
        mView = new LatinKeyboardView(activity, null);
        mView.setKeyboard(keyboard);
        mView.setKeyboardActionListener(new KeyboardActionListener() {
            public void onPress(int code, boolean sliding) { mEvents.add("press " + code); }
            public void onRelease(int code, boolean sliding) { mEvents.add("release " + code); }
            public void onCodeInput(int code, int x, int y) { mEvents.add("code " + code); }
            public void onTextInput(CharSequence text) { mEvents.add("text " + text); }
            public void onCancelInput() { mEvents.add("cancel"); }
            public boolean onCustomRequest(int requestCode) { return false; }
            public void playKeyEffect(int code) { }
            public void swipeRight(int inputMode) { mEvents.add("swipeRight"); }
            public void swipeLeft(int inputMode) { mEvents.add("swipeLeft"); }
            public void swipeDown() { mEvents.add("swipeDown"); }
            public void swipeUp() { mEvents.add("swipeUp"); }
        });
        mView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mView.layout(0, 0, 200, mView.getMeasuredHeight());
    }

    private void touch(int action, float x, float y) {
        mView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void tapAtKeyCentreGivesItsCode() {
        touch(MotionEvent.ACTION_DOWN, 150, 50);
        touch(MotionEvent.ACTION_UP, 150, 50);
        assertEquals("[press 98, code 98, release 98]", mEvents.toString());
        assertEquals(200, mView.getMeasuredHeight());
    }

    @Test
    public void holdingDeleteRepeatsIt() {
        touch(MotionEvent.ACTION_DOWN, 50, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                LatinKeyboardView.REPEAT_START_DELAY + 4 * LatinKeyboardView.REPEAT_INTERVAL));
        touch(MotionEvent.ACTION_UP, 50, 150);
        int codes = 0;
        for (String e : mEvents) if (e.equals("code -5")) codes++;
        assertTrue("repeats: " + mEvents, codes >= 4);
        assertEquals("release -5", mEvents.get(mEvents.size() - 1));
        // a short tap sends it once
        mEvents.clear();
        touch(MotionEvent.ACTION_DOWN, 50, 150);
        touch(MotionEvent.ACTION_UP, 50, 150);
        assertEquals("[press -5, code -5, release -5]", mEvents.toString());
    }

    @Test
    public void longPressOnShiftIsCapsLock() {
        final ImeHost host = new ImeHost(InputType.TYPE_CLASS_TEXT);
        ImeKit.code(host, -109);
        assertEquals(R.xml.kbd_eng_qwerty, host.keyboardView().getKeyboard().mId.mXmlId);
        host.press(host.key(-1), ViewConfiguration.getLongPressTimeout() + 100);
        host.tapLabel("a").tapLabel("b");
        assertEquals("AB", host.text());
    }
}
