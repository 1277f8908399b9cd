package com.almero.inputmethod.skyime;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.almero.inputmethod.skyime.utils.LocaleUtils;

import java.util.List;
import java.util.Locale;

/**
 * The IME's input locale (Korean unless the current subtype names another) and the shortcut
 * input method (e.g. voice input) that the shortcut key switches to.
 */
public class SubtypeSwitcher {
    /** Subtype extra value of a shortcut IME that works only online. */
    private static final String REQUIRE_NETWORK_CONNECTIVITY = "requireNetworkConnectivity";
    private static final String SUBTYPE_MODE_VOICE = "voice";
    private static final SubtypeSwitcher sInstance = new SubtypeSwitcher();

    private InputMethodService mService;
    private InputMethodManager mImm;
    private Locale mInputLocale = Locale.KOREA;
    private InputMethodInfo mShortcutInfo;
    private InputMethodSubtype mShortcutSubtype;
    private boolean mIsNetworkConnected = true;

    private SubtypeSwitcher() {
    }

    public static SubtypeSwitcher getInstance() {
        return sInstance;
    }

    public static void init(InputMethodService service) {
        sInstance.mService = service;
        sInstance.mImm = (InputMethodManager) service.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        final ConnectivityManager cm = (ConnectivityManager) service.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        sInstance.mIsNetworkConnected = info != null && info.isConnected();
        sInstance.updateParametersOnStartInputView();
    }

    /**
     * Re-reads the input locale and the shortcut IME, which the user may have changed: the first
     * enabled input method with a voice subtype.
     */
    public void updateParametersOnStartInputView() {
        updateInputLocale();
        mShortcutInfo = null;
        mShortcutSubtype = null;
        for (InputMethodInfo imi : mImm.getEnabledInputMethodList()) {
            for (InputMethodSubtype subtype : mImm.getEnabledInputMethodSubtypeList(imi, true)) {
                if (SUBTYPE_MODE_VOICE.equals(subtype.getMode())) {
                    mShortcutInfo = imi;
                    mShortcutSubtype = subtype;
                    return;
                }
            }
        }
    }

    private void updateInputLocale() {
        final InputMethodSubtype subtype = mImm.getCurrentInputMethodSubtype();
        final String locale = (subtype != null) ? subtype.getLocale() : null;
        mInputLocale = TextUtils.isEmpty(locale) ? Locale.KOREA
                : LocaleUtils.constructLocaleFromString(locale);
    }

    public Locale getInputLocale() {
        return mInputLocale;
    }

    /** The input locale as "ko_KR". */
    public String getInputLocaleStr() {
        return mInputLocale.toString();
    }

    public void onConfigurationChanged(Configuration conf) {
        updateInputLocale();
    }

    public void onNetworkStateChanged(Intent intent) {
        mIsNetworkConnected = !intent.getBooleanExtra(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
    }

    /** A shortcut IME is set, and it is online or does not need the network. */
    public boolean isShortcutImeEnabled() {
        if (mShortcutInfo == null) return false;
        return mIsNetworkConnected
                || !mShortcutSubtype.containsExtraValueKey(REQUIRE_NETWORK_CONNECTIVITY);
    }

    public void switchToShortcutIME() {
        if (mShortcutInfo == null) return;
        final String imiId = mShortcutInfo.getId();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mService.switchInputMethod(imiId, mShortcutSubtype);
        } else {
            final IBinder token = mService.getWindow().getWindow().getAttributes().token;
            mImm.setInputMethodAndSubtype(token, imiId, mShortcutSubtype);
        }
    }
}
