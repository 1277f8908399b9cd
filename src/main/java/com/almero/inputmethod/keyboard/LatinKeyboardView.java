package com.almero.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almero.inputmethod.keyboard.internal.KeySpecParser;
import com.almero.inputmethod.skyime.R;
import com.almero.inputmethod.skyime.SkyIME;
import com.almero.inputmethod.style.KeyDrawable;

import java.util.Arrays;

/**
 * The keyboard the user types on: turns touches into {@link KeyboardActionListener} calls
 * (onPress, onCodeInput or onTextInput, onRelease), repeats a repeatable key (delete) while it is
 * held, shows the key preview, opens the more-keys panel on a long press and the -401..-404
 * windows, and reports swipes where the gesture settings allow them. A long press on a key
 * without more keys may send another code instead (getLongPressCode). A second finger cancels the
 * key press and starts a pinch: spreading the fingers sends -451, pinching them -450. A panel is
 * itself a LatinKeyboardView over this one.
 */
public class LatinKeyboardView extends KeyboardView implements Handler.Callback {
    static final int REPEAT_START_DELAY = 400;
    static final int REPEAT_INTERVAL = 50;
    private static final int MSG_REPEAT = 1;
    private static final int MSG_LONGPRESS = 2;
    private static final int MSG_DISMISS_PREVIEW = 3;
    private static final int WINDOW_COLUMNS = 4;
    /** What the entries of R.array.more_popup_settings_array do, in their order. */
    private static final int[] MORE_SETTINGS_CODES = {-6, -122, -124, -8, -400, 214, -123, -4};

    private final Handler mHandler = new Handler(Looper.getMainLooper(), this);
    private Key mCurrentKey;
    private boolean mRepeated;
    private float mDownX, mDownY;
    private boolean mProximityCorrection = true;
    /** The gesture settings: swipes at all, and left/right swipes. */
    private boolean mGestures = true;
    private boolean mSwipeChangeKeyboard = true;
    /** Two fingers are down; the distance between them when the second went down, or -1 once reported. */
    private boolean mPinching;
    private float mPinchStart;

    private boolean mPreviewEnabled;
    private int mPreviewDismissDelay;
    private PopupWindow mPreviewPopup;
    private TextView mPreviewText;

