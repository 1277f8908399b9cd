/*
 * Holds the SharedPreferences key strings, content-provider keys, icon-type codes and one pair of
 * emoji helpers that the settings screens and the keyboard share, so every reader and writer of a
 * setting uses the same key. Nearly all members are constants. The only behaviour is
 * writeEmojiRecentKeys and readEmojiRecentKeys, which store and fetch a single string under
 * PREF_EMOJI_RECENT_KEYS.
 */
package com.almero.inputmethod.skyime.settings;

import android.content.SharedPreferences;

public class SkySettings {
    public static final String PREF_USABILITY_STUDY_MODE = "usability_study_mode";

    public static final String PREF_AUTO_CAP = "auto_cap";

    public static final String PREF_VIBRATE_ON = "vibrate_on";
    public static final String PREF_SOUND_TYPE = "sound_type";
    /**
     * Holds one string from the Korean keyboard type values array. SkySettingsFragment looks up
     * that string's position in the array and pushes the position, not the string, to the content
     * provider.
     */
    public static final String PREF_KOR_KEYBOARD_TYPE = "kor_keyboard_type_key";
    /**
     * Holds one string from the English keyboard type values array. The settings screen maps it by
     * position to the entry name it shows as the summary.
     */
    public static final String PREF_ENG_KEYBOARD_TYPE = "eng_keyboard_type_key";
    public static final String PREF_KEYBOARD_HEIGHT_TYPE = "height_type";
    /**
     * Stored as a decimal string. The settings screen parses it straight into an index of the
     * theme entries array, so "2" selects entry 2.
     */
    public static final String PREF_KEYBOARD_THEME_TYPE = "theme_type";
    public static final String PREF_KEYBOARD_HEIGHT_CONTROL = "keyboard_height_control";

    // HWR setting
    public static final String PREF_HWR_PEN_COLOR = "hwr_pen_color_key";
    public static final String PREF_HWR_PEN_THICKNESS = "hwr_pen_thickness_key";
    public static final String PREF_HWR_CHANGE_BY_PEN_STATE = "hwr_change_by_pen_state";
    public static final String PREF_HWR_RECOGNITION_TIME = "hwr_recognition_time_key";
    public static final String PREF_HWR_ALL_MODE = "hwr_use_recognition_all";
    public static final String PREF_HWR_FULL_MODE_FLAG = "hwr_full_mode_flag";
    public static final String PREF_HWR_NORMAL_MODE = "hwr_normal_mode";
    public static final String PREF_HWR_UNIT_STORKE = "hwr_use_unit_stroke";
    public static final String PREF_QWERTY_LONG_INPUT = "show_qwerty_long_input";

    // double tap on the Korean qwerty keyboard
    public static final String PREF_DOUBLETAP_KOR_QWERTY = "kor_qwerty_doubletap";

    // Gesture Settings
    public static final String PREF_USE_GESTURE_SPLIT = "kbd_use_gesture_split";
    public static final String PREF_USE_GESTURE_DOWN = "kbd_use_gesture_down";
    public static final String PREF_USE_GESTURE_LEFTRIGHT = "kbd_use_gesture_leftright";
    public static final String PREF_USE_ALL_GESTURE = "kbd_use_gesture_key";
    public static final String PREF_USE_GESTURE_SWIPEUP_EDITMODE= "kbd_use_gesture_up_editmode";

    public static final String PREF_KEYBOARD_CUSTOM_WIDTH = "custom_width";
    public static final String PREF_KEYBOARD_CUSTOM_WIDTH_LANDSCAPE = "custom_width_landscape";

    public static final String PREF_KEYBOARD_CUSTOM_HEIGHT = "custom_height";
    public static final String PREF_KEYBOARD_CUSTOM_HEIGHT_LANDSCAPE = "custom_height_landscape";

    public static final String PREF_KEYBOARD_CUSTOM_FLOATING_WIDTH = "custom_floating_width";
    public static final String PREF_KEYBOARD_CUSTOM_FLOATING_HEIGHT = "custom_floating_height";
    public static final String PREF_CUSTOM_POPUP_LIST = "edittext_preference";
    public static final String PREF_CUSTOM_POPUP_ACTIVITY= "custom_popup_key";

    public static final String PREF_NUMBER_KEYS_ON_TOP = "add_number_keys_on_top";


    public static final String PREF_LAST_USER_DICTIONARY_WRITE_TIME =
        "last_user_dictionary_write_time";
    public static final String PREF_INPUT_LANGUAGE = "input_language";
    public static final String PREF_HELP_GESTURE = "kbd_gesture_help_key";
    public static final String PREF_HELP_HWR_GESTURE = "hwr_help_key";
    public static final String PREF_SHOW_SUGGESTION_WORDS = "show_suggestion_words";
    public static final String PREF_SELECTED_LANGUAGES = "selected_languages";
    /**
     * The auto-correction switch in SkySettingsFragment writes one of two string resources here.
     * The threshold therefore follows the switch even though the threshold list itself is removed
     * from the screen.
     */
    public static final String PREF_AUTO_CORRECTION_THRESHOLD = "auto_correction_threshold";
    public static final String PREF_AUTO_CORRECTION_ON_OFF = "auto_correction_on_off";
    /**
     * Both bigram keys back switches that the settings screen disables every time it builds the
     * screen or sees a preference change.
     */
    public static final String PREF_BIGRAM_PREDICTIONS = "next_word_prediction";
    public static final String PREF_BIGRAM_SUGGESTIONS = "next_word_suggestion";
    public static final String PREF_KEY_USE_CONTACTS_DICT = "pref_key_use_contacts_dict";
    public static final String PREF_KEY_ENABLE_SPAN_INSERT = "enable_span_insert";
    public static final String PREF_EMOJI_RECENT_KEYS = "emoji_recent_keys";

