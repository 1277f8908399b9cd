/*
 * Builds the keyboard settings screen from the prefs XML and prunes it: some entries are removed
 * and the bigram switches are disabled. It wires click listeners that open the theme,
 * keyboard-type, height, keypress and custom-popup screens by class name in the app's own package.
 * While the fragment is created, it listens to SharedPreferences and reacts to every change: it
 * requests a backup, and for the Korean keyboard type it pushes the type's index to the content
 * provider. The summary helpers share mEntryValues with findIndexOfListView. Each helper must
 * assign that array before it looks up an index, because the lookup reads whatever array was
 * assigned last.
 */
package com.almero.inputmethod.skyime.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.backup.BackupManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;

import com.almero.inputmethod.skyime.CustomPopupSettingActivity;
import com.almero.inputmethod.skyime.R;
import com.almero.inputmethod.skyime.SubtypeSwitcher;
import com.almero.inputmethod.skyime.size.KeyboardHeightControlPreference;
import com.almero.inputmethod.style.StyleSettingActivity;

public final class SkySettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener
{
    private static final String TAG = SkySettingsFragment.class.getSimpleName();

    private AlertDialog mDialog;
    private boolean mOkClicked = false;

    private Preference mThemeTypePreference;
    private Preference mShowKorKeyboardTypePreference;
    private Preference mShowEngKeyboardTypePreference;

    private PreferenceScreen mKeypress_settings;

    private Preference mShowKeyboardHeightControlPreference;

    private Preference mHelpGesture;
    private Preference mHelpHwrGesture;

    private SwitchPreference mNumberPreference;
    private SwitchPreference mVibratePreference;
    /**
     * Lookup table shared by the summary helpers and onSharedPreferenceChanged. Each caller
     * reassigns it just before calling findIndexOfListView, so its contents depend on which update
     * ran last.
     */
    String[] mEntryValues;
    private ListPreference mAutoCorrectionThresholdPreference;
    private SwitchPreference mAutoCorrectionOnOffPreference;
    private SwitchPreference mBigramPrediction;
    private SwitchPreference mBigramSuggestion;
    private SwitchPreference mShowSuggestionWordsPreference;
    private Preference mCustomPopup;
    private TextView mKeypressVibrationDurationSettingsTextView;
    private AudioManager mAudioManager;
    private TextView mKeypressSoundVolumeSettingsTextView;

    /**
     * Runs once from onCreate after both bigram switches are looked up, and again on every
     * preference change. It needs mBigramSuggestion to be assigned first, while mBigramPrediction
     * may be null. Removing a switch from its group later does not clear these fields, so the
     * calls still reach the removed objects.
     */
    private void ensureConsistencyOfAutoCorrectionSettings() {

        // The bigram options are always shown disabled.
        mBigramSuggestion.setEnabled(false);
        if (mBigramPrediction != null)
            mBigramPrediction.setEnabled(false);

    }