    /** The open panel over this view, where it sits in this view, and whether the finger that opened it is down. */
    private PopupWindow mPanelPopup;
    private LatinKeyboardView mPanelView;
    private int mPanelX, mPanelY;
    private boolean mPanelTracking;
    /** Set on a panel: the view it belongs to. */
    private LatinKeyboardView mParentView;
    /** Set on a split keyboard's left half: the right half, which takes its preview and proximity settings. */
    private LatinKeyboardView mRightHalf;

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_REPEAT:
            if (mCurrentKey == null) break;
            mRepeated = true;
            sendKey(mCurrentKey, (int) mDownX, (int) mDownY);
            mHandler.sendEmptyMessageDelayed(MSG_REPEAT, REPEAT_INTERVAL);
            break;
        case MSG_LONGPRESS:
            if (mCurrentKey == null) break;
            if (mCurrentKey.mMoreKeys != null) {
                openMoreKeysPanel(mCurrentKey);
                break;
            }
            // instead of the key on release
            mRepeated = true;
            final int code = getLongPressCode(mCurrentKey.mCode);
            if (code == -122) {
                mKeyboardActionListener.onCustomRequest(SkyIME.CODE_SHOW_INPUT_METHOD_PICKER);
            } else {
                mKeyboardActionListener.onCodeInput(code, -1, -1);
            }
            break;
        case MSG_DISMISS_PREVIEW:
            if (mPreviewPopup != null) mPreviewPopup.dismiss();
            break;
        }
        return true;
    }

    /**
     * What a long press on a key without more keys sends instead of it, or 0: shift caps lock (-3),
     * the period the more-period window (-404), enter hides the keyboard (-113), and the Korean/English
     * keys ask for the input method picker (-122, through onCustomRequest).
     */
    private static int getLongPressCode(int code) {
        switch (code) {
        case -1: return -3;
        case '.': return -404;
        case 10: return -113;
        case -120: case -121: return -122;
        default: return 0;
        }
    }

    /** The key under (x, y) in view coordinates, or null. */
    protected Key keyAt(float x, float y) {
        if (mKeyboard == null) return null;
        final int kx = (int) x - getPaddingLeft(), ky = (int) y - getPaddingTop();
        for (Key k : mKeyboard.mKeys) {
            if (k.isInside(kx, ky)) return k;
        }
        return mParentView == null ? mKeyboard.getKeyAt(kx, ky) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        final KeyboardActionListener listener = mKeyboardActionListener;
        if (listener == null) return true;
        final int action = me.getActionMasked();
        final float x = me.getX(), y = me.getY();
        if (action == MotionEvent.ACTION_DOWN) mPinching = false;
        if (mParentView == null && (mPinching || action == MotionEvent.ACTION_POINTER_DOWN)) {
            trackPinch(me, action);
            return true;
        }
        if (mPanelView != null) {
            if (!mPanelTracking && action == MotionEvent.ACTION_DOWN) {
                dismissMoreKeysPanel();
            } else if (mPanelTracking) {
                // the finger that opened the panel slides on it
                mPanelView.trackFinger(action, x - mPanelX, y - mPanelY);
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    mPanelTracking = false;
                }
                return true;
            }
        }
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            final Key key = keyAt(x, y);
            mCurrentKey = key;
            mRepeated = false;
            mDownX = x;
            mDownY = y;
            if (key == null) break;
            pressKey(key);
            if (key.mRepeatable) {
                mHandler.sendEmptyMessageDelayed(MSG_REPEAT, REPEAT_START_DELAY);
            } else if ((key.mMoreKeys != null || getLongPressCode(key.mCode) != 0) && mParentView == null) {
                mHandler.sendEmptyMessageDelayed(MSG_LONGPRESS, ViewConfiguration.getLongPressTimeout());
            }
            break;
        }
        case MotionEvent.ACTION_MOVE:
            if (mParentView != null) trackFinger(action, x, y);
            break;
        case MotionEvent.ACTION_UP: {
            final Key key = mCurrentKey;
            mHandler.removeMessages(MSG_REPEAT);
            mHandler.removeMessages(MSG_LONGPRESS);
            if (key == null) break;
            releaseKey(key);
            if (mParentView == null && swipe(x - mDownX, y - mDownY)) {
                listener.onRelease(key.mCode, false);
                break;
            }
            if (!mRepeated) sendKey(key, (int) mDownX, (int) mDownY);
            listener.onRelease(key.mCode, false);
            break;
        }
        case MotionEvent.ACTION_CANCEL:
            cancelAllMessages();
            if (mCurrentKey != null) {
                releaseKey(mCurrentKey);
                listener.onCancelInput();
            }
            break;
        }
        return true;
    }

    /**
     * Two fingers: the second one cancels the first key's press; once the distance between them
     * changed by a quarter of the view's width, spreading sends -451 and pinching -450 (once).
     */
    private void trackPinch(MotionEvent me, int action) {
        if (me.getPointerCount() < 2) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) mPinching = false;
            return;
        }
        final float d = (float) Math.hypot(me.getX(0) - me.getX(1), me.getY(0) - me.getY(1));
        if (!mPinching) {
            mPinching = true;
            mPinchStart = d;
            mHandler.removeMessages(MSG_REPEAT);
            mHandler.removeMessages(MSG_LONGPRESS);
            if (mCurrentKey != null) {
                releaseKey(mCurrentKey);
                mKeyboardActionListener.onCancelInput();
            }
        } else if (mPinchStart >= 0 && Math.abs(d - mPinchStart) > getWidth() / 4f) {
            final int code = d > mPinchStart ? -451 : -450;
            mPinchStart = -1;
            mKeyboardActionListener.onCodeInput(code, -1, -1);
        }
    }

    /** On a panel: the finger (in panel coordinates) moves over its keys; lifting it types the key under it. */
    private void trackFinger(int action, float x, float y) {
        final Key key = keyAt(x, y);
        if (key != mCurrentKey) {
            if (mCurrentKey != null) releaseKey(mCurrentKey);
            mCurrentKey = key;
            if (key != null) pressKey(key);
        }
        if (action == MotionEvent.ACTION_UP && key != null) {
            releaseKey(key);
            sendKey(key, -1, -1);
            mKeyboardActionListener.onRelease(key.mCode, true);
        } else if (action == MotionEvent.ACTION_CANCEL && key != null) {
            releaseKey(key);
        }
    }

    /**
     * A long enough straight move is a swipe, true; it types no key, and is reported where the
     * gesture settings allow it.
     */
    private boolean swipe(float dx, float dy) {
        final KeyboardActionListener listener = mKeyboardActionListener;
        if (Math.abs(dx) >= getWidth() / 3f && Math.abs(dx) > 2 * Math.abs(dy)) {
            if (!mGestures || !mSwipeChangeKeyboard) return true;
            if (dx > 0) listener.swipeRight(0); else listener.swipeLeft(0);
            return true;
        }
        if (Math.abs(dy) >= getHeight() / 2f && Math.abs(dy) > 2 * Math.abs(dx)) {
            if (!mGestures) return true;
            if (dy > 0) listener.swipeDown(); else listener.swipeUp();
            return true;
        }
        return false;
    }

    private void pressKey(Key key) {
        key.mPressed = true;
        invalidateKey(key);
        mKeyboardActionListener.onPress(key.mCode, false);
        showPreview(key);
    }

    private void releaseKey(Key key) {
        mCurrentKey = null;
        key.mPressed = false;
        invalidateKey(key);
        if (mPreviewPopup != null && mPreviewPopup.isShowing()) {
            mHandler.sendEmptyMessageDelayed(MSG_DISMISS_PREVIEW, mPreviewDismissDelay);
        }
    }

    /** Types the key: its output text if it has one, else its code. */
    private void sendKey(Key key, int x, int y) {
        if (key.mOutputText != null) {
            mKeyboardActionListener.onTextInput(key.mOutputText);
        } else {
            mKeyboardActionListener.onCodeInput(key.mCode,
                    x < 0 ? -1 : x - getPaddingLeft(), y < 0 ? -1 : y - getPaddingTop());
        }
    }

    private void showPreview(Key key) {
        final CharSequence label = getLabel(key);
        if (!mPreviewEnabled || label == null || key.mCode < 0 && key.mOutputText == null) return;
        mHandler.removeMessages(MSG_DISMISS_PREVIEW);
        final Resources res = getResources();
        if (mPreviewPopup == null) {
            mPreviewText = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.key_preview, null);
            mPreviewPopup = new PopupWindow(mPreviewText);
            mPreviewPopup.setTouchable(false);
            mPreviewPopup.setClippingEnabled(false);
        }
        mPreviewText.setText(label);
        mPreviewText.setTextColor(getKeyTextColor(KeyDrawable.TEXT_COLOR_NORMAL));
        mPreviewText.setBackground(KeyDrawable.getInstance().getKeyBackgroundDrawable(getContext()));
        final int w = Math.max(key.mWidth, res.getDimensionPixelSize(R.dimen.key_preview_width));
        final int h = res.getDimensionPixelSize(R.dimen.key_preview_height);
        final int[] loc = new int[2];
        getLocationInWindow(loc);
        final int x = loc[0] + getPaddingLeft() + key.mX - (w - key.mWidth) / 2;
        final int y = loc[1] + getPaddingTop() + key.mY - h;
        if (mPreviewPopup.isShowing()) {
            mPreviewPopup.update(x, y, w, h);
        } else {
            mPreviewPopup.setWidth(w);
            mPreviewPopup.setHeight(h);
            mPreviewPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        }
    }

    /** Whether the key preview popup shows now. */
    public boolean isKeyPreviewShown() {
        return mPreviewPopup != null && mPreviewPopup.isShowing();
    }

    public void setKeyPreviewPopupEnabled(boolean enabled, int dismissDelay) {
        mPreviewEnabled = enabled;
        mPreviewDismissDelay = dismissDelay;
        if (mRightHalf != null) mRightHalf.setKeyPreviewPopupEnabled(enabled, dismissDelay);
    }

    public void setRightHalf(LatinKeyboardView rightHalf) {
        mRightHalf = rightHalf;
    }

    /**
     * The long press on a key with more keys: its panel, just above it, ending in a close key (-125);
     * the custom symbols of the period key (1095) also have their settings key (-500).
     */
    private void openMoreKeysPanel(Key key) {
        final int more = key.mMoreKeys.length, n = more + (key.mCode == 1095 ? 2 : 1);
        final String[] specs = Arrays.copyOf(key.mMoreKeys, n);
        final int[] codes = new int[n];
        if (n > more + 1) {
            specs[more] = "⚙";
            codes[more] = -500;
        }
        specs[n - 1] = "✕";
        codes[n - 1] = -125;
        final int columns = key.mMaxMoreKeysColumn > 0 ? Math.min(n, key.mMaxMoreKeysColumn) : n;
        final Keyboard panel = buildPanel(specs, codes, columns, key.mWidth, key.mHeight);
        final int x = key.mX + key.mWidth / 2 - panel.mOccupiedWidth / 2;
        showPanel(R.layout.more_keyboard, R.id.more_keyboard_view, panel, x, key.mY - panel.mOccupiedHeight);
        releaseKey(key);
        mKeyboardActionListener.onRelease(key.mCode, false);
        mPanelTracking = true;
    }

    /**
     * A keyboard of one key per spec ("label" or "label|output"), in rows of the given columns;
     * a key whose entry in codes is not 0 sends that code.
     */
    private Keyboard buildPanel(String[] specs, int[] codes, int columns, int keyWidth, int keyHeight) {
        final Keyboard keyboard = new Keyboard();
        for (int i = 0; i < specs.length; i++) {
            final Key key = new Key();
            final String spec = specs[i];
            final int bar = spec.indexOf('|');
            final String output = bar >= 0 && (bar == 0 || spec.charAt(bar - 1) != '\\')
                    ? spec.substring(bar + 1) : KeySpecParser.getLabel(spec);
            key.mLabel = KeySpecParser.getLabel(spec);
            if (codes != null && codes[i] != 0) {
                key.mCode = codes[i];
            } else if (output.codePointCount(0, output.length()) == 1) {
                key.mCode = output.codePointAt(0);
            } else {
                key.mOutputText = output;
            }
            key.mBackgroundType = BACKGROUND_MORE;
            key.mX = (i % columns) * keyWidth;
            key.mY = (i / columns) * keyHeight;
            key.mWidth = keyWidth;
            key.mHeight = keyHeight;
            keyboard.mKeys.add(key);
        }
        keyboard.mOccupiedWidth = Math.min(specs.length, columns) * keyWidth;
        keyboard.mOccupiedHeight = ((specs.length + columns - 1) / columns) * keyHeight;
        return keyboard;
    }

    /** Shows a panel keyboard with its top left at (x, y) of this view, kept within its width. */
    private void showPanel(int layout, int viewId, Keyboard keyboard, int x, int y) {
        dismissMoreKeysPanel();
        final View content = LayoutInflater.from(getContext()).inflate(layout, null);
        final LatinKeyboardView panel = (LatinKeyboardView) content.findViewById(viewId);
        panel.mParentView = this;
        panel.setKeyboard(keyboard);
        panel.setKeyboardActionListener(new PanelListener());
        final int w = keyboard.mOccupiedWidth, h = keyboard.mOccupiedHeight;
        mPanelX = Math.max(0, Math.min(x, getWidth() - w));
        mPanelY = y;
        mPanelView = panel;
        mPanelPopup = new PopupWindow(content, w, h);
        mPanelPopup.setClippingEnabled(false);
        final int[] loc = new int[2];
        getLocationInWindow(loc);
        mPanelPopup.showAtLocation(this, Gravity.NO_GRAVITY, loc[0] + mPanelX, loc[1] + mPanelY);
        dimEntireKeyboard(true, null);
    }

    /** A window of text entries over the keyboard (-401, -402, -404) or of settings (-403). */
    private void showWindow(int arrayId, int layout, int viewId, int[] codes) {
        if (mKeyboard == null) return;
        final String[] entries = getResources().getStringArray(arrayId);
        final int columns = Math.min(WINDOW_COLUMNS, entries.length);
        final int keyHeight = mKeyboard.mKeys.isEmpty() ? getHeight() / 4 : mKeyboard.mKeys.get(0).mHeight;
        final Keyboard panel = buildPanel(entries, codes, columns, getWidth() / WINDOW_COLUMNS, keyHeight);
        showPanel(layout, viewId, panel, (getWidth() - panel.mOccupiedWidth) / 2, 0);
    }

    public void showMorePeriodWindow() {
        showWindow(R.array.more_period_array, R.layout.mini_keyboard, R.id.mini_keyboard_view, null);
    }

    public void showMoreSettingsWindow() {
        showWindow(R.array.more_popup_settings_array, R.layout.more_settings, R.id.more_settings_view,
                MORE_SETTINGS_CODES);
    }

    public void showURLWindow() {
        showWindow(R.array.more_url_address, R.layout.mini_keyboard, R.id.mini_keyboard_view, null);
    }

    public void showEMAILWindow() {
        showWindow(R.array.more_email_address, R.layout.mini_keyboard, R.id.mini_keyboard_view, null);
    }

    /** The open panel's keyboard view, or null. */
    public LatinKeyboardView getMoreKeysPanel() {
        return mPanelView;
    }

    public void dismissMoreKeysPanel() {
        if (mPanelPopup != null) mPanelPopup.dismiss();
        mPanelPopup = null;
        mPanelView = null;
        mPanelTracking = false;
        dimEntireKeyboard(false, null);
    }

    /** Back closes an open panel; true when it did. */
    public boolean handleBack() {
        if (mPanelView == null) return false;
        dismissMoreKeysPanel();
        return true;
    }

    /** What a panel's keys do: the panel closes, then the key goes to this view's listener. */
    private class PanelListener implements KeyboardActionListener {
        public void onPress(int code, boolean withSliding) { mKeyboardActionListener.onPress(code, withSliding); }
        public void onRelease(int code, boolean withSliding) { mKeyboardActionListener.onRelease(code, withSliding); }
        public void onCodeInput(int code, int x, int y) {
            dismissMoreKeysPanel();
            mKeyboardActionListener.onCodeInput(code, -1, -1);
        }
        public void onTextInput(CharSequence text) {
            dismissMoreKeysPanel();
            mKeyboardActionListener.onTextInput(text);
        }
        public void onCancelInput() { mKeyboardActionListener.onCancelInput(); }
        public boolean onCustomRequest(int requestCode) { return mKeyboardActionListener.onCustomRequest(requestCode); }
        public void playKeyEffect(int code) { mKeyboardActionListener.playKeyEffect(code); }
        public void swipeRight(int inputMode) { }
        public void swipeLeft(int inputMode) { }
        public void swipeDown() { }
        public void swipeUp() { }
    }

    @Override
    public void cancelAllMessages() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void closing() {
        super.closing();
        mCurrentKey = null;
        if (mPreviewPopup != null) mPreviewPopup.dismiss();
        dismissMoreKeysPanel();
    }

    @Override
    protected void onDetachedFromWindow() {
        closing();
        super.onDetachedFromWindow();
    }

    /** What SkyIME hands to WordComposer.add: the keyboard, for proximity, or null when that is off. */
    public Object getKeyDetector() {
        return mProximityCorrection ? mKeyboard : null;
    }

    public void setProximityCorrectionEnabled(boolean enabled) {
        mProximityCorrection = enabled;
        if (mRightHalf != null) mRightHalf.setProximityCorrectionEnabled(enabled);
    }

    /** "kbd_use_gesture_key": swipes at all; "kbd_use_gesture_leftright": left and right swipes. */
    public void setGesturesEnabled(boolean gestures, boolean swipeChangeKeyboard) {
        mGestures = gestures;
        mSwipeChangeKeyboard = swipeChangeKeyboard;
    }
}
