package com.almero.inputmethod.keyboard.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.almero.inputmethod.keyboard.Key;
import com.almero.inputmethod.keyboard.Keyboard;
import com.almero.inputmethod.keyboard.KeyboardId;
import com.almero.inputmethod.keyboard.KeyboardView;
import com.almero.inputmethod.skyime.R;
import com.almero.inputmethod.skyime.SkyIME;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    private FloatView mFloatView;
    private Keyboard mFloating;
    private Keyboard mLeft;
    private Keyboard mRight;

    /** A keyboard of the given width with a key for each code; code 0 makes a grid key. */
    private static Keyboard keyboard(int width, int... codes) {
        final Keyboard keyboard = new Keyboard();
        for (int code : codes) {
            final Key key = new Key();
            key.mCode = code;
            key.mWidth = key.mHeight = 40;
            key.mX = keyboard.mKeys.size() * 40;
            keyboard.mKeys.add(key);
            if (code == 0) keyboard.mGridKeys.add(key);
        }
        keyboard.mOccupiedWidth = width;
        keyboard.mOccupiedHeight = 40;
        return keyboard;
    }

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout dockedInputView = new FrameLayout(activity);
        activity.setContentView(dockedInputView);
        final SkyIME ime = Robolectric.buildService(SkyIME.class).get();
        mFloatView = new FloatView(ime);
        mFloatView.init(ime, ime, PreferenceManager.getDefaultSharedPreferences(ime), dockedInputView);
        mFloating = keyboard(200, 'a');
        mLeft = keyboard(100, -101, -102, 0, 0);
        mRight = keyboard(100, 0, 0);
        mFloatView.setKeyboard(1, mFloating, mLeft, mRight);
    }

    private void show(int type) {
        mFloatView.setType(type);
        mFloatView.startFloatPanel(type);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typesShowTheirPopupsAndDockingKeepsTheTypeToComeBackTo() {
        show(FloatView.TYPE_FLOATING);
        final PopupWindow floating = mFloatView.getCurrentPopupWindow();
        assertTrue(floating.isShowing());
        assertSame(mFloating, mFloatView.getKeyboardView(FloatView.TYPE_FLOATING).getKeyboard());

        show(FloatView.TYPE_SPLIT);
        final PopupWindow left = mFloatView.getCurrentPopupWindow();
        assertFalse(floating.isShowing());
        assertTrue(left.isShowing());
        assertSame(mLeft, mFloatView.getKeyboardView(FloatView.TYPE_SPLIT).getKeyboard());
        mFloatView.setShiftLocked(true);
        assertTrue(mLeft.mShiftLocked && mRight.mShiftLocked && mFloating.mShifted);

        // FloatController's way back to the docked keyboard
        mFloatView.backupType();
        mFloatView.stopFloatPanel();
        mFloatView.setType(FloatView.TYPE_DOCKED);
        assertFalse(left.isShowing());
        assertEquals(FloatView.TYPE_SPLIT, mFloatView.getType());
        assertNull(mFloatView.getKeyboardView(FloatView.TYPE_DOCKED));
    }

    private static MotionEvent touch(int action, float x, float y) {
        final long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void theMoveHandleDragsTheFloatingPanelWithinTheScreen() {
        show(FloatView.TYPE_FLOATING);
        final float centredX = mFloatView.getMoveLastPositionX();
        final View handle = mFloatView.getCurrentInputView().findViewById(R.id.float_move_button);
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 10));
        assertTrue(mFloatView.isFloatingMoveMode());
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, -30));
        assertEquals(centredX - 30, mFloatView.getMoveLastPositionX(), 0.01);
        assertEquals(40, mFloatView.getMoveLastPositionY(), 0.01);
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -5000, 5000));
        assertEquals(0, mFloatView.getMoveLastPositionX(), 0.01);
        assertEquals(0, mFloatView.getMoveLastPositionY(), 0.01);
        handle.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -5000, 5000));
        assertFalse(mFloatView.isFloatingMoveMode());

        mFloatView.initFloatingPositionForVITA();
        assertEquals(centredX, mFloatView.getMoveLastPositionX(), 0.01);
    }

    @Test
    public void aPageOfItemsRunsThroughTheSplitHalvesAndTheEmojiTabIsMarked() {
        final ArrayList<String> items = new ArrayList<String>(Arrays.asList("a", "b", "c", "d", "e", "f", ":-)"));
        mFloatView.updateSymbolEmoticonKeys(FloatView.TYPE_SPLIT, items, 1, 4, false);
        assertEquals("e", mLeft.mGridKeys.get(0).mLabel);
        assertEquals('f', mLeft.mGridKeys.get(1).mCode);
        assertEquals(":-)", mRight.mGridKeys.get(0).mOutputText);
        assertFalse(mRight.mGridKeys.get(1).mEnabled);

        mFloatView.updateEmojiKeys(FloatView.TYPE_SPLIT, KeyboardId.EMOJI_MODE_OBJECTS, new String[] {"x"}, 0, 4);
        assertEquals(KeyboardView.BACKGROUND_EMOJI_TAB, mLeft.mKeys.get(0).mBackgroundType);
        assertEquals(KeyboardView.BACKGROUND_ACTIVE, mLeft.mKeys.get(1).mBackgroundType);
        assertEquals("x", mLeft.mGridKeys.get(0).mLabel);
    }
}
