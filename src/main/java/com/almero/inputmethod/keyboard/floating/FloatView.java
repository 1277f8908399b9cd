package com.almero.inputmethod.keyboard.floating;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.almero.inputmethod.keyboard.Key;
import com.almero.inputmethod.keyboard.Keyboard;
import com.almero.inputmethod.keyboard.KeyboardId;
import com.almero.inputmethod.keyboard.KeyboardSwitcher;
import com.almero.inputmethod.keyboard.KeyboardView;
import com.almero.inputmethod.keyboard.LatinKeyboardView;
import com.almero.inputmethod.skyime.InputView;
import com.almero.inputmethod.skyime.R;
import com.almero.inputmethod.skyime.SkyIME;
import com.almero.inputmethod.skyime.settings.SkySettings;
import com.almero.inputmethod.skyime.utils.StringUtils;
import com.almero.inputmethod.style.KeyDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The floating keyboard panel that {@link FloatController} drives: keyboards in PopupWindows over
 * the IME's window, typing into SkyIME as the docked keyboard does.
 * <ul>
 * <li>type 0: docked, no panel;</li>
 * <li>type 1: floating, one popup (R.layout.float_input_view) with page 0's keyboard and a move
 * handle that drags it;</li>
 * <li>type 2: split, two popups (R.layout.float_input_view_left) at the bottom corners, page 1's
 * keyboard on the left and page 2's on the right.</li>
 * </ul>
 * While docked, {@link #getType()} is the type that floating comes back with.
 */
public class FloatView {
    public static final int TYPE_DOCKED = 0;
    public static final int TYPE_FLOATING = 1;
    public static final int TYPE_SPLIT = 2;
    private static final int[][] PAGES = { {}, {0}, {1, 2} };

    private final SkyIME mSkyIme;
    /** The docked input view: the popups show over its window. */
    private View mParent;
    /** Per page (0 floating, 1 split left, 2 split right). */
    private final InputView[] mInputViews = new InputView[3];
    private final LatinKeyboardView[] mKeyboardViews = new LatinKeyboardView[3];
    private final PopupWindow[] mPopups = new PopupWindow[3];
    private final Keyboard[] mKeyboards = new Keyboard[3];

    private int mType = TYPE_DOCKED;
    private int mPrevType = TYPE_FLOATING;
    private boolean mShifted;
    private boolean mShiftLocked;

    /** The floating popup's place: left edge and distance of its bottom from the screen's bottom; x < 0 for the default place. */
    private float mX = -1;
    private float mY;
    private boolean mMoving;
    private float mTouchX;
    private float mTouchY;

    public FloatView(SkyIME skyIme) {
        mSkyIme = skyIme;
    }

    /** Builds the three pages' views, typing into skyIme, to show over inputView's window. */
    public void init(SkyIME skyIme, Context context, SharedPreferences prefs, View inputView) {
        mParent = inputView;
        final LayoutInflater inflater = LayoutInflater.from(context);
        for (int page = 0; page < 3; page++) {
            final InputView root = (InputView) inflater.inflate(
                    page == 0 ? R.layout.float_input_view : R.layout.float_input_view_left, null);
            mInputViews[page] = root;
            mKeyboardViews[page] = (LatinKeyboardView) root.findViewById(R.id.keyboard_view);
            mKeyboardViews[page].setKeyboardActionListener(skyIme);
            mPopups[page] = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopups[page].setClippingEnabled(false);
        }
        mKeyboardViews[1].setRightHalf(mKeyboardViews[2]);
        mInputViews[0].findViewById(R.id.float_move_button).setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return onMoveTouch(event);
                    }
                });
    }

    /** The keyboards of the pages: floating (page 0), split left (1) and split right (2). */
    public void setKeyboard(int type, Keyboard floatKeyboard, Keyboard leftKeyboard, Keyboard rightKeyboard) {
        mKeyboards[0] = floatKeyboard;
        mKeyboards[1] = leftKeyboard;
        mKeyboards[2] = rightKeyboard;
        for (int page = 0; page < 3; page++) {
            mKeyboardViews[page].setKeyboard(mKeyboards[page]);
            KeyDrawable.getInstance().setKeyboardBackground(mSkyIme, mKeyboardViews[page], true, page, false);
        }
    }

    public int getType() {
        return mType != TYPE_DOCKED ? mType : mPrevType;
    }

    public void setType(int type) {
        mType = type;
    }

    /** Keeps the type shown now as the one floating comes back with. */
    public void backupType() {
        if (mType != TYPE_DOCKED) mPrevType = mType;
    }

    /** Sets the type floating comes back with (the one landscape had). */
    public void setLandscapePrevType(int type) {
        mPrevType = type;
    }

    /** Shows the popups of the type and hides the others. */
    public void startFloatPanel(int type) {
        if (mParent == null || mParent.getWindowToken() == null) return;
        for (int page = 0; page < 3; page++) {
            if (!isPageOf(type, page)) mPopups[page].dismiss();
        }
        for (int page : PAGES[type]) showPage(page);
    }

    public void stopFloatPanel() {
        mMoving = false;
        for (int page = 0; page < 3; page++) {
            if (mPopups[page] == null) continue;
            mPopups[page].dismiss();
            mKeyboardViews[page].closing();
        }
    }

    /** Places the showing popups again, at the widths of their keyboards now. */
    public void updateFloatingPopup() {
        for (int page : PAGES[mType]) {
            if (mPopups[page].isShowing()) showPage(page);
        }
    }

    private static boolean isPageOf(int type, int page) {
        for (int p : PAGES[type]) if (p == page) return true;
        return false;
    }

    /** Shows or moves a page's popup: as wide as its keyboard (the width FloatController sized it for). */
    private void showPage(int page) {
        final PopupWindow popup = mPopups[page];
        final LatinKeyboardView view = mKeyboardViews[page];
        final int width = mKeyboards[page] == null ? ViewGroup.LayoutParams.WRAP_CONTENT
                : mKeyboards[page].mOccupiedWidth + view.getPaddingLeft() + view.getPaddingRight();
        popup.setWidth(width);
        int x = 0, y = 0;
        int gravity = Gravity.BOTTOM | (page == 2 ? Gravity.RIGHT : Gravity.LEFT);
        if (page == 0) {
            if (mX < 0) mX = (mParent.getResources().getDisplayMetrics().widthPixels - width) / 2f;
            clampPosition();
            x = (int) mX;
            y = (int) mY;
        }
        if (popup.isShowing()) {
            popup.update(x, y, width, -1);
        } else {
            popup.showAtLocation(mParent, gravity, x, y);
        }
    }

    /** Keeps the floating popup on the screen. */
    private void clampPosition() {
        final DisplayMetrics dm = mParent.getResources().getDisplayMetrics();
        mX = Math.max(0, Math.min(mX, dm.widthPixels - mPopups[0].getWidth()));
        mY = Math.max(0, Math.min(mY, dm.heightPixels - mInputViews[0].getHeight()));
    }

    /** The move handle: while it is held (move mode) the floating popup follows the finger. */
    private boolean onMoveTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mMoving = true;
            mTouchX = event.getRawX();
            mTouchY = event.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mMoving || !mPopups[0].isShowing()) break;
            mX += event.getRawX() - mTouchX;
            mY -= event.getRawY() - mTouchY;
            mTouchX = event.getRawX();
            mTouchY = event.getRawY();
            clampPosition();
            showPage(0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mMoving = false;
            break;
        }
        return true;
    }

    public boolean isFloatingMoveMode() {
        return mMoving;
    }

    public void setFloatViewMoving(boolean moving) {
        mMoving = moving;
    }

    public float getMoveLastPositionX() {
        return mX;
    }

    public float getMoveLastPositionY() {
        return mY;
    }

    /** Puts the floating popup back at its default place: centred at the bottom. */
    public void initFloatingPositionForVITA() {
        mX = -1;
        mY = 0;
        if (mPopups[0] != null && mPopups[0].isShowing()) showPage(0);
    }

    public void dimKeyboard(boolean dim) {
        for (LatinKeyboardView view : mKeyboardViews) {
            if (view != null) view.dimEntireKeyboard(dim, null);
        }
    }

    /** The view of type 1, or of type 2's left half. */
    public InputView getCurrentInputView() {
        final int[] pages = PAGES[getType()];
        return pages.length == 0 ? null : mInputViews[pages[0]];
    }

    public PopupWindow getCurrentPopupWindow() {
        final int[] pages = PAGES[getType()];
        return pages.length == 0 ? null : mPopups[pages[0]];
    }

    /** The keyboard view of type 1, or of type 2's left half; null for type 0. */
    public LatinKeyboardView getKeyboardView(int type) {
        return type == TYPE_FLOATING ? mKeyboardViews[0] : type == TYPE_SPLIT ? mKeyboardViews[1] : null;
    }

    // Shift state, shown on all pages.

    public void setManualTemporaryUpperCase(boolean shifted) {
        mShifted = shifted;
        updateShiftState();
    }

    public void setAutomaticTemporaryUpperCase() {
        mShifted = true;
        updateShiftState();
    }

    public void setManualEnglishShifteMode() {
        mShifted = true;
        updateShiftState();
    }

    public void setShiftLocked(boolean locked) {
        mShiftLocked = locked;
        mShifted = locked;
        updateShiftState();
    }

    public void updateShiftState() {
        for (int page = 0; page < 3; page++) {
            if (mKeyboards[page] == null) continue;
            mKeyboards[page].mShifted = mShifted;
            mKeyboards[page].mShiftLocked = mShiftLocked;
            mKeyboardViews[page].invalidateAllKeys();
        }
    }

    // The symbol, emoticon and emoji pages: the items of a page run through the grid keys of the
    // type's keyboards, the left half first.

    public void updateSymbolEmoticonKeys(int type, ArrayList<String> items, int pageNum, int numPerPage,
            boolean isPortrait) {
        showItems(type, items, pageNum * numPerPage, numPerPage, KeyboardId.EMOJI_MODE_NONE);
    }

    public void updateEmojiKeys(int type, int emojiMode, String[] items, int pageNum, int numPerPage) {
        showItems(type, Arrays.asList(items), pageNum * numPerPage, numPerPage, emojiMode);
    }

    /** The recent emoji ("emoji_recent_keys", most recent first), on the page KeyboardSwitcher is at. */
    public void loadRecentKeys(int type, SharedPreferences prefs) {
        final List<String> items = new ArrayList<String>();
        for (Object key : StringUtils.jsonStrToList(SkySettings.readEmojiRecentKeys(prefs))) {
            items.add(key instanceof Integer ? new String(Character.toChars((Integer) key)) : key.toString());
        }
        final KeyboardSwitcher switcher = KeyboardSwitcher.getInstance();
        showItems(type, items, switcher.getPageNum() * switcher.getNumPerPage(), switcher.getNumPerPage(),
                KeyboardId.EMOJI_MODE_RECETNS);
    }

    /** Items first..first+count on the grid keys; on the emoji keyboard the tab of the category (-101..-107) is marked. */
    private void showItems(int type, List<String> items, int first, int count, int emojiMode) {
        final List<String> page = items.subList(0, Math.max(0, Math.min(items.size(), first + count)));
        final int selectedTab = emojiMode == KeyboardId.EMOJI_MODE_RECETNS ? -107 : -100 - emojiMode;
        for (int p : PAGES[type]) {
            final Keyboard keyboard = mKeyboards[p];
            if (keyboard == null) continue;
            keyboard.fillGridKeys(page, first);
            first += keyboard.mGridKeys.size();
            if (emojiMode != KeyboardId.EMOJI_MODE_NONE) {
                for (Key key : keyboard.mKeys) {
                    if (key.mCode <= -101 && key.mCode >= -107) {
                        key.mBackgroundType = key.mCode == selectedTab ? KeyboardView.BACKGROUND_EMOJI_TAB_SELECTED
                                : KeyboardView.BACKGROUND_EMOJI_TAB;
                    }
                }
            }
            mKeyboardViews[p].invalidateAllKeys();
        }
    }
}
