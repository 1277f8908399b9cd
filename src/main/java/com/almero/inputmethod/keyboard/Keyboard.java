package com.almero.inputmethod.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import com.almero.inputmethod.skyime.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The keys of one keyboard layout (R.xml.kbd_*), placed for a width and a height in pixels.
 * A layout holds Rows of Keys; "include" inserts another layout's content (a file whose root is
 * an include is that layout), and "switch" takes the children of its first "case" that matches
 * the field (mode, hideEmojiMode, f2KeyMode, hasShortcutKey), or of its "default". Widths are
 * %p of the keyboard width, row heights %p of the keyboard height.
 */
public class Keyboard {
    private static final String TAG_ROW = "Row";
    private static final String TAG_KEY = "Key";
    private static final String TAG_INCLUDE = "include";
    private static final String TAG_SWITCH = "switch";
    private static final String TAG_CASE = "case";
    private static final String TAG_DEFAULT = "default";

    /** Code of an empty grid slot: SkyIME plays only the key feedback for it. */
    public static final int CODE_EMPTY_SLOT = -98;

    public KeyboardId mId;
    public int mOccupiedWidth;
    public int mOccupiedHeight;
    public final List<Key> mKeys = new ArrayList<Key>();
    /**
     * The keys without a code or label of their own: KeyboardSwitcher fills them page by page with
     * symbols, emoticons or emoji (fillGridKeys).
     */
    public final List<Key> mGridKeys = new ArrayList<Key>();
    /** Shift state shown on the keys: labels are drawn shifted while true. */
    public boolean mShifted;
    public boolean mShiftLocked;

    private Resources mResources;
    private int mHeight;
    /** Parsing state: the default row height, the next key's left, the current row's edges. */
    private float mRowHeight;
    private float mX;
    private float mRowTop;
    private float mRowBottom;

    /** An empty keyboard, for keys that code places (panels). */
    public Keyboard() {
    }

    /**
     * The keyboard of a layout, mId.mXmlId, placed in width x height pixels, below the rows of the
     * layout topXmlId (0 for none), e.g. R.xml.kbd_top_number_row.
     */
    public Keyboard(Context context, KeyboardId id, int width, int height, int topXmlId) {
        mId = id;
        mResources = context.getResources();
        mOccupiedWidth = width;
        mHeight = height;
        mRowHeight = height / 4f;
        try {
            if (topXmlId != 0) parse(mResources.getXml(topXmlId));
            parse(mResources.getXml(id.mXmlId));
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("bad keyboard layout " + id.mXmlName, e);
        }
        mOccupiedHeight = Math.round(mRowBottom);
    }

