/*
 * Tests EditorInfo.imeOptions bits and sends editor actions. The flag tests each mask a single
 * bit, and the perform methods pass the next or previous action to the given InputConnection.
 * imeOptionsName turns the options into a readable name.
 */
package com.almero.inputmethod.compat;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/** EditorInfo.imeOptions tests and editor actions. */
public class EditorInfoCompatUtils {
    public static boolean hasFlagNavigateNext(int imeOptions) {
        return (imeOptions & EditorInfo.IME_FLAG_NAVIGATE_NEXT) != 0;
    }

    public static boolean hasFlagNavigatePrevious(int imeOptions) {
        return (imeOptions & EditorInfo.IME_FLAG_NAVIGATE_PREVIOUS) != 0;
    }

    public static void performEditorActionNext(InputConnection ic) {
        ic.performEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    public static void performEditorActionPrevious(InputConnection ic) {
        ic.performEditorAction(EditorInfo.IME_ACTION_PREVIOUS);
    }

    /** The action's name, e.g. "actionGo", with "|flagNoEnterAction" when that flag is set. */
    public static String imeOptionsName(int imeOptions) {
        final String action;
        // Only the action bits are compared, so flags outside IME_MASK_ACTION do not change which
        // case is taken. For example, IME_ACTION_GO with IME_FLAG_NO_ENTER_ACTION picks actionGo,
        // and the suffix is added below.
        switch (imeOptions & EditorInfo.IME_MASK_ACTION) {
        case EditorInfo.IME_ACTION_UNSPECIFIED: action = "actionUnspecified"; break;
        case EditorInfo.IME_ACTION_NONE: action = "actionNone"; break;
        case EditorInfo.IME_ACTION_GO: action = "actionGo"; break;
        case EditorInfo.IME_ACTION_SEARCH: action = "actionSearch"; break;
        case EditorInfo.IME_ACTION_SEND: action = "actionSend"; break;
        case EditorInfo.IME_ACTION_NEXT: action = "actionNext"; break;
        case EditorInfo.IME_ACTION_DONE: action = "actionDone"; break;
        case EditorInfo.IME_ACTION_PREVIOUS: action = "actionPrevious"; break;
        // An action value with no named case keeps its number, e.g. actionUnknown(9).
        default: action = "actionUnknown(" + (imeOptions & EditorInfo.IME_MASK_ACTION) + ")";
        }
        return ((imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0)
                ? action + "|flagNoEnterAction" : action;
    }
}