    /**
     * These keys, like PREF_KEYBOARD_SETTINGS_KEY below, name preference groups in the settings
     * layout rather than stored values. The settings screen looks them up to remove entries from
     * the groups.
     */
    public static final String PREF_ADVANCE_SETTINGS_KEY = "pref_advanced_settings";
    public static final String PREF_GENERAL_SETTINGS_KEY = "general_settings";
    public static final String PREF_CORRECTION_SETTINGS_KEY = "correction_settings";
    public static final String PREF_DEBUG_SETTINGS = "debug_settings";
    public static final String PREF_MISC_SETTINGS_KEY = "misc_settings";

    public static final String PREF_KEYPRESS_SETTINGS_KEY = "keypress_setting_key";
    public static final String PREF_REPEAT_KEY_INTERVAL = "kbd_settings_repeat_time_key";
    public static final String PREF_MULTITAP_DURATION_SETTINGS = "kbd_settings_multitap_time_key";
    public static final String PREF_KEYPRESS_SOUND_VOLUME = "pref_keypress_sound_volume";

    // support one hand mode
    public static final String PREF_ONE_HAND_LAYOUT = "one_hand_layout";

    public static final String PREF_KEYBOARD_SETTINGS_KEY = "ime_settings_kbd";

    // double space -> period
    public static final String PREF_DOUBLE_SPACE_TURN_INTO_PERIOD = "double_spaces_turn_into_period";

    /**
     * Base URI of the content provider. A data key is appended after a slash, for example this URI
     * + "/" + CP_KEYBOARD_TYPE_KOR for the Korean keyboard type.
     */
    public static final String CP_SKYIME_URI = "content://com.almero.inputmethods.SkyIME.SkyIMEProvider/data";

    // Content provider keys
    public static final String CP_HWR_CHANGE_BY_PEN = "hwrChangeByPen";
    public static final String CP_KEYBOARD_TYPE_KOR = "KeyboardTypeKor";
    /**
     * Column name under which a content-provider update carries its value.
     */
    public static final String CP_KEY_VALUE = "_value";
     public static final String PREF_SILENT_MODE_ON = "silent_mode_on";

    public static final String INTENT_DATA_IS_VITA_MODE = "vita_mode";


    //////////////////////////// S: HiddenPopupKeyboard
    //////////////////////////// ////////////////////////////
    public static final int ICON_TYPE_1 = 1;
    public static final int ICON_TYPE_2 = 2;
    public static final int ICON_TYPE_3 = 3;
    public static final int ICON_TYPE_4 = 4;
    public static final int ICON_TYPE_5 = 5;
    public static final int ICON_TYPE_6 = 6;
    public static final int ICON_TYPE_7 = 7;
    public static final int ICON_TYPE_8 = 8;
    public static final int ICON_TYPE_9 = 9;
    public static final int ICON_TYPE_9M = 10;

    /**
     * Has twenty entries, indexes 0 to 19, and each entry is one of the ICON_TYPE codes above.
     * ICON_TYPE_9M (value 10) appears six times. Because codes repeat, a code cannot be mapped
     * back to a single position.
     */
    public static final int[] ICONTYPE = { ICON_TYPE_1, ICON_TYPE_8, ICON_TYPE_3, ICON_TYPE_2, ICON_TYPE_6,
            ICON_TYPE_3, ICON_TYPE_4, ICON_TYPE_4, ICON_TYPE_9M, ICON_TYPE_4, ICON_TYPE_4, ICON_TYPE_9M,
            ICON_TYPE_5, ICON_TYPE_9M, ICON_TYPE_4, ICON_TYPE_7, ICON_TYPE_9, ICON_TYPE_9M, ICON_TYPE_9M,
            ICON_TYPE_9M };
    //
    //////////////////////////// E: HiddenPopupKeyboard
    //////////////////////////// ////////////////////////////

    //// --------------------------------------- S: Emoji keyboard -----------------------------------------
    public static void writeEmojiRecentKeys(SharedPreferences prefs, String recentKeys) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A read straight after this call therefore sees the new string, but nothing reports
        // whether the disk write succeeded.
        prefs.edit().putString(PREF_EMOJI_RECENT_KEYS, recentKeys).apply();
    }

    public static String readEmojiRecentKeys(SharedPreferences prefs) {
        // Falls back to an empty string when no recent keys have been written, so callers must
        // accept an empty result.
        return prefs.getString(PREF_EMOJI_RECENT_KEYS, "");
    }
    //// --------------------------------------- E: Emoji keyboard -----------------------------------------

    public static final boolean ENABLE_EXPERIMENTAL_SETTINGS = false;

}