    /**
     * Here this is a PreferenceFragment and not an Activity, so the method returns getActivity().
     * That value is null while the fragment is not attached to an activity.
     */
    public Activity getActivityInternal()
    {
        final Object environment = this;
        return environment instanceof Activity ? (Activity) environment : environment instanceof Fragment ? ((Fragment) environment)
                .getActivity() : null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        final Resources res = getResources();
        // The host activity. Every click listener below captures it to build intents for classes
        // in the same package.
        final Context context = getActivityInternal();
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Must run before any findPreference call, or every lookup below returns null and its
        // setup block is skipped.
        addPreferencesFromResource(R.xml.prefs);

        //Theme Type
        mThemeTypePreference = findPreference(SkySettings.PREF_KEYBOARD_THEME_TYPE);
        if (mThemeTypePreference != null) {
            // Returning true marks the click as handled, so the preference takes no default action
            // of its own.
            mThemeTypePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    final Intent intent = new Intent();
                    intent.setClassName(context.getPackageName(), StyleSettingActivity.class.getName());
                    startActivityForResult(intent, 0);
                    return true;
                }
            });
        }

        //Hangul Keyboard
        mShowKorKeyboardTypePreference = findPreference(SkySettings.PREF_KOR_KEYBOARD_TYPE);
        if (mShowKorKeyboardTypePreference != null) {
            mShowKorKeyboardTypePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    final Intent intent = new Intent();
                    intent.setClassName(context.getPackageName(), KorKeyboardTypePreference.class.getName());
                    // CLEAR_TOP reuses an existing instance of this screen in the task and drops
                    // the screens above it, so repeated taps do not stack copies.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                }
            });
        }

        //English Keyboard
        mShowEngKeyboardTypePreference = findPreference(SkySettings.PREF_ENG_KEYBOARD_TYPE);
        if (mShowEngKeyboardTypePreference != null) {
            mShowEngKeyboardTypePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    final Intent intent = new Intent();
                    intent.setClassName(context.getPackageName(), EngKeyboardTypePreference.class.getName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return true;
                }
            });
        }

        final ContentResolver resolver = context.getContentResolver();
        Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD);

        // Keyboard Height Control
        mShowKeyboardHeightControlPreference = findPreference(SkySettings.PREF_KEYBOARD_HEIGHT_CONTROL);
        if (mShowKeyboardHeightControlPreference != null) {
            mShowKeyboardHeightControlPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    final Intent intent = new Intent();
                    intent.setClassName(context.getPackageName(), KeyboardHeightControlPreference.class.getName());
                    startActivityForResult(intent, 0);
                    return true;
                }
            });
        }

        //// ==================================Keypress================================= ////

        mKeypress_settings = (PreferenceScreen) findPreference(SkySettings.PREF_KEYPRESS_SETTINGS_KEY);
        if (mKeypress_settings != null) {
            mKeypress_settings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    final Intent intent = new Intent();
                    intent.setClassName(context.getPackageName(), PreferencesSettingsFragment.class.getName());
                    startActivityForResult(intent, 0);
                    return true;
                }
            });
        }

        final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // Paired with the unregister call in onDestroy. Without it, onSharedPreferenceChanged
        // would never run, and no backup request or provider update would happen.
        prefs.registerOnSharedPreferenceChangeListener(this);

        mAutoCorrectionThresholdPreference = (ListPreference) findPreference(SkySettings.PREF_AUTO_CORRECTION_THRESHOLD);

        mAutoCorrectionOnOffPreference = (SwitchPreference) findPreference(SkySettings.PREF_AUTO_CORRECTION_ON_OFF);

        mShowSuggestionWordsPreference = (SwitchPreference) findPreference(SkySettings.PREF_SHOW_SUGGESTION_WORDS);

        mBigramSuggestion = (SwitchPreference) findPreference(SkySettings.PREF_BIGRAM_SUGGESTIONS);
        mBigramPrediction = (SwitchPreference) findPreference(SkySettings.PREF_BIGRAM_PREDICTIONS);
        // Placed after both lookups, because the method dereferences mBigramSuggestion.
        ensureConsistencyOfAutoCorrectionSettings();

        final PreferenceGroup ime_settings_kb =
                (PreferenceGroup) findPreference(SkySettings.PREF_KEYBOARD_SETTINGS_KEY);
        final PreferenceGroup general_settings =
                (PreferenceGroup) findPreference(SkySettings.PREF_GENERAL_SETTINGS_KEY);
        final PreferenceGroup correction_settings = (PreferenceGroup) findPreference(SkySettings.PREF_CORRECTION_SETTINGS_KEY);
        final PreferenceGroup misc_settings = (PreferenceGroup) findPreference(SkySettings.PREF_MISC_SETTINGS_KEY);
        final PreferenceGroup advanced_settings = (PreferenceGroup) findPreference(SkySettings.PREF_ADVANCE_SETTINGS_KEY);
        // The threshold list and the bigram prediction switch are hidden here. The threshold value
        // is still kept current by the auto-correction switch listener below.
        if (correction_settings != null) {
            correction_settings.removePreference(mAutoCorrectionThresholdPreference);
            correction_settings.removePreference(mBigramPrediction);
        }

        mCustomPopup = findPreference(SkySettings.PREF_CUSTOM_POPUP_ACTIVITY);
        if (mCustomPopup != null) {
            mCustomPopup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    final Intent intent = new Intent();
                    intent.setClassName(context.getPackageName(), CustomPopupSettingActivity.class.getName());
                    startActivityForResult(intent, 0);
                    return true;

                }
            });
        }

        final boolean showPopupOption = res.getBoolean(R.bool.config_enable_show_popup_on_keypress_option);

        final boolean showBigramSuggestionsOption = res.getBoolean(R.bool.config_enable_bigram_suggestions_option);
        // The suggestion switch is removed only when the config flag is false and the advanced
        // group exists. If it stays, it still shows disabled.
        if (!showBigramSuggestionsOption) {
            // Remove bigram suggestion preference
            if (advanced_settings != null) {
                advanced_settings.removePreference(mBigramSuggestion);

            }
        }

        boolean showUsabilityStudyModeOption = res.getBoolean(R.bool.config_enable_usability_study_mode_option);
        final Preference usabilityStudyModePref = findPreference(SkySettings.PREF_USABILITY_STUDY_MODE);
        if (usabilityStudyModePref != null && misc_settings != null) {
            misc_settings.removePreference(usabilityStudyModePref);
        }

        // Map the auto correction switch onto the threshold preference
        if (mAutoCorrectionOnOffPreference != null) {
            // Preference runs the switch's own toggle before this listener, so isChecked() already
            // reports the new state. For example, turning the switch on stores the very-aggressive
            // threshold string.
            mAutoCorrectionOnOffPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    final SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
                    final SharedPreferences.Editor editor = prefs.edit();
                    if (mAutoCorrectionOnOffPreference.isChecked()) {
                        final String AutoCorrectionOn = getResources().getString(R.string.auto_correction_threshold_mode_index_very_aggeressive);

                        editor.putString(SkySettings.PREF_AUTO_CORRECTION_THRESHOLD,
                                AutoCorrectionOn);
                        // commit() writes synchronously and notifies registered listeners. The
                        // threshold change therefore also passes through onSharedPreferenceChanged
                        // and triggers a backup request.
                        editor.commit();
                    } else {
                        final String AutoCorrectionOff = getResources().getString(R.string.auto_correction_threshold_mode_index_off);

                        editor.putString(SkySettings.PREF_AUTO_CORRECTION_THRESHOLD,
                                AutoCorrectionOff);
                        editor.commit();
                    }
                    return true;

                }
            });
        }

        // The advanced group sits inside misc. It is detached only after the bigram suggestion was
        // pruned from it above, and then misc itself is removed from the top-level group, so
        // neither group is shown.
        if (misc_settings != null && advanced_settings != null) {
            misc_settings.removePreference(advanced_settings);
        }

        final PreferenceGroup skyime_settings = (PreferenceGroup) findPreference("skyime_settings");
        if (skyime_settings != null && misc_settings != null) {
            skyime_settings.removePreference(misc_settings);
        }

        // Uses the same literal keys as SkySettings.PREF_VIBRATE_ON and PREF_NUMBER_KEYS_ON_TOP.
        mVibratePreference = (SwitchPreference) findPreference("vibrate_on");

        mNumberPreference = (SwitchPreference) findPreference("add_number_keys_on_top");
    }

    @Override
    public void onResume() {
        super.onResume();

        SubtypeSwitcher.getInstance().isShortcutImeEnabled();

        // The keyboard-type and theme screens are separate activities. Their choices are stored
        // while this fragment is paused, so the summaries are refreshed each time it returns to
        // the foreground.
        updateShowKorKeyboardTypeSummary();
        updateShowEngKeyboardTypeSummary();
        updateKeyboardThemeTypeSummary();

    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }



    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {

        final Activity activity = getActivityInternal();

        // Changes can arrive while the fragment is detached. In that case they are logged and
        // ignored, with no backup request and no provider update.
        if (activity == null) {
            Log.w(TAG, "onSharedPreferenceChanged called before activity starts.");
            return;
        }

        final BackupManager backupManager = new BackupManager(activity);
        backupManager.dataChanged();

        ensureConsistencyOfAutoCorrectionSettings();

        if (key.equals(SkySettings.PREF_KOR_KEYBOARD_TYPE))
        {
            final ContentResolver cr= getActivity().getContentResolver();
            final ContentValues cv = new ContentValues();

            final SharedPreferences sp = getPreferenceManager().getSharedPreferences();
            // The default is the configured integer formatted as a string. If nothing is stored
            // and the config value is 1, the lookup uses "1".
            final String korKeyboardTypeIndex = sp.getString(SkySettings.PREF_KOR_KEYBOARD_TYPE,
                    Integer.toString(getResources().getInteger(
                            R.integer.config_kor_keyboard_type)));

            // Look the value up in the Korean keyboard type values
            mEntryValues = getResources().getStringArray(R.array.kor_keyboard_types_values);
            // The provider receives the position of the stored value within the values array, or
            // -1 if the value is absent. For example, with values {"a","b"} and a stored "b", it
            // receives 1.
            cv.put(SkySettings.CP_KEY_VALUE, findIndexOfListView(korKeyboardTypeIndex));
            try {
                // The update goes to CP_SKYIME_URI + "/KeyboardTypeKor". If the provider rejects
                // the URI, the exception is printed and the summary still refreshes below.
                cr.update(Uri.parse(SkySettings.CP_SKYIME_URI + "/"
                        + SkySettings.CP_KEYBOARD_TYPE_KOR), cv, null, null);
            } catch (final IllegalArgumentException e) {
                e.printStackTrace();
            }

            updateShowKorKeyboardTypeSummary();
        }
        else if (key.equals(SkySettings.PREF_ENG_KEYBOARD_TYPE)) {
            updateShowEngKeyboardTypeSummary();
        }
        else if (key.equals(SkySettings.PREF_KEYBOARD_THEME_TYPE)) {
            updateKeyboardThemeTypeSummary();
        }
    }

    /**
     * Keeps the values array and the names array parallel, so position i in the values matches
     * name i. The position found for the stored value picks the summary text.
     */
    private void updateShowKorKeyboardTypeSummary() {
        final Context context = getActivity();

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        mEntryValues =getResources().getStringArray(R.array.kor_keyboard_types_values);
        final String korKeyboardTypeIndex = sp.getString(SkySettings.PREF_KOR_KEYBOARD_TYPE,
                Integer.toString(getResources().getInteger(
                        R.integer.config_kor_keyboard_type)));
        final String[] currentArray = getResources().getStringArray(R.array.kor_keyboard_types);

        mShowKorKeyboardTypePreference.setSummary(currentArray[findIndexOfListView(korKeyboardTypeIndex)]);
    }

    private void updateKeyboardThemeTypeSummary() {
        final Context context = getActivity();

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // This assignment only replaces the shared table. The theme summary skips the lookup and
        // uses the stored string directly as an index.
        mEntryValues =getResources().getStringArray(R.array.theme_types_values);
        final String themeIndex = sp.getString(SkySettings.PREF_KEYBOARD_THEME_TYPE,
                Integer.toString(getResources().getInteger(
                        R.integer.config_default_keyboard_theme_id)));
        final String[] currentArray = getResources().getStringArray(R.array.theme_type_entries);
        // Parses the stored decimal string as the position in the entries array, so "0" shows the
        // first theme name.
        mThemeTypePreference.setSummary(currentArray[Integer.parseInt(themeIndex)]);
    }

    // Returns the last index of findString in mEntryValues, or -1.
    public int findIndexOfListView(final String findString) {
        int search;

        if((findString == null) || (this.mEntryValues == null)) {
            return -1;
        }

        for(search = this.mEntryValues.length-1;search >= 0 ;search--) {
            if (this.mEntryValues[search].equals(findString)) {
                return search;
            }
        }

        return -1;
    }

    private void updateShowEngKeyboardTypeSummary() {
        final Context context = getActivity();

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final String engKeyboardTypeIndex = sp.getString(SkySettings.PREF_ENG_KEYBOARD_TYPE,
                Integer.toString(getResources().getInteger(
                        R.integer.config_eng_keyboard_type)));
        // Assigned after the stored value is read but before findIndexOfListView. Only that second
        // order matters, since the lookup reads mEntryValues.
        mEntryValues =getResources().getStringArray(R.array.eng_keyboard_types_values);
        final String[] currentArray = getResources().getStringArray(R.array.eng_keyboard_types);
        mShowEngKeyboardTypePreference.setSummary(currentArray[findIndexOfListView(engKeyboardTypeIndex)]);

    }

    @Override
    public boolean onPreferenceChange(final Preference pref, final Object objValue) {
        return true;
    }
}
