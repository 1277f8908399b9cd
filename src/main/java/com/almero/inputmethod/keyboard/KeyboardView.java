package com.almero.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.almero.inputmethod.style.KeyDrawable;

/**
 * A View that draws the keys of a {@link Keyboard} in the colours of the theme ("theme_type",
 * through {@link KeyDrawable}): the keyboard background, each key's background by its
 * {@link Key#mBackgroundType} and its label in the matching text colour.
 */
public class KeyboardView extends View {
    /** Values of {@link Key#mBackgroundType} (attr Keyboard_Key_backgroundType). */
    public static final int BACKGROUND_NORMAL = 0;
    public static final int BACKGROUND_FUNCTIONAL = 1;
    public static final int BACKGROUND_NUMBER = 2;
    public static final int BACKGROUND_ACTIVE = 3;
    public static final int BACKGROUND_STROKE = 4;
    public static final int BACKGROUND_EMOJI_TAB = 5;
    public static final int BACKGROUND_EMOJI = 6;
    public static final int BACKGROUND_MORE = 7;
    /** The emoji category tab shown now (KeyboardSwitcher sets it; layouts use emojiTab). */
    public static final int BACKGROUND_EMOJI_TAB_SELECTED = 8;

    private static final int[][] STATES = {
        {}, {android.R.attr.state_single}, {com.almero.inputmethod.skyime.R.attr.state_number},
        {android.R.attr.state_active}, {android.R.attr.state_middle},
        {com.almero.inputmethod.skyime.R.attr.state_emoji_tab},
        {com.almero.inputmethod.skyime.R.attr.state_emoji_normal}, {android.R.attr.state_last},
        {com.almero.inputmethod.skyime.R.attr.state_emoji_tab, android.R.attr.state_checked}};
    /** The text colour of each background type; an active key is the select key of edit mode. */
    private static final int[] TEXT_COLORS = {
        KeyDrawable.TEXT_COLOR_NORMAL, KeyDrawable.TEXT_COLOR_FUNCTION, KeyDrawable.TEXT_COLOR_NUMBER,
        KeyDrawable.TEXT_COLOR_EDIT_TOGGLE, KeyDrawable.TEXT_COLOR_STROKE, KeyDrawable.TEXT_COLOR_NUMBER,
        KeyDrawable.TEXT_COLOR_EMOJI_NORMAL, KeyDrawable.TEXT_COLOR_NORMAL, KeyDrawable.TEXT_COLOR_NUMBER};

    protected Keyboard mKeyboard;
    protected KeyboardActionListener mKeyboardActionListener;
    private Drawable mKeyBackground;
    private final int[] mTextColors = new int[KeyDrawable.TEXT_COLOR_EMOJI_NORMAL + 1];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mBounds = new Rect();
    private boolean mDimmed;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows the keyboard, in the colours of the theme as it is set now. */
    public void setKeyboard(Keyboard keyboard) {
        mKeyboard = keyboard;
        loadTheme();
        requestLayout();
        invalidateAllKeys();
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    public void invalidateAllKeys() {
        invalidate();
    }

    public void invalidateKey(Key key) {
        if (key != null) invalidate(key.mX + getPaddingLeft(), key.mY + getPaddingTop(),
                key.mX + getPaddingLeft() + key.mWidth, key.mY + getPaddingTop() + key.mHeight);
    }

    /** Reads the theme's key background, text colours and keyboard background. */
    protected void loadTheme() {
        final Context context = getContext();
        final KeyDrawable kd = KeyDrawable.getInstance();
        mKeyBackground = kd.getKeyBackgroundDrawable(context);
        for (int i = 1; i < mTextColors.length; i++) mTextColors[i] = kd.getKeyTextColor(context, i);
        kd.setKeyboardBackground(context, this, false, 0, false);
    }

    /** The text colour of the theme for a KeyDrawable.TEXT_COLOR_* mode. */
    public int getKeyTextColor(int mode) {
        return mTextColors[mode];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mKeyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = mKeyboard.mOccupiedWidth + getPaddingLeft() + getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(width, mKeyboard.mOccupiedHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mKeyboard == null) return;
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        for (Key key : mKeyboard.mKeys) drawKey(canvas, key);
        canvas.restore();
        if (mDimmed) canvas.drawColor(0x80000000);
    }

    protected void drawKey(Canvas canvas, Key key) {
        final int type = key.mBackgroundType >= 0 && key.mBackgroundType < STATES.length
                ? key.mBackgroundType : BACKGROUND_NORMAL;
        if (mKeyBackground != null) {
            final int[] base = STATES[type];
            int[] state = base;
            if (key.mPressed) {
                state = java.util.Arrays.copyOf(base, base.length + 1);
                state[base.length] = android.R.attr.state_pressed;
            }
            mKeyBackground.setState(state);
            mBounds.set(key.mX, key.mY, key.mX + key.mWidth, key.mY + key.mHeight);
            mKeyBackground.setBounds(mBounds);
            mKeyBackground.draw(canvas);
        }
        final float cx = key.mX + key.mWidth / 2f;
        final CharSequence label = getLabel(key);
        if (label != null && label.length() > 0) {
            float size = key.mHeight * (label.length() > 2 ? 0.3f : 0.45f);
            mPaint.setTextSize(size);
            final float textWidth = mPaint.measureText(label, 0, label.length());
            if (textWidth > key.mWidth * 0.85f) {
                size *= key.mWidth * 0.85f / textWidth;
                mPaint.setTextSize(size);
            }
            mPaint.setColor(mTextColors[TEXT_COLORS[type]]);
            canvas.drawText(label.toString(), cx, key.mY + (key.mHeight + size * 0.7f) / 2, mPaint);
        }
        if (key.mHintLabel != null && key.mHintLabel.length() > 0) {
            final float size = key.mHeight * 0.2f;
            mPaint.setTextSize(size);
            mPaint.setColor(mTextColors[KeyDrawable.TEXT_COLOR_LONG_PRESS]);
            canvas.drawText(key.mHintLabel.toString(), key.mX + key.mWidth - size, key.mY + size * 1.2f, mPaint);
        }
    }

    /** The label drawn on the key: its shifted label while the keyboard is shifted. */
    protected CharSequence getLabel(Key key) {
        if (key.mLabel == null || !(mKeyboard.mShifted || mKeyboard.mShiftLocked)) return key.mLabel;
        if (key.mLabelShifted != null) return key.mLabelShifted;
        return key.mLabel.length() == 1 ? key.mLabel.toString().toUpperCase() : key.mLabel;
    }

    /** Stops pending key repeats, long presses and previews. */
    public void cancelAllMessages() {
    }

    /** The keyboard is going away: releases pressed keys and pending work. */
    public void closing() {
        cancelAllMessages();
        if (mKeyboard != null) {
            for (Key key : mKeyboard.mKeys) key.mPressed = false;
        }
        invalidateAllKeys();
    }

    /** Draws the whole keyboard dimmed (while a panel is open over it), or not. */
    public void dimEntireKeyboard(boolean dimmed, Object unused) {
        if (mDimmed != dimmed) {
            mDimmed = dimmed;
            invalidateAllKeys();
        }
    }
}
