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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Settings screen for the keyboard. It inflates prefs_for_hwr and trims groups and entries by
 * resource flags. It keeps summaries in step with stored values, and mirrors the Korean layout
 * choice and the key sound index outside the app's own preferences.
 */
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
    private static final String PREF_AUTO_CORRECTION_ON_OFF = "auto_correction_on_off";
    public static final String PREF_AUTO_CORRECTION_THRESHOLD = "auto_correction_threshold";
    private static final String PREF_SHOW_SUGGESTION_WORDS = "show_suggestion_words";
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
     * Updates target this URI with "/KeyboardTypeKor" appended.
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

    private static final String PREF_USE_ALL_GESTURE = "kbd_use_gesture_key";
    private static final String PREF_USE_GESTURE_SHAKE = "kbd_use_gesture_shake";
    private static final String PREF_USE_GESTURE_DOWN = "kbd_use_gesture_down";
    private static final String PREF_USE_GESTURE_LEFTRIGHT = "kbd_use_gesture_leftright";
    private static final String PREF_USE_GESTURE_SWIPEUP_EDITMODE = "kbd_use_gesture_up_editmode";
    private static final String PREF_USE_GESTURE_SPLIT = "kbd_use_gesture_split";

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

    public static final String INTENT_DATA_IS_VITA_MODE = "vita_mode";

    private AudioManager mAudioManager;
    private SwitchPreference mVibratePreference;
    private VEGASoundListPreference mSoundTypePreference;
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

    String []mEntryValues;

    private boolean mOkClicked = false;

    /**
     * The bigram switches are enabled only while the auto-correction switch is on. The prediction
     * switch may be absent from the layout, so it is null-checked.
     */
    private void ensureConsistencyOfAutoCorrectionSettings() {
        final boolean currentSetting = mAutoCorrectionOnOffPreference.isChecked();
        mBigramSuggestion.setEnabled(currentSetting);
        if (mBigramPrediction != null) {
            mBigramPrediction.setEnabled(currentSetting);
        }
    }

    /**
     * This class extends Activity, so the first branch always applies and this is returned.
     */
    public Activity getActivityInternal() {
        if (this instanceof Activity)
            return(Activity) this;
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
        boolean isVitaMode = intent.getBooleanExtra(INTENT_DATA_IS_VITA_MODE, false);
        // Vita mode locks the settings screen to portrait before its preferences are inflated.
        if (isVitaMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        addPreferencesFromResource(R.xml.prefs_for_hwr);

        mThemeTypePreference = findPreference(PREF_KEYBOARD_THEME_TYPE);
        mThemeTypePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                intent.setClass(SkySettings.this, ThemeTypePreference.class);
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

        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        // Registered here and unregistered in onDestroy; both use the same SharedPreferences from
        // the preference manager.
        prefs.registerOnSharedPreferenceChangeListener(this);

        mAutoCorrectionThresholdPreference =
                (ListPreference) findPreference(PREF_AUTO_CORRECTION_THRESHOLD);
        mAutoCorrectionOnOffPreference =
                (SwitchPreference) findPreference(PREF_AUTO_CORRECTION_ON_OFF);
        mShowSuggestionWordsPreference =
                (SwitchPreference) findPreference(PREF_SHOW_SUGGESTION_WORDS);
        mBigramSuggestion = (SwitchPreference) findPreference(PREF_BIGRAM_SUGGESTIONS);
        mBigramPrediction = (SwitchPreference) findPreference(PREF_BIGRAM_PREDICTIONS);
        // Runs before the removals below, while the bigram switches are still attached.
        // mBigramSuggestion is not null-checked, so it has to be present in the layout.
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

        // Both entries are only taken off the screen; the fields keep their references.
        // ensureConsistencyOfAutoCorrectionSettings still toggles mBigramPrediction, and the
        // switch listener below still writes the threshold key.
        correctionSettings.removePreference(mAutoCorrectionThresholdPreference);
        correctionSettings.removePreference(mBigramPrediction);

        if (Values.isHwrInputModeEnabled(res)) {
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
        if (!res.getBoolean(R.bool.config_enable_bigram_suggestions_option)) {
            advanceSettings.removePreference(mBigramSuggestion);
        }

        if (!res.getBoolean(R.bool.config_enable_usability_study_mode_option)) {
        }
        Preference usabilityStudyMode= findPreference(PREF_USABILITY_STUDY_MODE);
        if (usabilityStudyMode != null) miscSettings.removePreference(usabilityStudyMode);

        if (mAutoCorrectionOnOffPreference != null) {
            mAutoCorrectionOnOffPreference.setOnPreferenceClickListener
                    (new Preference.OnPreferenceClickListener() {
                        // Preference.performClick toggles a switch before calling this listener,
                        // so isChecked() already holds the new state. The hidden threshold list is
                        // kept in step by writing its off or very-aggressive index string.
                        // commit() is synchronous, and the write itself reaches
                        // onSharedPreferenceChanged.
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

        // The advanced group is detached from misc, and misc from the root. Everything in them,
        // including the bigram and usability entries handled above, is hidden whatever those
        // resource flags say.
        miscSettings.removePreference(advanceSettings);
        skyImeSettings.removePreference(miscSettings);

        mVibratePreference = (SwitchPreference) findPreference(PREF_VIBRATE_ON);
        mSoundTypePreference = (VEGASoundListPreference) findPreference(PREF_SOUND_TYPE);
        mSoundTypePreference.setSoundValues(R.array.keyboard_touch_sound_pathes);
        mSoundTypePreference.setOnPreferenceChangeListener(this);
        mSoundTypePreference.setSoundEffectEnable(false);
        mNumberPreference = (SwitchPreference) findPreference(PREF_NUMBER_KEYS_ON_TOP);
    }

    @Override
    public void onResume() {
        // Summaries and the sound state are refreshed on every resume, since the screens started
        // from here can change the values while this one is paused.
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
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Every preference change, whatever its key, is reported to the backup service.
        BackupManager bm = new BackupManager(getActivityInternal());
        bm.dataChanged();

        ensureConsistencyOfAutoCorrectionSettings();

        // The Korean layout choice is mirrored into the content provider as the position
        // findIndexOfListView returns for the stored string, not as the string itself.
        if (key.equals(PREF_KOR_KEYBOARD_TYPE)) {
            ContentResolver cr = getContentResolver();
            ContentValues row = new ContentValues();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            String korKeyboardTypeIndex = sp.getString(PREF_KOR_KEYBOARD_TYPE,
                    Integer.toString(getResources().getInteger(R.integer.config_kor_keyboard_type)));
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
            // Any ringer mode other than normal, such as silent or vibrate, disables the sound
            // choice.
            if (mAudioManager != null && mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                mSoundTypePreference.setEnabled(false);
            } else {
                mSoundTypePreference.setEnabled(true);
            }
        }
        // Runs for every key, not only the pen settings; it does nothing when handwriting input is
        // disabled.
        updateShowHwrSummary();
    }

    private void updateShowKorKeyboardTypeSummary() {
        Context context = getBaseContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Must be set before findIndexOfListView below, and it overwrites whatever the previous
        // update method loaded. The summary array must list entries in the same order as these
        // values.
        mEntryValues = getResources().getStringArray(R.array.kor_keyboard_types_values);
        String korKeyboardTypeIndex = sp.getString(PREF_KOR_KEYBOARD_TYPE,
                Integer.toString(getResources().getInteger(R.integer.config_kor_keyboard_type)));
        mShowKorKeyboardTypePreference
                .setSummary(getResources().getStringArray(R.array.kor_keyboard_types)[findIndexOfListView(korKeyboardTypeIndex)]);
    }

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
     * Searches whatever array the last update method stored in mEntryValues, so callers must load
     * the matching values array first. It scans from the end, so with duplicate values the last
     * position wins. Returns -1 for a null value, an unloaded array or no match.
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

    private void updateShowEngKeyboardTypeSummary() {
        Context context = getBaseContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String engKeyboardTypeIndex = sp.getString(PREF_ENG_KEYBOARD_TYPE,
                Integer.toString(getResources().getInteger(R.integer.config_eng_keyboard_type)));
        // Loaded after reading the stored value but still before the lookup, which is all
        // findIndexOfListView needs.
        mEntryValues = getResources().getStringArray(R.array.eng_keyboard_types_values);
        mShowEngKeyboardTypePreference
                .setSummary(getResources().getStringArray(R.array.eng_keyboard_types)[findIndexOfListView(engKeyboardTypeIndex)]);
    }

    private void updateKeyboardHeightTypeSummary(){
        // The summary is the entry at the same position as the stored value, so
        // height_type_entries must stay parallel to the list's entry values.
        mHeightTypePreference.setSummary(
                getResources().getStringArray(R.array.height_type_entries)[
                        mHeightTypePreference.findIndexOfValue(mHeightTypePreference.getValue())]);
    }

    private void updateSoundTypeSummary() {
        // sound_type_entries must stay parallel to the sound list's values for the summary to
        // match.
        mSoundTypePreference.setSummary(
                getResources().getStringArray(R.array.sound_type_entries)[
                        mSoundTypePreference.findIndexOfValue(mSoundTypePreference.getValue())]
        );
    }

    private void updateShowHwrSummary() {
        final Resources res = getResources();
        if (Values.isHwrInputModeEnabled(res)) {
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

            // Only the odd widths 1 to 9 have a label. Any other stored width leaves the previous
            // summary unchanged.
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

            // Only these five opaque colours have a label. Any other stored colour leaves the
            // summary as it was.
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

    private void updateKeyEffectPreference() {
        // Same ringer rule as the silent-mode branch in onSharedPreferenceChanged, applied on each
        // resume.
        if (mAudioManager != null && mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            mSoundTypePreference.setEnabled(false);
        } else {
            mSoundTypePreference.setEnabled(true);
        }

        // If the system setting was never written, index stays 0 and the first sound entry is
        // selected.
        int index = 0;
        try {
            index = Settings.System.getInt(getContentResolver(),
                    "index_of_keyboard_feedback_sound");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // setValueIndex persists the value without going through onPreferenceChange, so this does
        // not write the system setting back. It can still reach onSharedPreferenceChanged if the
        // stored value differs.
        mSoundTypePreference.setValueIndex(index);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        if (preference == mSoundTypePreference) {
            // The sound list values must be integer strings; anything else throws
            // NumberFormatException here. Returning true lets the list persist the new value as
            // well.
            int keyboard_sound_index = Integer.parseInt((String)objValue);
            // Writes to Settings.System require the WRITE_SETTINGS permission.
            Settings.System.putInt(getContentResolver(), "index_of_keyboard_feedback_sound", keyboard_sound_index);
        }
        return true;
    }

    /**
     * apply() writes asynchronously; readEmojiRecentKeys returns an empty string when nothing was
     * stored.
     */
    public static void writeEmojiRecentKeys(final SharedPreferences prefs, final String keys) {
        prefs.edit().putString(PREF_EMOJI_RECENT_KEYS, keys).apply();
    }

    public static String readEmojiRecentKeys(final SharedPreferences prefs) {
        return prefs.getString(PREF_EMOJI_RECENT_KEYS, "");
    }

    /**
     * A container for the different values derived from the current preference settings.
     */
    public static class Values {

        /**
         * Snapshot of the settings, read once at construction, so later preference changes need a
         * new instance. The keyboard type fields stay writable, and mOneHand is shared by all
         * instances.
         */
        public final int mDelayUpdateOldSuggestions;
        public final boolean mAutoCorrectionOnOff;
        public final boolean mShowSuggestionWords;
        public final boolean mKeyPreviewPopupOn;
        public final int  mKeyPreviewPopupDismissDelay;

        public final boolean mAutoCap;

        public final boolean mAutoCorrectEnabled;
        public final boolean mBigramSuggestionEnabled;
        public final boolean mBigramPredictionEnabled;
        private final boolean mDoubleSpace2Period;
        private final boolean mQwertyLongInput;

        private final boolean mUseAllGesture;
        private final boolean mUseGestureShakeLonginput;
        private final boolean mUseGestureSwipeDownClose;
        private final boolean mUseGestureSwipeChangeKeyboard;
        private final boolean mUseGestureSwipeUpChangeEditmode;
        private final boolean mUseGestureSplitKeyboard;


        /**
         * Not assigned in the constructor, so they stay 0 until set from outside.
         */
        public int mKorKeyboardType;
        public int mEngKeyboardType;

        public final boolean mUseContactsDict;
        public final boolean mEnableSuggestionSpanInsertion;
        public final float mAutoCorrectionThreshold;

        public final String mMagicSpaceStrippers;
        public final String mMagicSpaceSwappers;
        public final String mWeakSpaceStrippers;
        public final String mWeakSpaceSwappers;
        private final String mPhantomSpacePromotingSymbols;
        public final String mWordSeparators;
        private final String mSymbolsExcludedFromWordSeparators;
        public final CharSequence mHintToSaveText;
        /**
         * This field is static, so every new Values overwrites it, and isOneHandLayout reports the
         * most recently built instance. It stays false until one is constructed.
         */
        private static boolean mOneHand;
        private final boolean mUseSplit;

        public final SuggestedWords mSuggestPuncList;

        /**
         * Resources are read under the keyboard locale from here until the restore call below.
         * When locale is null nothing is switched, and every string comes from the current system
         * locale.
         */
        public Values(final SharedPreferences prefs, final Context context,
                final String locale) {
            final Resources res = context.getResources();

            Locale savedLocale = null;
            if (null != locale) {
                final Locale keyboardLocale = LocaleUtils.constructLocaleFromString(locale);
                savedLocale = LocaleUtils.setSystemLocale(res, keyboardLocale);
            }

            mDelayUpdateOldSuggestions = res.getInteger(R.integer.config_delay_update_old_suggestions);
            mHintToSaveText = context.getText(R.string.hint_add_to_dictionary);
            mMagicSpaceStrippers = res.getString(R.string.magic_space_stripping_symbols);
            mMagicSpaceSwappers = res.getString(R.string.magic_space_swapping_symbols);
            final String wordSeparators = mMagicSpaceStrippers + mMagicSpaceSwappers
                    + res.getString(R.string.magic_space_promoting_symbols);
            final String symbolsExcludedFromWordSeparators =
                    res.getString(R.string.symbols_excluded_from_word_separators);
            // Each excluded symbol is deleted from the combined separator string wherever it
            // appears, so the loop direction does not matter. For example, ".,'!" with "'"
            // excluded leaves ".,!".
            String separators = wordSeparators;
            for (int i = symbolsExcludedFromWordSeparators.length() - 1; i >= 0; --i) {
                separators = separators.replace(
                        symbolsExcludedFromWordSeparators.substring(i, i + 1), "");
            }
            mSymbolsExcludedFromWordSeparators = symbolsExcludedFromWordSeparators;
            mWordSeparators = separators;
            final String[] suggestPuncsSpec = KeySpecParser.parseCsvString(
                    res.getString(R.string.suggested_punctuations), null);
            mSuggestPuncList = createSuggestPuncList(suggestPuncsSpec);

            mAutoCorrectionOnOff = prefs.getBoolean(PREF_AUTO_CORRECTION_ON_OFF,
                    res.getBoolean(R.bool.config_default_auto_correction));

            mShowSuggestionWords = prefs.getBoolean(PREF_SHOW_SUGGESTION_WORDS,
                    res.getBoolean(R.bool.config_default_show_suggestions));

            mKeyPreviewPopupOn = isKeyPreviewPopupEnabled(prefs, res);
            mKeyPreviewPopupDismissDelay = getKeyPreviewPopupDismissDelay(prefs, res);

            mAutoCap = prefs.getBoolean(PREF_AUTO_CAP, true);
            // Auto-correction counts as enabled only when suggestions are shown and the
            // auto-correction switch is on. The bigram flags below are chained onto this, so
            // hiding suggestions turns all three off.
            mAutoCorrectEnabled = mShowSuggestionWords ? mAutoCorrectionOnOff : false;
            mBigramSuggestionEnabled = mAutoCorrectEnabled
                    && isBigramSuggestionEnabled(prefs, res, mAutoCorrectEnabled);
            mBigramPredictionEnabled = mBigramSuggestionEnabled && isBigramPredictionEnabled(prefs, res);
            mUseContactsDict = prefs.getBoolean(PREF_KEY_USE_CONTACTS_DICT,
                    res.getBoolean(R.bool.config_default_use_contacts_dict));

            mEnableSuggestionSpanInsertion = prefs.getBoolean(PREF_KEY_ENABLE_SPAN_INSERT,
                    res.getBoolean(R.bool.config_default_enable_span_insert));

            // Uses the raw switch, not mAutoCorrectEnabled, so the threshold is 0 whenever the
            // switch is on, even with suggestions hidden.
            mAutoCorrectionThreshold = getAutoCorrectionThreshold(res, mAutoCorrectionOnOff);

            final boolean defaultDoubleSpace2Period = res.getBoolean(R.bool.config_default_double_spaces_turn_into_period);
            mDoubleSpace2Period = prefs.getBoolean(PREF_DOUBLE_SPACE_TURN_INTO_PERIOD, defaultDoubleSpace2Period);
            mQwertyLongInput = prefs.getBoolean(PREF_QWERTY_LONG_INPUT,res.getBoolean(R.bool.config_default_show_qwerty_long_input));

            // Always true here, so each instance useGesture method reduces to its own preference.
            // The master switch is read only by the static getUseGesture.
            mUseAllGesture = true;
            mUseGestureShakeLonginput = prefs.getBoolean(PREF_USE_GESTURE_SHAKE, res.getBoolean(R.bool.config_use_gesture_shake_longinput));
            mUseGestureSwipeDownClose = prefs.getBoolean(PREF_USE_GESTURE_DOWN, res.getBoolean(R.bool.config_use_gesture_swipedown_close));
            mUseGestureSwipeChangeKeyboard = prefs.getBoolean(PREF_USE_GESTURE_LEFTRIGHT, res.getBoolean(R.bool.config_use_gesture_swipe_change_keyboard));
            mUseGestureSwipeUpChangeEditmode = prefs.getBoolean(PREF_USE_GESTURE_SWIPEUP_EDITMODE, res.getBoolean(R.bool.config_use_gesture_swipeup_editmode));
            mUseGestureSplitKeyboard = prefs.getBoolean(PREF_USE_GESTURE_SPLIT, res.getBoolean(R.bool.config_use_gesture_split_keyboard));


            // Restoring the locale here splits the fields. Everything above came from the keyboard
            // locale, while the weak-space and phantom-space symbol sets below always come from
            // the restored locale. Moving a read across this line changes which language it uses.
            LocaleUtils.setSystemLocale(res, savedLocale);
            mWeakSpaceStrippers = res.getString(R.string.weak_space_stripping_symbols);
            mWeakSpaceSwappers = res.getString(R.string.weak_space_swapping_symbols);
            mPhantomSpacePromotingSymbols = res.getString(R.string.phantom_space_promoting_symbols);
            mOneHand = prefs.getBoolean(PREF_ONE_HAND_LAYOUT, res.getBoolean(R.bool.config_default_one_hand_layout));
            mUseSplit = res.getBoolean(R.bool.config_use_split_layout);
        }

        /**
         * The code is cast to char, so values above 0xFFFF are matched by their low 16 bits only.
         * The same holds for the other symbol checks in this class.
         */
        public boolean isWordSeparator(int code) {
            return mWordSeparators.contains(String.valueOf((char) code));
        }

        public boolean isSymbolExcludedFromWordSeparators(int code) {
            return mSymbolsExcludedFromWordSeparators.contains(String.valueOf((char) code));
        }

        public boolean isMagicSpaceStripper(int code) {
            return mMagicSpaceStrippers.contains(String.valueOf((char)code));
        }

        public boolean isMagicSpaceSwapper(int code) {
            return mMagicSpaceSwappers.contains(String.valueOf((char)code));
        }

        public static  boolean isKeyPreviewPopupEnabled(final SharedPreferences sp,
                                                        final Resources resources) {

            boolean showPopupOption = resources.getBoolean(R.bool.config_enable_show_popup_on_keypress_option);
            // When the option is not offered, the user's popup_on value is ignored and only the
            // resource default counts.
            if (!showPopupOption) return resources.getBoolean(R.bool.config_default_popup_preview);
            return sp.getBoolean("popup_on", resources.getBoolean(R.bool.config_default_popup_preview));
        }

        public static int getKeyPreviewPopupDismissDelay(final SharedPreferences sp,
                                                         final Resources resources) {
            // Fixed at 70 regardless of preferences or resources.
            return 70;
        }

        public static int getKeyboardThemeType(final SharedPreferences sp,
                                               final Resources resources) {
            // List preferences persist strings, so the number is stored as text, and a non-numeric
            // value throws NumberFormatException. The same holds for the parsing getters below.
            return Integer.parseInt(sp.getString(PREF_KEYBOARD_THEME_TYPE, Integer.toString(resources.getInteger(R.integer.config_default_keyboard_theme_id))));
        }

        public static String getCustomPopupList(final SharedPreferences sp,
                                                final Resources resources) {
            return sp.getString(PREF_CUSTOM_POPUP_LIST,resources.getString(R.string.default_custom_popup));
        }

        public static int getKeyboardHeightType(final SharedPreferences sp,
                final Resources resources) {
            return Integer.parseInt(sp.getString(PREF_KEYBOARD_HEIGHT_TYPE, Integer.toString(resources.getInteger(R.integer.config_default_keyboard_height_id))));
        }

        public static int getKorKeyboardType(final SharedPreferences sp,
                final Resources resources) {
            return Integer.parseInt(sp.getString(PREF_KOR_KEYBOARD_TYPE, Integer.toString(resources.getInteger(R.integer.config_kor_keyboard_type))));
        }

        public static int getEngKeyboardType(final SharedPreferences sp,
                final Resources resources) {
            return Integer.parseInt(sp.getString(PREF_ENG_KEYBOARD_TYPE, Integer.toString(resources.getInteger(R.integer.config_eng_keyboard_type))));
        }

        public static int getMultitapTimeout(final SharedPreferences sp,
                final Resources resources) {
            return Integer.parseInt(sp.getString(PREF_MULTITAP_DURATION_SETTINGS,resources.getString(R.string.config_multitap_timeout)));
        }

        public static int getRepeatKeyInterval(final SharedPreferences sp,
                final Resources resources) {
            return Integer.parseInt(sp.getString(PREF_REPEAT_KEY_INTERVAL,resources.getString(R.string.config_key_repeat_interval)));
        }

        private static boolean isBigramSuggestionEnabled(final SharedPreferences sp,
                final Resources resources, boolean autoCorrectEnabled) {
            // Always true, so bigram suggestions follow mAutoCorrectEnabled alone.
            return true;
        }

        private static boolean isBigramPredictionEnabled(final SharedPreferences sp,
                final Resources resources) {
            return sp.getBoolean(PREF_BIGRAM_PREDICTIONS,
                    resources.getBoolean(R.bool.config_default_bigram_prediction));
        }

        private static float getAutoCorrectionThreshold(final Resources res,
                final boolean autoCorrectOn) {
            // Off yields Float.MAX_VALUE and on yields 0.0f; no other value is produced.
            float autoCorrectionThreshold = Float.MAX_VALUE;
            if (autoCorrectOn) {
                autoCorrectionThreshold = 0.0f;
            }
            return autoCorrectionThreshold;
        }

        private static SuggestedWords createSuggestPuncList(final String[] puncs) {
            final ArrayList<SuggestedWords.SuggestedWordInfo> puncList = new ArrayList<SuggestedWords.SuggestedWordInfo>();
            if (puncs != null) {
                for (final String puncSpec : puncs) {
                    // Each punctuation label gets the score Integer.MAX_VALUE; a null spec array
                    // yields an empty list.
                    puncList.add(new SuggestedWords.SuggestedWordInfo(KeySpecParser.getLabel(puncSpec),
                            Integer.MAX_VALUE));
                }
            }
            return new SuggestedWords(puncList, false, false, false, true, false, false);
        }

        public static boolean getUseGesture(final SharedPreferences sp,
                final Resources resources) {
            return sp.getBoolean(PREF_USE_ALL_GESTURE, resources.getBoolean(R.bool.config_default_use_all_gesture));
        }

        public static boolean usePortraitFloatingMode(final Resources resources) {
            return resources.getBoolean(R.bool.config_use_portrait_floating_mode);
        }

        public boolean isDoubleSpace2Perid() {
            return mDoubleSpace2Period;
        }

        public boolean useGestureShakeLongInput() {
            return mUseAllGesture && mUseGestureShakeLonginput;
        }

        public boolean useGestureSwipeDownClose() {
            return mUseAllGesture && mUseGestureSwipeDownClose;
        }

        public boolean useGestureSwipeChangeKeyboard() {
            return mUseAllGesture && mUseGestureSwipeChangeKeyboard;
        }

        public boolean useGestureSwipeUpChangeEditMode() {
            return mUseAllGesture && mUseGestureSwipeUpChangeEditmode;
        }

        public boolean useGestureSplitKeyboard() {
            return mUseAllGesture && mUseGestureSplitKeyboard;
        }

        public static boolean useGestureSplitKeyboard(final SharedPreferences sp, final Resources resources) {
            return sp.getBoolean(PREF_USE_GESTURE_SPLIT, resources.getBoolean(R.bool.config_use_gesture_split_keyboard));
        }

        public  boolean isVoiceKeyEnabled(EditorInfo attribute) {
            final boolean shortcutImeEnabled = SubtypeSwitcher.getInstance().isShortcutImeEnabled();
            // A null EditorInfo is treated as input type 0, which is not a password type, so only
            // the shortcut IME state decides.
            final int inputType = (attribute != null ? attribute.inputType : 0);
            return shortcutImeEnabled && !InputTypeCompatUtils.isPasswordInputType(inputType);
        }

        public boolean isQwertyLongInput() {
            return mQwertyLongInput;
        }

        public static boolean isOneHandLayout() {
            return mOneHand;
        }

        public boolean useSplitLayout() {
            return mUseSplit;
        }

        public static boolean isHwrInputModeEnabled(final Resources res) {
            return res.getBoolean(R.bool.config_use_hwr_input_mode);
        }

        public static int getHwrPenColor(final SharedPreferences sp, final Resources resources) {
            return sp.getInt(PREF_HWR_PEN_COLOR, resources.getInteger(R.integer.config_default_hwr_pen_color));
        }

        public static int getHwrPenThickness(final SharedPreferences sp, final Resources resources) {
            int pixeldp = 0;
            // The stored width is in dp and is converted to pixels, truncating the fraction. For
            // example, 5 dp at density 1.5 gives 7.5, which is returned as 7.
            pixeldp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp.getInt(PREF_HWR_PEN_THICKNESS, resources.getInteger(R.integer.config_default_hwr_pen_thickness)), resources.getDisplayMetrics());
            return pixeldp;
        }

        public static int getHwrRecognitionTime(final SharedPreferences sp, final Resources resources) {
            return Integer.parseInt(sp.getString(PREF_HWR_RECOGNITION_TIME,resources.getString(R.string.config_default_hwr_recognition_time)));
        }

        public static boolean isHwrUnitStrokeMode(final SharedPreferences sp,
                                               final Resources resources) {
            return sp.getBoolean(PREF_HWR_UNIT_STORKE, resources.getBoolean(R.bool.config_default_hwr_use_unit_stroke));
        }

        public static boolean isHwrUnitKoreanJohap(final SharedPreferences sp,
                                               final Resources resources) {
            // Reads only the resource; the preferences argument is not consulted.
            return resources.getBoolean(R.bool.config_default_hwr_use_korean_johap);
        }

        public static boolean getHwrFullModeFlag(SharedPreferences prefs) {
            // Defaults to false when never set, while the normal-mode flag below defaults to true.
            boolean flag = prefs.getBoolean(PREF_HWR_FULL_MODE_FLAG, false);
            return flag;
        }

        public static void setHwrFullModeFlag(SharedPreferences prefs, boolean flag)
        {
            prefs.edit().putBoolean(PREF_HWR_FULL_MODE_FLAG, flag).apply();
        }

        public static boolean getHwrNormalMode(SharedPreferences prefs) {
            boolean flag = prefs.getBoolean(PREF_HWR_NORMAL_MODE, true);
            return flag;
        }

        public static void setHwrNormalMode(SharedPreferences prefs, boolean normal)
        {
            prefs.edit().putBoolean(PREF_HWR_NORMAL_MODE, normal).apply();
        }

        public static boolean hwrRecognizeAll(final SharedPreferences sp,
                final Resources resources) {
            return sp.getBoolean(PREF_HWR_ALL_MODE, resources.getBoolean(R.bool.config_default_hwr_use_recognition_all));
        }

        public static boolean isDoubleKorQwerty(final SharedPreferences sp,
                final Resources resources) {
            return sp.getBoolean(PREF_DOUBLETAP_KOR_QWERTY,
                    resources.getBoolean(R.bool.config_default_qwerty_doubletap));
        }

        public static boolean isNumberKeysOnTopAdded(final SharedPreferences sp,
                final Resources resources) {
            return sp.getBoolean(PREF_NUMBER_KEYS_ON_TOP,
                    resources.getBoolean(R.bool.config_default_number_keys_added));
        }

        public static boolean isVibrateOn(final SharedPreferences sp,
                final Resources resources) {
            return sp.getBoolean(PREF_VIBRATE_ON,
                    resources.getBoolean(R.bool.config_default_vibration_enabled));
        }

        public boolean isWeakSpaceStripper(final int code) {
            return mWeakSpaceStrippers.contains(String.valueOf((char)code));
        }

        public boolean isWeakSpaceSwapper(final int code) {
            return mWeakSpaceSwappers.contains(String.valueOf((char)code));
        }

        public boolean isPhantomSpacePromotingSymbol(final int code) {
            return mPhantomSpacePromotingSymbols.contains(String.valueOf((char)code));
        }

        public boolean isFullscreenModeAllowed(final Resources res) {
            return res.getBoolean(R.bool.config_use_fullscreen_mode);
        }

        public static long getLastUserHistoryWriteTime(final SharedPreferences prefs,
                final String locale) {
            final String renderedTime = prefs.getString(PREF_LAST_USER_DICTIONARY_WRITE_TIME, "");
            final HashMap<String, Long> lastWriteTime = Utils.localeAndTimeStrToHashMap(
                    renderedTime);
            // Returns 0 when no time has been recorded for this locale, including when the stored
            // string is empty.
            return lastWriteTime.containsKey(locale) ? lastWriteTime.get(locale) : 0;
        }

        public static void setLastUserHistoryWriteTime(final SharedPreferences prefs,
                final String locale) {
            final String oldLastWriteTime = prefs.getString(PREF_LAST_USER_DICTIONARY_WRITE_TIME,
                    "");
            final HashMap<String, Long> map =
                    Utils.localeAndTimeStrToHashMap(oldLastWriteTime);
            // This locale's entry is set to the current wall-clock time in milliseconds, and the
            // whole map is written back as one string with apply().
            map.put(locale, System.currentTimeMillis());
            final String newLastWriteTime = Utils.localeAndTimeHashMapToStr(map);
            prefs.edit().putString(PREF_LAST_USER_DICTIONARY_WRITE_TIME, newLastWriteTime).apply();
        }

        public static void setKorKeyboardType(final SharedPreferences prefs,
                final String korKeyboardTypeIndex) {
            // Stored as a string so that getKorKeyboardType can parse it like a list value.
            prefs.edit().putString(PREF_KOR_KEYBOARD_TYPE, korKeyboardTypeIndex).apply();
        }
    }
}
