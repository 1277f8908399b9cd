package com.almero.inputmethod.keyboard;

import java.util.ArrayList;
import java.util.List;

// STUB (contract): the fields and methods below are what the keyboard view and the switcher use;
// the keyboard-core owner fills it in (parsing R.xml.kbd_* through R.styleable.Keyboard*).
public class Keyboard {
    public KeyboardId mId;
    public int mOccupiedWidth;
    public int mOccupiedHeight;
    public final List<Key> mKeys = new ArrayList<Key>();
    /** Shift state shown on the keys: labels are drawn shifted while true. */
    public boolean mShifted;
    public boolean mShiftLocked;

    public List<Key> getKeys() { return mKeys; }
    /** The key at (x, y), or the nearest key within the keyboard; null when outside. */
    public Key getKeyAt(int x, int y) { return null; }
    public Key getKeyByCode(int code) { return null; }
    public Object getProximityInfo() { return null; }
    public boolean hasProximityCharsCorrection(int code) { return false; }
}