    /** Reads one layout file; its root's rowHeight sets the default row height of the keyboard. */
    private void parse(XmlResourceParser parser)
            throws XmlPullParserException, IOException {
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.START_TAG) {
                if (event == XmlPullParser.END_DOCUMENT) return;
            }
            if (TAG_INCLUDE.equals(parser.getName())) {
                include(parser);
                return;
            }
            final TypedArray a = mResources.obtainAttributes(Xml.asAttributeSet(parser),
                    R.styleable.Keyboard);
            mRowHeight = a.getFraction(R.styleable.Keyboard_rowHeight, mHeight, mHeight, mRowHeight);
            a.recycle();
            parseChildren(parser);
        } finally {
            parser.close();
        }
    }

    /** Reads the children of the current element up to its end tag. */
    private void parseChildren(XmlResourceParser parser)
            throws XmlPullParserException, IOException {
        final int depth = parser.getDepth();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
                && (event != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            if (event != XmlPullParser.START_TAG) continue;
            final String tag = parser.getName();
            final AttributeSet attrs = Xml.asAttributeSet(parser);
            if (TAG_ROW.equals(tag)) {
                final TypedArray a = mResources.obtainAttributes(attrs, R.styleable.Keyboard);
                final float rowHeight = a.getFraction(R.styleable.Keyboard_rowHeight, mHeight,
                        mHeight, mRowHeight);
                a.recycle();
                mX = 0;
                mRowTop = mRowBottom;
                mRowBottom = mRowTop + rowHeight;
                parseChildren(parser);
            } else if (TAG_KEY.equals(tag)) {
                addKey(attrs);
                skipToEnd(parser);
            } else if (TAG_INCLUDE.equals(tag)) {
                include(parser);
            } else if (TAG_SWITCH.equals(tag)) {
                parseSwitch(parser);
            } else {
                skipToEnd(parser);
            }
        }
    }

    private void include(XmlResourceParser parser)
            throws XmlPullParserException, IOException {
        final TypedArray a = mResources.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.Keyboard_Include);
        final int layout = a.getResourceId(R.styleable.Keyboard_Include_keyboardLayout, 0);
        a.recycle();
        skipToEnd(parser);
        final float rowHeight = mRowHeight;
        parse(mResources.getXml(layout));
        mRowHeight = rowHeight;
    }

    /** Takes the first matching case (or the default) of a switch, skips the others. */
    private void parseSwitch(XmlResourceParser parser)
            throws XmlPullParserException, IOException {
        final int depth = parser.getDepth();
        boolean taken = false;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
                && (event != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            if (event != XmlPullParser.START_TAG) continue;
            final boolean isCase = TAG_CASE.equals(parser.getName());
            if (!taken && (isCase ? matches(Xml.asAttributeSet(parser))
                    : TAG_DEFAULT.equals(parser.getName()))) {
                taken = true;
                parseChildren(parser);
            } else {
                skipToEnd(parser);
            }
        }
    }

    private boolean matches(AttributeSet attrs) {
        final TypedArray a = mResources.obtainAttributes(attrs, R.styleable.Keyboard_Case);
        final int modes = a.getInt(R.styleable.Keyboard_Case_mode, -1);
        final boolean matches = (modes == -1 || (modes & (1 << mId.mMode)) != 0)
                && matches(a, R.styleable.Keyboard_Case_hideEmojiMode, mId.mHideEmojiMode)
                && matches(a, R.styleable.Keyboard_Case_hasShortcutKey, mId.mHasShortcutKey)
                && (!a.hasValue(R.styleable.Keyboard_Case_f2KeyMode)
                        || a.getInt(R.styleable.Keyboard_Case_f2KeyMode, 0) == mId.mF2KeyMode);
        a.recycle();
        return matches;
    }

    /** A boolean attribute of a case matches when it is absent or equals the id's value. */
    private static boolean matches(TypedArray a, int index, boolean value) {
        return !a.hasValue(index) || a.getBoolean(index, false) == value;
    }

    private void addKey(AttributeSet attrs) {
        final TypedArray a = mResources.obtainAttributes(attrs, R.styleable.Keyboard_Key);
        final Key key = new Key();
        final float width = a.getFraction(R.styleable.Keyboard_Key_keyWidth, mOccupiedWidth,
                mOccupiedWidth, mOccupiedWidth / 10f);
        key.mX = Math.round(mX);
        key.mWidth = Math.round(mX + width) - key.mX;
        key.mY = Math.round(mRowTop);
        key.mHeight = Math.round(mRowBottom) - key.mY;
        mX += width;
        key.mCode = a.getInt(R.styleable.Keyboard_Key_code, 0);
        key.mLabel = a.getText(R.styleable.Keyboard_Key_keyLabel);
        key.mLabelShifted = a.getText(R.styleable.Keyboard_Key_keyLabelShifted);
        key.mHintLabel = a.getText(R.styleable.Keyboard_Key_keyHintLabel);
        key.mRepeatable = a.getBoolean(R.styleable.Keyboard_Key_isRepeatable, false);
        key.mBackgroundType = a.getInt(R.styleable.Keyboard_Key_backgroundType, 0);
        a.recycle();
        if (key.mCode == 0 && key.mLabel == null) {
            mGridKeys.add(key);
        } else if (key.mCode == 0
                && Character.codePointCount(key.mLabel, 0, key.mLabel.length()) == 1) {
            // A key with only a one-character label types that character.
            key.mCode = Character.codePointAt(key.mLabel, 0);
        }
        mKeys.add(key);
    }

    private static void skipToEnd(XmlPullParser parser) throws XmlPullParserException, IOException {
        final int depth = parser.getDepth();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT
                && (event != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            // skip
        }
    }

    /**
     * Shows the items from index first on the grid keys, one per key: an item of one character
     * types its code, a longer one its text. Keys past the end of the list stay empty.
     */
    public void fillGridKeys(List<String> items, int first) {
        for (int i = 0; i < mGridKeys.size(); i++) {
            final Key key = mGridKeys.get(i);
            final String item = first + i < items.size() ? items.get(first + i) : null;
            final boolean single = item != null && item.codePointCount(0, item.length()) == 1;
            key.mLabel = item;
            key.mOutputText = single ? null : item;
            key.mCode = item == null ? CODE_EMPTY_SLOT : single ? item.codePointAt(0) : 0;
            key.mEnabled = item != null;
        }
    }

    /** The key at (x, y), or the nearest key within the keyboard; null when outside. */
    public Key getKeyAt(int x, int y) {
        if (x < 0 || y < 0 || x >= mOccupiedWidth || y >= mOccupiedHeight) return null;
        Key nearest = null;
        long best = Long.MAX_VALUE;
        for (Key key : mKeys) {
            if (key.isInside(x, y)) return key;
            final long dx = Math.max(0, Math.max(key.mX - x, x - (key.mX + key.mWidth - 1)));
            final long dy = Math.max(0, Math.max(key.mY - y, y - (key.mY + key.mHeight - 1)));
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = key;
            }
        }
        return nearest;
    }

    public Key getKeyByCode(int code) {
        for (Key key : mKeys) {
            if (key.mCode == code) return key;
        }
        return null;
    }

    /** What Suggest gets for proximity: this keyboard, whose keys it can measure. */
    public Object getProximityInfo() {
        return this;
    }

    /** Whether a tap on this letter may stand for a neighbouring key (qwerty letters only). */
    public boolean hasProximityCharsCorrection(int code) {
        return mId != null && !mId.isMultitapKeyboard() && Character.isLetter(code)
                && getKeyByCode(code) != null;
    }
}
