package com.almero.inputmethod.skyime.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

/**
 * The keyboard settings screen: the IME's settings activity, also started by SkyIME for the
 * settings keys. It shows {@link SkySettingsFragment} alone, without headers. While it lives,
 * {@link #activity} holds it, so SkyIME can close it.
 */
public class SkySettingsActivity extends PreferenceActivity {
    /** The settings screen while it is open, else null. */
    public static Activity activity;

    /** Asks PreferenceActivity to show the settings fragment, unless the intent names one. */
    @Override
    public Intent getIntent() {
        final Intent intent = super.getIntent();
        if (!intent.hasExtra(EXTRA_SHOW_FRAGMENT)) {
            intent.putExtra(EXTRA_SHOW_FRAGMENT, SkySettingsFragment.class.getName());
            intent.putExtra(EXTRA_NO_HEADERS, true);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        // SkyIME locks the screen to portrait in vita mode, as the older screen does.
        if (intent.getBooleanExtra(SkySettings.INTENT_DATA_IS_VITA_MODE, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        activity = this;
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(intent.getBooleanExtra("show_home_as_up", true));
        }
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return SkySettingsFragment.class.getName().equals(fragmentName);
    }
}
