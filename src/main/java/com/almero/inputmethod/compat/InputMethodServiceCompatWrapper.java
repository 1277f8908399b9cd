package com.almero.inputmethod.compat;

import android.app.AlertDialog;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;

/**
 * The input method service the IME builds on. It remembers the running instance, so that an option
 * dialog shown through any instance (even one made with {@code new}) opens over the running IME's
 * window.
 */
public class InputMethodServiceCompatWrapper extends InputMethodService {
    private static InputMethodServiceCompatWrapper sRunning;

    public InputMethodServiceCompatWrapper() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = this;
    }

    @Override
    public void onDestroy() {
        if (sRunning == this) sRunning = null;
        super.onDestroy();
    }

    /** Shows the dialog attached to the running IME's window, as a dialog of an IME must be. */
    public void showOptionDialogInternal(AlertDialog dialog) {
        final InputMethodServiceCompatWrapper ime = sRunning != null ? sRunning : this;
        final IBinder token = ime.getWindow() == null ? null
                : ime.getWindow().getWindow().getDecorView().getWindowToken();
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = token;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
    }
}
