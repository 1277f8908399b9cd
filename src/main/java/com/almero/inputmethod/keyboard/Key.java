package com.almero.inputmethod.keyboard;

/**
 * One key of a {@link Keyboard}, as its layout XML (R.styleable.Keyboard_Key) describes it.
 * Positions and sizes are in pixels, relative to the keyboard's top left corner.
 */
public class Key {
    /** The code sent to KeyboardActionListener.onCodeInput; 0 for a key that only outputs text. */
    public int mCode;
    public CharSequence mLabel;
    /** The label while the keyboard is shifted; null to use mLabel upper-cased. */
    public CharSequence mLabelShifted;
    public CharSequence mHintLabel;
    /** Text sent through onTextInput instead of a code, or null. */
    public CharSequence mOutputText;
    /** The key specs of the more-keys panel a long press opens, or null. */
    public String[] mMoreKeys;
    public int mMaxMoreKeysColumn;
    public int mX;
    public int mY;
    public int mWidth;
    public int mHeight;
    public boolean mRepeatable;
    public boolean mEnabled = true;
    /** Keyboard_Key_backgroundType: which KeyDrawable background the key takes. */
    public int mBackgroundType;
    public boolean mPressed;

    public boolean isInside(int x, int y) {
        return x >= mX && x < mX + mWidth && y >= mY && y < mY + mHeight;
    }
}
