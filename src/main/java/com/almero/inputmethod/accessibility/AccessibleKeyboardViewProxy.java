/*
 * Keeps the system accessibility manager in one shared instance, so that hiding the keyboard can
 * cut off any feedback still being spoken. AccessibilityUtils.init calls init, which must run
 * before onHideWindow.
 */
package com.almero.inputmethod.accessibility;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/** Accessibility feedback of the keyboard view. */
public class AccessibleKeyboardViewProxy {
    private static final AccessibleKeyboardViewProxy sInstance = new AccessibleKeyboardViewProxy();

    private AccessibilityManager mAccessibilityManager;

    private AccessibleKeyboardViewProxy() {
    }

    public static AccessibleKeyboardViewProxy getInstance() {
        return sInstance;
    }

    static void init(Context context) {
        sInstance.mAccessibilityManager = (AccessibilityManager) context.getSystemService(
                Context.ACCESSIBILITY_SERVICE);
    }

    /** The keyboard is gone: stop speaking its keys. */
    public void onHideWindow() {
        // An interrupt is sent only while accessibility is enabled, and it relies on the manager
        // that init set.
        if (mAccessibilityManager.isEnabled()) mAccessibilityManager.interrupt();
    }
}
