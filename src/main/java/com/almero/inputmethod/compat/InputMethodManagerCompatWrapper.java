/*
 * Wraps the system InputMethodManager behind one shared instance. init looks up the service from a
 * Context, and each method then passes its call straight through to that manager, so init must run
 * before any of them.
 */
package com.almero.inputmethod.compat;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;

/** The system InputMethodManager, set up once by the IME (init) and shared (getInstance). */
public class InputMethodManagerCompatWrapper {
    private static final InputMethodManagerCompatWrapper sInstance =
            new InputMethodManagerCompatWrapper();

    private InputMethodManager mImm;

    private InputMethodManagerCompatWrapper() {
    }

    public static InputMethodManagerCompatWrapper getInstance() {
        return sInstance;
    }

    /**
     * Every caller shares sInstance, so a later init replaces the manager for all of them.
     */
    public static void init(Context context) {
        sInstance.mImm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    public List<InputMethodInfo> getInputMethodList() {
        return mImm.getInputMethodList();
    }

    public List<InputMethodInfo> getEnabledInputMethodList() {
        return mImm.getEnabledInputMethodList();
    }

    public List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo imi,
            boolean allowsImplicitlySelectedSubtypes) {
        // allowsImplicitlySelectedSubtypes is passed on unchanged to the framework call.
        return mImm.getEnabledInputMethodSubtypeList(imi, allowsImplicitlySelectedSubtypes);
    }

    public void showInputMethodPicker() {
        mImm.showInputMethodPicker();
    }
}
