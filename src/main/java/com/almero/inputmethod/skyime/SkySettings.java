/*
 * Builds and runs the keyboard's settings screen from the prefs_for_hwr preference resource.
 * onCreate inflates the hierarchy, binds preferences to fields, hooks click listeners that start
 * sub-screens, and removes several entries and groups from view. onResume rewrites summaries from
 * stored values, and the shared-preference listener registered in onCreate does the same as keys
 * change; it also requests a backup and pushes the Korean keyboard type to a content provider. The
 * sound type choice is mirrored into a system setting in both directions. The summary helpers
 * share mEntryValues: each one must fill it before calling findIndexOfListView.
 */
package com.almero.inputmethod.skyime;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.backup.BackupManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.almero.inputmethod.compat.InputTypeCompatUtils;
import com.almero.inputmethod.keyboard.internal.KeySpecParser;
import com.almero.inputmethod.skyime.settings.EngKeyboardTypePreference;
import com.almero.inputmethod.skyime.settings.KorKeyboardTypePreference;
import com.almero.inputmethod.skyime.settings.SKYSoundListPreference;
import com.almero.inputmethod.skyime.settings.SkySettingsValues;
import com.almero.inputmethod.style.StyleSettingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SkySettings extends PreferenceActivity
        implements DialogInterface.OnDismissListener, SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {
    private static final String TAG = SkySettings.class.getSimpleName();

    public static final boolean ENABLE_EXPERIMENTAL_SETTINGS = false;

    public static final String PREF_GENERAL_SETTINGS_KEY = "general_settings";
    public static final String PREF_DEBUG_SETTINGS = "debug_settings";
    public static final String PREF_CORRECTION_SETTINGS_KEY = "correction_settings";
    public static final String PREF_MISC_SETTINGS_KEY = "misc_settings";
    public static final String PREF_KEYBOARD_SETTINGS_KEY = "ime_settings_kbd";
    public static final String PREF_ADVANCE_SETTINGS_KEY = "pref_advanced_settings";

    public static final String PREF_INPUT_LANGUAGE = "input_language";

    public static final String PREF_AUTO_CAP = "auto_cap";
    public static final String PREF_AUTO_CORRECTION_ON_OFF = "auto_correction_on_off";
    public static final String PREF_AUTO_CORRECTION_THRESHOLD = "auto_correction_threshold";
    public static final String PREF_SHOW_SUGGESTION_WORDS = "show_suggestion_words";
    public static final String PREF_BIGRAM_SUGGESTIONS = "next_word_suggestion";
    public static final String PREF_BIGRAM_PREDICTIONS = "next_word_prediction";
    public static final String PREF_VIBRATE_ON = "vibrate_on";
    public static final String PREF_SOUND_TYPE = "sound_type";

    public static final String PREF_SILENT_MODE_ON = "silent_mode_on";

    public static final String PREF_KEYPRESS_SOUND_VOLUME = "pref_keypress_sound_volume";

    public static final String PREF_KEYBOARD_THEME_TYPE = "theme_type";
    public static final String PREF_CUSTOM_POPUP_LIST = "edittext_preference";

    public static final String PREF_KEYBOARD_HEIGHT_TYPE = "height_type";

    public static final String PREF_HELP_GESTURE = "kbd_gesture_help_key";
    public static final String PREF_HELP_HWR_GESTURE = "hwr_help_key";

    public static final String PREF_KOR_KEYBOARD_TYPE = "kor_keyboard_type_key";
    /**
     * Base URI of the content provider that receives the Korean keyboard type.
     * onSharedPreferenceChanged appends "/" and CP_KEYBOARD_TYPE_KOR to it and writes into the
     * CP_KEY_VALUE column.
     */
    private static final String CP_SKYIME_URI =
            "content://com.almero.inputmethods.SkyIME.SkyIMEProvider/data";
    private static final String CP_KEY_VALUE = "_value";
    private static final String CP_KEYBOARD_TYPE_KOR = "KeyboardTypeKor";

    public static final String PREF_ENG_KEYBOARD_TYPE = "eng_keyboard_type_key";

    public static final String PREF_MULTITAP_DURATION_SETTINGS = "kbd_settings_multitap_time_key";

    public static final String PREF_REPEAT_KEY_INTERVAL = "kbd_settings_repeat_time_key";

    public static final String PREF_CUSTOM_POPUP_ACTIVITY = "custom_popup_key";

    public static final String PREF_HWR_ALL_MODE = "hwr_use_recognition_all";
    public static final String PREF_HWR_UNIT_STORKE = "hwr_use_unit_stroke";
    public static final String PREF_HWR_PEN_THICKNESS = "hwr_pen_thickness_key";
    public static final String PREF_HWR_PEN_COLOR = "hwr_pen_color_key";
    public static final String PREF_HWR_RECOGNITION_TIME = "hwr_recognition_time_key";

    public static final String PREF_HWR_NORMAL_MODE = "hwr_normal_mode";
    public static final String PREF_HWR_FULL_MODE_FLAG = "hwr_full_mode_flag";

    public static final String PREF_KEY_USE_CONTACTS_DICT = "pref_key_use_contacts_dict";

    public static final String PREF_USABILITY_STUDY_MODE = "usability_study_mode";

    public static final String PREF_ONE_HAND_LAYOUT = "one_hand_layout";

    public static final String PREF_USE_ALL_GESTURE = "kbd_use_gesture_key";
    public static final String PREF_USE_GESTURE_SHAKE = "kbd_use_gesture_shake";
    public static final String PREF_USE_GESTURE_DOWN = "kbd_use_gesture_down";
    public static final String PREF_USE_GESTURE_LEFTRIGHT = "kbd_use_gesture_leftright";
    public static final String PREF_USE_GESTURE_SWIPEUP_EDITMODE = "kbd_use_gesture_up_editmode";
    public static final String PREF_USE_GESTURE_SPLIT = "kbd_use_gesture_split";

    public static final String PREF_DOUBLETAP_KOR_QWERTY = "kor_qwerty_doubletap";
    public static final String PREF_NUMBER_KEYS_ON_TOP = "add_number_keys_on_top";

    public static final String PREF_DOUBLE_SPACE_TURN_INTO_PERIOD = "double_spaces_turn_into_period";

    public static final String PREF_SELECTED_LANGUAGES = "selected_languages";

    public static final String PREF_QWERTY_LONG_INPUT = "show_qwerty_long_input";

    public static final String PREF_EMOJI_RECENT_KEYS = "emoji_recent_keys";

    public static final String PREF_KEY_ENABLE_SPAN_INSERT =
            "enable_span_insert";

    public static final String PREF_LAST_USER_DICTIONARY_WRITE_TIME =
            "last_user_dictionary_write_time";

    /**
     * Boolean intent extra; when it is true, onCreate locks the screen to portrait.
     */
    public static final String INTENT_DATA_IS_VITA_MODE = "vita_mode";

    private AudioManager mAudioManager;
    private SwitchPreference mVibratePreference;
    private SKYSoundListPreference mSoundTypePreference;
    private SwitchPreference mNumberPreference;

    private TextView mKeypressSoundVolumeSettingsTextView;
    private TextView mKeypressVibrationDurationSettingsTextView;

    private Preference mThemeTypePreference;
    private ListPreference mHeightTypePreference;
    private Preference mHelpGesture;
    private Preference mHelpHwrGesture;

    private Preference mShowKorKeyboardTypePreference;
    private Preference mShowEngKeyboardTypePreference;

    private Preference mCustomPopup;

    private ListPreference mShowHwrRecognitionTimePreference;
    private ThicknessDialogPreference mShowHwrThicknessPreference;
    private ColorDialogPreference mShowHwrColorPreference;

    private SwitchPreference mAutoCorrectionOnOffPreference;
    private SwitchPreference mShowSuggestionWordsPreference;
    private ListPreference mAutoCorrectionThresholdPreference;
    private SwitchPreference mBigramSuggestion;
    private SwitchPreference mBigramPrediction;

    private AlertDialog mDialog;

    /**
     * Shared lookup table for findIndexOfListView. Each summary updater overwrites it with its own
     * values array right before the lookup, so a lookup must never rely on an earlier caller's
     * contents.
     */
    String []mEntryValues;

    private boolean mOkClicked = false;

    /**
     * Enables the next-word switches only while auto-correction is checked. The prediction switch
     * is null-checked and the suggestion switch is not, so PREF_BIGRAM_SUGGESTIONS must exist in
     * the inflated XML. It runs once in onCreate and again on every preference change.
     */
    private void ensureConsistencyOfAutoCorrectionSettings() {
        final boolean currentSetting = mAutoCorrectionOnOffPreference.isChecked();
        mBigramSuggestion.setEnabled(currentSetting);
        if (mBigramPrediction != null) {
            mBigramPrediction.setEnabled(currentSetting);
        }
    }

    /**
     * This class extends PreferenceActivity, so the first test always holds and the method returns
     * this. onSharedPreferenceChanged uses the result as the BackupManager context.
     */
    public Activity getActivityInternal() {
        if (this instanceof Activity)
            return this;
        else if ((Object) this instanceof Fragment)
            return ((Fragment) (Object) this).getActivity();

        return null;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        final Resources res = getResources();

        getActivityInternal();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        final Intent intent = getIntent();
        // The extra defaults to false, so screens started without it keep the normal orientation.
        boolean isVitaMode = intent.getBooleanExtra(INTENT_DATA_IS_VITA_MODE, false);
        if (isVitaMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Every findPreference call below depends on this inflation, and most of their results are
        // used without a null check. The XML must therefore define each key used here, the HWR
        // ones included when HWR mode is on.
        addPreferencesFromResource(R.xml.prefs_for_hwr);

        mThemeTypePreference = findPreference(PREF_KEYBOARD_THEME_TYPE);
        // Opens the style screen as a new task. Returning true marks the click as handled, so the
        // default click behaviour of the preference does not run.
        mThemeTypePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                intent.setClass(SkySettings.this, StyleSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);
                return true;
            }
        });

        mHeightTypePreference =
                (ListPreference) findPreference(PREF_KEYBOARD_HEIGHT_TYPE);

        mShowKorKeyboardTypePreference =
                findPreference(PREF_KOR_KEYBOARD_TYPE);
        mShowKorKeyboardTypePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                intent.setClass(SkySettings.this, KorKeyboardTypePreference.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);
                return true;
            }
        });

        mShowEngKeyboardTypePreference = findPreference(PREF_ENG_KEYBOARD_TYPE);
        mShowEngKeyboardTypePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                intent.setClass(SkySettings.this, EngKeyboardTypePreference.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(intent, 0);
                return true;
            }
        });

        // Registered here and unregistered in onDestroy. This keeps the listener's lifetime
        // matched to the activity, so changes made while the screen exists reach
        // onSharedPreferenceChanged.
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        prefs.registerOnSharedPreferenceChangeListener(this);

        mAutoCorrectionThresholdPreference =
                (ListPreference) findPreference(PREF_AUTO_CORRECTION_THRESHOLD);
        mAutoCorrectionOnOffPreference =
                (SwitchPreference) findPreference(PREF_AUTO_CORRECTION_ON_OFF);
        mShowSuggestionWordsPreference =
                (SwitchPreference) findPreference(PREF_SHOW_SUGGESTION_WORDS);
        mBigramSuggestion = (SwitchPreference) findPreference(PREF_BIGRAM_SUGGESTIONS);
        mBigramPrediction = (SwitchPreference) findPreference(PREF_BIGRAM_PREDICTIONS);
        // Runs before the removals below. Both switches are still bound to fields, so the check
        // works even for a preference that is later hidden.
        ensureConsistencyOfAutoCorrectionSettings();

        PreferenceGroup skyImeSettings = (PreferenceGroup) findPreference("skyime_settings");
        PreferenceGroup imeSettingsKbd =
                (PreferenceGroup) findPreference(PREF_KEYBOARD_SETTINGS_KEY);
        PreferenceGroup generalSettings =
                (PreferenceGroup) findPreference(PREF_GENERAL_SETTINGS_KEY);
        PreferenceGroup correctionSettings =
                (PreferenceGroup) findPreference(PREF_CORRECTION_SETTINGS_KEY);
        PreferenceGroup miscSettings =
                (PreferenceGroup) findPreference(PREF_MISC_SETTINGS_KEY);
        PreferenceGroup advanceSettings =
                (PreferenceGroup) findPreference(PREF_ADVANCE_SETTINGS_KEY);

        // These two entries are hidden from the screen but stay in the fields. The threshold value
        // is still written through the editor in the auto-correction click listener, and the
        // prediction switch is still enabled or disabled by
        // ensureConsistencyOfAutoCorrectionSettings.
        correctionSettings.removePreference(mAutoCorrectionThresholdPreference);
        correctionSettings.removePreference(mBigramPrediction);

        // The HWR fields and help entries are bound only when HWR mode is on, and otherwise stay
        // null. updateShowHwrSummary tests the same condition before touching them.
        if (SkySettingsValues.isHwrInputModeEnabled(res)) {
            mShowHwrRecognitionTimePreference =
                    (ListPreference) findPreference(PREF_HWR_RECOGNITION_TIME);
            mShowHwrThicknessPreference =
                    (ThicknessDialogPreference) findPreference(PREF_HWR_PEN_THICKNESS);
            mShowHwrColorPreference =
                    (ColorDialogPreference) findPreference(PREF_HWR_PEN_COLOR);

            mHelpGesture = findPreference(PREF_HELP_GESTURE);
            mHelpGesture.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent();
                    intent.setClass(SkySettings.this, HelpGesture.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 0);
                    return true;
                }
            });

            mHelpHwrGesture = findPreference(PREF_HELP_HWR_GESTURE);
            mHelpHwrGesture.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent();
                    intent.setClass(SkySettings.this, HelpHwrGesture.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 0);
                    return true;
                }
            });

            mCustomPopup = findPreference(PREF_CUSTOM_POPUP_ACTIVITY);
            mCustomPopup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent();
                    intent.setClass(SkySettings.this, CustomPopupSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 0);
                    return true;
                }
            });
        }

        res.getBoolean(R.bool.config_enable_show_popup_on_keypress_option);
        // The bigram suggestion switch lives in the advanced group, so it is removed from that
        // group and not from the correction group.
        if (!res.getBoolean(R.bool.config_enable_bigram_suggestions_option)) {
            advanceSettings.removePreference(mBigramSuggestion);
        }

        if (!res.getBoolean(R.bool.config_enable_usability_study_mode_option)) {
        }
        // The usability study entry is removed whenever it exists, whatever the config flag says.
        Preference usabilityStudyMode= findPreference(PREF_USABILITY_STUDY_MODE);
        if (usabilityStudyMode != null) miscSettings.removePreference(usabilityStudyMode);

        // Preference.performClick toggles the switch before it calls this listener, so isChecked
        // already reflects the new state. Checked maps the threshold to the very-aggressive mode
        // string and unchecked maps it to the off mode string. commit is synchronous, so the
        // threshold is stored before the click returns, and the write also fires
        // onSharedPreferenceChanged.
        if (mAutoCorrectionOnOffPreference != null) {
            mAutoCorrectionOnOffPreference.setOnPreferenceClickListener
                    (new Preference.OnPreferenceClickListener() {
                        public boolean onPreferenceClick(Preference preference) {
                            SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
                            SharedPreferences.Editor editor = prefs.edit();
                            if (mAutoCorrectionOnOffPreference.isChecked() == true) {
                                String autoCorrectionOn = getResources().getString(R.string.auto_correction_threshold_mode_index_very_aggeressive);
                                editor.putString(PREF_AUTO_CORRECTION_THRESHOLD, autoCorrectionOn);
                                editor.commit();
                            } else {
                                String autoCorrectionOff = getResources().getString(R.string.auto_correction_threshold_mode_index_off);
                                editor.putString(PREF_AUTO_CORRECTION_THRESHOLD, autoCorrectionOff);
                                editor.commit();
                            }

                            return true;
                        }
                    });
        }

        // The advanced group is detached from the misc group, and the misc group from the root.
        // Neither one is shown, but earlier removals inside them have already been applied.
        miscSettings.removePreference(advanceSettings);
        skyImeSettings.removePreference(miscSettings);

        mVibratePreference = (SwitchPreference) findPreference(PREF_VIBRATE_ON);
        mSoundTypePreference = (SKYSoundListPreference) findPreference(PREF_SOUND_TYPE);
        // Supplies the sound file paths for playback. Sound effects on selection are turned off
        // below.
        mSoundTypePreference.setSoundValues(R.array.keyboard_touch_sound_pathes);
        // Routes sound changes to onPreferenceChange, which copies the chosen index into the
        // system setting.
        mSoundTypePreference.setOnPreferenceChangeListener(this);
        mSoundTypePreference.setSoundEffectEnable(false);
        mNumberPreference = (SwitchPreference) findPreference(PREF_NUMBER_KEYS_ON_TOP);
    }

    /**
     * Refreshes every summary each time the screen returns. Values changed by the sub-activities
     * started above therefore show up even when no change event reached this listener.
     */
    @Override
    public void onResume() {
        super.onResume();

        SubtypeSwitcher.getInstance().isShortcutImeEnabled();

        updateShowKorKeyboardTypeSummary();
        updateShowEngKeyboardTypeSummary();
        updateKeyboardThemeTypeSummary();
        updateShowHwrSummary();
        updateKeyEffectPreference();
        updateKeyboardHeightTypeSummary();
        updateSoundTypeSummary();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no change callback arrives once the activity is
        // being torn down.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Every key change asks the backup service to schedule a backup of this app's data.
        BackupManager bm = new BackupManager(getActivityInternal());
        bm.dataChanged();

        ensureConsistencyOfAutoCorrectionSettings();

        // Writes the position of the stored value in kor_keyboard_types_values, not the value
        // itself. For example, with values {"1","4","7"} and stored "4", the provider gets 1; a
        // value that is not found sends -1. If the resolver throws IllegalArgumentException, the
        // stack trace is printed and the summary is still refreshed.
        if (key.equals(PREF_KOR_KEYBOARD_TYPE)) {
            ContentResolver cr = getContentResolver();
            ContentValues row = new ContentValues();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String korKeyboardTypeIndex = sp.getString(PREF_KOR_KEYBOARD_TYPE,
                    Integer.toString(getResources().getInteger(R.integer.config_kor_keyboard_type)));
            mEntryValues = getResources().getStringArray(R.array.kor_keyboard_types_values);
            row.put(CP_KEY_VALUE, findIndexOfListView(korKeyboardTypeIndex));
            try {
                cr.update(Uri.parse(CP_SKYIME_URI + "/" + CP_KEYBOARD_TYPE_KOR), row, null, null);
            }catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            updateShowKorKeyboardTypeSummary();
        } else if (key.equals(PREF_ENG_KEYBOARD_TYPE)) {
            updateShowEngKeyboardTypeSummary();
        } else if (key.equals(PREF_KEYBOARD_THEME_TYPE)) {
            updateKeyboardThemeTypeSummary();
        } else if (key.equals(PREF_KEYBOARD_HEIGHT_TYPE)) {
            updateKeyboardHeightTypeSummary();
        } else if (key.equals(PREF_SOUND_TYPE)) {
            mSoundTypePreference.findIndexOfValue(mSoundTypePreference.getValue());
            updateSoundTypeSummary();
        } else if (key.equals(PREF_SILENT_MODE_ON)) {
            if (mAudioManager != null && mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                mSoundTypePreference.setEnabled(false);
            } else {
                mSoundTypePreference.setEnabled(true);
            }
        }
        // The HWR summaries are refreshed after any key, including the ones handled above.
        updateShowHwrSummary();
    }

    /**
     * The stored value is looked up in kor_keyboard_types_values, and its index picks the label
     * from kor_keyboard_types, so the two arrays must stay parallel. A stored value missing from
     * the values array gives -1, and indexing the label array with it throws
     * ArrayIndexOutOfBoundsException.
     */
    private void updateShowKorKeyboardTypeSummary() {
        Context context = getBaseContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        mEntryValues = getResources().getStringArray(R.array.kor_keyboard_types_values);
        String korKeyboardTypeIndex = sp.getString(PREF_KOR_KEYBOARD_TYPE,
                Integer.toString(getResources().getInteger(R.integer.config_kor_keyboard_type)));
        mShowKorKeyboardTypePreference
                .setSummary(getResources().getStringArray(R.array.kor_keyboard_types)[findIndexOfListView(korKeyboardTypeIndex)]);
    }

    /**
     * Same pattern as the Korean summary. It uses theme_types_values for the lookup and
     * theme_type_entries for the label, with the configured default theme id as a string when
     * nothing is stored.
     */
    private void updateKeyboardThemeTypeSummary() {
        Context context = getBaseContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        mEntryValues = getResources().getStringArray(R.array.theme_types_values);
        String themeIndex = sp.getString(PREF_KEYBOARD_THEME_TYPE,
                Integer.toString(getResources().getInteger(R.integer.config_default_keyboard_theme_id)));
        mThemeTypePreference.setSummary(
                getResources().getStringArray(R.array.theme_type_entries)[findIndexOfListView(themeIndex)]);
    }

    /**
     * Scans from the last entry toward the first, so with duplicate values the highest matching
     * index wins. For example, {"0","2","2"} with "2" returns 2. A null value, a null table or no
     * match returns -1.
     */
    public int findIndexOfListView(String value) {
        if (value != null && mEntryValues != null) {
            for (int i = mEntryValues.length - 1; i >= 0; --i) {
                if (mEntryValues[i].equals(value))
                    return i;
            }
        }
        return -1;
    }

    /**
     * The preference is read before mEntryValues is replaced, but both happen before the lookup,
     * which is the only order that matters.
     */
    private void updateShowEngKeyboardTypeSummary() {
        Context context = getBaseContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String engKeyboardTypeIndex = sp.getString(PREF_ENG_KEYBOARD_TYPE,
                Integer.toString(getResources().getInteger(R.integer.config_eng_keyboard_type)));
        mEntryValues = getResources().getStringArray(R.array.eng_keyboard_types_values);
        mShowEngKeyboardTypePreference
                .setSummary(getResources().getStringArray(R.array.eng_keyboard_types)[findIndexOfListView(engKeyboardTypeIndex)]);
    }

    /**
     * Uses the ListPreference's own entry values for the index, then takes the label from
     * height_type_entries. The two resources must have the same order and length.
     */
    private void updateKeyboardHeightTypeSummary(){
        mHeightTypePreference.setSummary(
                getResources().getStringArray(R.array.height_type_entries)[
                        mHeightTypePreference.findIndexOfValue(mHeightTypePreference.getValue())]);
    }

    /**
     * Same index-to-label mapping, using sound_type_entries. Because updateKeyEffectPreference
     * calls setValueIndex first in onResume, the value read here is the one taken from the system
     * setting.
     */
    private void updateSoundTypeSummary() {
        mSoundTypePreference.setSummary(
                getResources().getStringArray(R.array.sound_type_entries)[
                        mSoundTypePreference.findIndexOfValue(mSoundTypePreference.getValue())]
        );
    }

    /**
     * Does nothing unless HWR mode is on, which matches the condition under which onCreate bound
     * the HWR fields.
     */
    private void updateShowHwrSummary() {
        final Resources res = getResources();
        if (SkySettingsValues.isHwrInputModeEnabled(res)) {
            Context context = getBaseContext();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            int hwrPenThickness = sp.getInt(PREF_HWR_PEN_THICKNESS,
                    getResources().getInteger(R.integer.config_default_hwr_pen_thickness));
            int hwrPenColor = sp.getInt(PREF_HWR_PEN_COLOR,
                    getResources().getInteger(R.integer.config_default_hwr_pen_color));

            mShowHwrRecognitionTimePreference.setSummary(
                    getResources().getStringArray(R.array.entries_hwr_recognition_time)[
                            mShowHwrRecognitionTimePreference.findIndexOfValue(
                            mShowHwrRecognitionTimePreference.getValue())]);

            // Only the thicknesses 1, 3, 5, 7 and 9 have labels. Any other stored value leaves the
            // previous summary in place.
            switch(hwrPenThickness) {
            case 1:
                mShowHwrThicknessPreference.setSummary(getResources().getString(R.string.thinkness_1));
                break;
            case 3:
                mShowHwrThicknessPreference.setSummary(getResources().getString(R.string.thinkness_3));
                break;
            case 5:
                mShowHwrThicknessPreference.setSummary(getResources().getString(R.string.thinkness_5));
                break;
            case 7:
                mShowHwrThicknessPreference.setSummary(getResources().getString(R.string.thinkness_7));
                break;
            case 9:
                mShowHwrThicknessPreference.setSummary(getResources().getString(R.string.thinkness_9));
                break;
            default:
                break;
            }

            // Each of the five listed ARGB values maps to its named color string. Any other color
            // leaves the summary unchanged.
            switch(hwrPenColor) {
            case 0xFFFF00FF:
                mShowHwrColorPreference.setSummary(context.getResources().getString(R.string.color_pink));
                break;
            case 0xFFFF7E00:
                mShowHwrColorPreference.setSummary(context.getResources().getString(R.string.color_orange));
                break;
            case 0xFF0DA200:
                mShowHwrColorPreference.setSummary(context.getResources().getString(R.string.color_green));
                break;
            case 0xFF005ED2:
                mShowHwrColorPreference.setSummary(context.getResources().getString(R.string.color_blue));
                break;
            case 0xFF000000:
                mShowHwrColorPreference.setSummary(context.getResources().getString(R.string.color_black));
                break;
            default:
                 break;
            }
        }
    }

    /**
     * Enables the sound type list only in normal ringer mode, using the same rule as the
     * PREF_SILENT_MODE_ON branch.
     */
    private void updateKeyEffectPreference() {
        if (mAudioManager != null && mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            mSoundTypePreference.setEnabled(false);
        } else {
            mSoundTypePreference.setEnabled(true);
        }

        // If the system setting has never been written, the exception is logged and index stays 0,
        // which selects the first sound entry.
        int index = 0;
        try {
            index = Settings.System.getInt(getContentResolver(),
                    "index_of_keyboard_feedback_sound");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // setValueIndex stores the entry's value in shared preferences. When that value differs
        // from the stored one, onSharedPreferenceChanged runs for PREF_SOUND_TYPE.
        mSoundTypePreference.setValueIndex(index);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Only the sound type preference registers this listener. Its new value must be a decimal
     * integer string, otherwise parseInt throws. The index is written to the same system setting
     * that updateKeyEffectPreference reads, and returning true lets the preference store the new
     * value too.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        if (preference == mSoundTypePreference) {
            int keyboard_sound_index = Integer.parseInt((String)objValue);
            Settings.System.putInt(getContentResolver(), "index_of_keyboard_feedback_sound", keyboard_sound_index);
        }
        return true;
    }

    /**
     * apply writes asynchronously, so a read straight after this sees the new value in memory
     * before it reaches disk.
     */
    public static void writeEmojiRecentKeys(final SharedPreferences prefs, final String keys) {
        prefs.edit().putString(PREF_EMOJI_RECENT_KEYS, keys).apply();
    }

    /**
     * Returns an empty string when no recent emoji keys have been stored.
     */
    public static String readEmojiRecentKeys(final SharedPreferences prefs) {
        return prefs.getString(PREF_EMOJI_RECENT_KEYS, "");
    }

}
