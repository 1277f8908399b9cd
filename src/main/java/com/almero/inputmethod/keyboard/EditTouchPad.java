package com.almero.inputmethod.keyboard;

import android.content.res.Resources;

import com.almero.inputmethod.skyime.Edit;

/**
 * The touch pad of the edit mode's overlay (Edit.showOverlayPopup): dragging on it moves the
 * cursor one character for each {@link #STEP_X_DP} dragged sideways and one line for each
 * {@link #STEP_Y_DP} dragged up or down. The moves are Edit's arrow keys, sent to the IME's
 * InputConnection; in Edit's selection mode they go with shift held, so the selection grows.
 */
public class EditTouchPad {
    static final float STEP_X_DP = 12f;
    static final float STEP_Y_DP = 24f;
    /** Moves further apart than this belong to different drags: what is left of a step is dropped. */
    private static final long DRAG_GAP_MS = 500;

    private static final EditTouchPad sInstance = new EditTouchPad();

    /** The part of a step dragged but not yet moved, in steps. */
    private float mRestX;
    private float mRestY;
    private long mLastEventTime;

    public static EditTouchPad getInstance() {
        return sInstance;
    }

    /**
     * One move of a drag on the overlay, from (orgX, orgY) to (x, y) in pixels; the first
     * argument is not used.
     */
    public void moveCursor(Object unused, long eventTime, int x, int y, int orgX, int orgY) {
        if (eventTime - mLastEventTime > DRAG_GAP_MS) mRestX = mRestY = 0;
        mLastEventTime = eventTime;
        final float density = Resources.getSystem().getDisplayMetrics().density;
        mRestX += (x - orgX) / (STEP_X_DP * density);
        mRestY += (y - orgY) / (STEP_Y_DP * density);
        final Edit edit = Edit.getInstance();
        for (; mRestX >= 1; mRestX--) edit.onRightArrow();
        for (; mRestX <= -1; mRestX++) edit.onLeftArrow();
        for (; mRestY >= 1; mRestY--) edit.onDownArrow();
        for (; mRestY <= -1; mRestY++) edit.onUpArrow();
    }
}
