/*
 * Reads the IME's preferences and resources once into fields, most of them final, and offers
 * static readers for settings that are read fresh on each call. The constructor switches the
 * resources to the keyboard's locale and reads the separator sets, the punctuation suggestions and
 * most preference-backed flags. It then restores the saved locale before reading the remaining
 * strings. The derived flags form a chain: auto-correction needs suggestions to be shown, bigram
 * suggestion needs auto-correction, and bigram prediction needs both plus its own preference. The
 * last-write-time pair keeps a per-locale map encoded in a single preference string.
 */
package com.almero.inputmethod.skyime.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import com.almero.inputmethod.compat.InputTypeCompatUtils;
import com.almero.inputmethod.keyboard.internal.KeySpecParser;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import com.almero.inputmethod.skyime.R;
import com.almero.inputmethod.skyime.SubtypeSwitcher;
import com.almero.inputmethod.skyime.SuggestedWords;
import com.almero.inputmethod.skyime.utils.LocaleUtils;
import com.almero.inputmethod.skyime.utils.Utils;

import static com.almero.inputmethod.skyime.SkySettings.*;

/**
 * A container for the different values derived from the current preference settings.
 */
public class SkySettingsValues {

    /**
     * Resource values here are fixed per constructed instance, so a change in preferences or
     * locale needs a new SkySettingsValues.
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
     * Neither keyboard type is assigned in the constructor, so both stay 0 until other code sets
     * them; the static getters below read the stored preference instead.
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
    public final String mHintToSaveText;
    /**
     * Static although the constructor assigns it, so isOneHandLayout reports the preference as
     * read by the most recently constructed instance.
     */
    private static boolean mOneHand;
    private final boolean mUseSplit;

    public final SuggestedWords mSuggestPuncList;

    public SkySettingsValues(final SharedPreferences prefs, final Context context,
            final String locale) {
        final Resources res = context.getResources();

        // savedLocale stays null when no locale is given, and that null is what is passed back at
        // the restore step.
        Locale savedLocale = null;
        if (null != locale) {
            final Locale keyboardLocale = LocaleUtils.constructLocaleFromString(locale);
            // From here on, locale-dependent resources resolve in the keyboard's locale rather
            // than the system one, so the separators and punctuation follow the keyboard language.
            savedLocale = LocaleUtils.setSystemLocale(res, keyboardLocale);
        }

        mDelayUpdateOldSuggestions = res.getInteger(R.integer.config_delay_update_old_suggestions);
        mHintToSaveText = context.getString(R.string.hint_add_to_dictionary);
        mMagicSpaceStrippers = res.getString(R.string.magic_space_stripping_symbols);
        mMagicSpaceSwappers = res.getString(R.string.magic_space_swapping_symbols);
        // The word separators start as the union of the stripping, swapping and promoting symbols.
        final String wordSeparators = mMagicSpaceStrippers + mMagicSpaceSwappers
                + res.getString(R.string.magic_space_promoting_symbols);
        final String symbolsExcludedFromWordSeparators =
                res.getString(R.string.symbols_excluded_from_word_separators);
        String separators = wordSeparators;
        // Removes every occurrence of each excluded character, so the scan order does not matter.
        // For example, with the union ".,'-" and the excluded set "'-", the separators become
        // ".,".
        for (int i = symbolsExcludedFromWordSeparators.length() - 1; i >= 0; --i) {
            separators = separators.replace(
                    symbolsExcludedFromWordSeparators.substring(i, i + 1), "");
        }
        mSymbolsExcludedFromWordSeparators = symbolsExcludedFromWordSeparators;
        mWordSeparators = separators;
        // The punctuation spec is a CSV string; each entry becomes one suggestion through its key
        // label.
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
        // Auto-correction counts only while suggestions are shown; with suggestions hidden it is
        // off whatever its own preference says.
        mAutoCorrectEnabled = mShowSuggestionWords ? mAutoCorrectionOnOff : false;
        // isBigramSuggestionEnabled returns true, so bigram suggestion follows mAutoCorrectEnabled
        // exactly.
        mBigramSuggestionEnabled = mAutoCorrectEnabled
                && isBigramSuggestionEnabled(prefs, res, mAutoCorrectEnabled);
        mBigramPredictionEnabled = mBigramSuggestionEnabled && isBigramPredictionEnabled(prefs, res);
        mUseContactsDict = prefs.getBoolean(PREF_KEY_USE_CONTACTS_DICT,
                res.getBoolean(R.bool.config_default_use_contacts_dict));

        mEnableSuggestionSpanInsertion = prefs.getBoolean(PREF_KEY_ENABLE_SPAN_INSERT,
                res.getBoolean(R.bool.config_default_enable_span_insert));

        // Uses the raw auto-correction preference, not mAutoCorrectEnabled, so the threshold can
        // be 0 even while suggestions are hidden.
        mAutoCorrectionThreshold = getAutoCorrectionThreshold(res, mAutoCorrectionOnOff);

        final boolean defaultDoubleSpace2Period = res.getBoolean(R.bool.config_default_double_spaces_turn_into_period);
        mDoubleSpace2Period = prefs.getBoolean(PREF_DOUBLE_SPACE_TURN_INTO_PERIOD, defaultDoubleSpace2Period);
        mQwertyLongInput = prefs.getBoolean(PREF_QWERTY_LONG_INPUT,res.getBoolean(R.bool.config_default_show_qwerty_long_input));

        // Fixed to true, so each gesture getter below depends only on its own preference.
        mUseAllGesture = true;
        mUseGestureShakeLonginput = prefs.getBoolean(PREF_USE_GESTURE_SHAKE, res.getBoolean(R.bool.config_use_gesture_shake_longinput));
        mUseGestureSwipeDownClose = prefs.getBoolean(PREF_USE_GESTURE_DOWN, res.getBoolean(R.bool.config_use_gesture_swipedown_close));
        mUseGestureSwipeChangeKeyboard = prefs.getBoolean(PREF_USE_GESTURE_LEFTRIGHT, res.getBoolean(R.bool.config_use_gesture_swipe_change_keyboard));
        mUseGestureSwipeUpChangeEditmode = prefs.getBoolean(PREF_USE_GESTURE_SWIPEUP_EDITMODE, res.getBoolean(R.bool.config_use_gesture_swipeup_editmode));
        mUseGestureSplitKeyboard = prefs.getBoolean(PREF_USE_GESTURE_SPLIT, res.getBoolean(R.bool.config_use_gesture_split_keyboard));


        // Restores the system locale. The weak-space and phantom-space symbols read after this
        // line therefore come from the system locale, not the keyboard's.
        LocaleUtils.setSystemLocale(res, savedLocale);
        mWeakSpaceStrippers = res.getString(R.string.weak_space_stripping_symbols);
        mWeakSpaceSwappers = res.getString(R.string.weak_space_swapping_symbols);
        mPhantomSpacePromotingSymbols = res.getString(R.string.phantom_space_promoting_symbols);
        mOneHand = prefs.getBoolean(PREF_ONE_HAND_LAYOUT, res.getBoolean(R.bool.config_default_one_hand_layout));
        mUseSplit = res.getBoolean(R.bool.config_use_split_layout);
    }

    /**
     * The code is compared as a single UTF-16 char, keeping only its low 16 bits.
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

    /**
     * When the resources do not offer the popup option, the stored "popup_on" choice is ignored
     * and the resource default decides.
     */
    public static  boolean isKeyPreviewPopupEnabled(final SharedPreferences sp,
                                                    final Resources resources) {

        boolean showPopupOption = resources.getBoolean(R.bool.config_enable_show_popup_on_keypress_option);
        if (!showPopupOption) return resources.getBoolean(R.bool.config_default_popup_preview);
        return sp.getBoolean("popup_on", resources.getBoolean(R.bool.config_default_popup_preview));
    }

    /**
     * Returns 70 whatever the preferences or resources hold.
     */
    public static int getKeyPreviewPopupDismissDelay(final SharedPreferences sp,
                                                     final Resources resources) {
        return 70;
    }

    /**
     * List preferences store their values as strings, so each value is parsed here; a stored value
     * that is not numeric throws NumberFormatException.
     */
    public static int getKeyboardThemeType(final SharedPreferences sp,
                                           final Resources resources) {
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

    /**
     * The multitap timeout's default is a string resource, parsed the same way as the stored
     * value.
     */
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
        return true;
    }

    private static boolean isBigramPredictionEnabled(final SharedPreferences sp,
            final Resources resources) {
        return sp.getBoolean(PREF_BIGRAM_PREDICTIONS,
                resources.getBoolean(R.bool.config_default_bigram_prediction));
    }

    /**
     * Float.MAX_VALUE when auto-correction is off and 0 when it is on. Suggest treats
     * Float.MAX_VALUE as a threshold that forbids auto-correction.
     */
    private static float getAutoCorrectionThreshold(final Resources res,
            final boolean autoCorrectOn) {
        float autoCorrectionThreshold = Float.MAX_VALUE;
        if (autoCorrectOn) {
            autoCorrectionThreshold = 0.0f;
        }
        return autoCorrectionThreshold;
    }

    /**
     * Every punctuation entry gets the score Integer.MAX_VALUE. A null spec array yields an empty
     * list. The fifth flag is set here, while the lists built in Suggest leave it false.
     */
    private static SuggestedWords createSuggestPuncList(final String[] puncs) {
        final ArrayList<SuggestedWords.SuggestedWordInfo> puncList = new ArrayList<SuggestedWords.SuggestedWordInfo>();
        if (puncs != null) {
            for (final String puncSpec : puncs) {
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

    /**
     * Unlike the instance method of the same name, this reads the preference fresh on each call.
     */
    public static boolean useGestureSplitKeyboard(final SharedPreferences sp, final Resources resources) {
        return sp.getBoolean(PREF_USE_GESTURE_SPLIT, resources.getBoolean(R.bool.config_use_gesture_split_keyboard));
    }

    /**
     * The voice key needs a shortcut IME that SubtypeSwitcher reports as usable, meaning one is
     * set and it is online or needs no network. The key is also hidden in password fields. A null
     * EditorInfo counts as input type 0.
     */
    public  boolean isVoiceKeyEnabled(EditorInfo attribute) {
        final boolean shortcutImeEnabled = SubtypeSwitcher.getInstance().isShortcutImeEnabled();
        final int inputType = (attribute != null ? attribute.inputType : 0);
        return shortcutImeEnabled && !InputTypeCompatUtils.isPasswordInputType(inputType);
    }

    public boolean isQwertyLongInput() {
        return mQwertyLongInput;
    }

    /**
     * Static, so it answers without an instance, using the value from the last constructor run.
     */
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

    /**
     * The preference holds the thickness in dp, which is converted to pixels for the current
     * display and then truncated. For example, 3 dp at density 1.5 gives 4.5, which becomes 4 px.
     */
    public static int getHwrPenThickness(final SharedPreferences sp, final Resources resources) {
        int pixeldp = 0;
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

    /**
     * Only the resource default is read; the given preferences do not affect the result.
     */
    public static boolean isHwrUnitKoreanJohap(final SharedPreferences sp,
                                           final Resources resources) {
        return resources.getBoolean(R.bool.config_default_hwr_use_korean_johap);
    }

    public static boolean getHwrFullModeFlag(SharedPreferences prefs) {
        return prefs.getBoolean(PREF_HWR_FULL_MODE_FLAG, false);
    }

    /**
     * apply writes asynchronously, but later reads through the same SharedPreferences see the new
     * value at once.
     */
    public static void setHwrFullModeFlag(SharedPreferences prefs, boolean flag)
    {
        prefs.edit().putBoolean(PREF_HWR_FULL_MODE_FLAG, flag).apply();
    }

    public static boolean getHwrNormalMode(SharedPreferences prefs) {
        return prefs.getBoolean(PREF_HWR_NORMAL_MODE, true);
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

    /**
     * The preference encodes a locale-to-time map in one string. A missing preference parses from
     * the empty string, and a locale absent from the map yields 0.
     */
    public static long getLastUserHistoryWriteTime(final SharedPreferences prefs,
            final String locale) {
        final String renderedTime = prefs.getString(PREF_LAST_USER_DICTIONARY_WRITE_TIME, "");
        final HashMap<String, Long> lastWriteTime = Utils.localeAndTimeStrToHashMap(
                renderedTime);
        return lastWriteTime.containsKey(locale) ? lastWriteTime.get(locale) : 0;
    }

    /**
     * Reads the existing map, updates only this locale's entry with the current time, and writes
     * the whole map back, so the other locales keep their times.
     */
    public static void setLastUserHistoryWriteTime(final SharedPreferences prefs,
            final String locale) {
        final String oldLastWriteTime = prefs.getString(PREF_LAST_USER_DICTIONARY_WRITE_TIME,
                "");
        final HashMap<String, Long> map =
                Utils.localeAndTimeStrToHashMap(oldLastWriteTime);
        map.put(locale, System.currentTimeMillis());
        final String newLastWriteTime = Utils.localeAndTimeHashMapToStr(map);
        prefs.edit().putString(PREF_LAST_USER_DICTIONARY_WRITE_TIME, newLastWriteTime).apply();
    }

    /**
     * Stores the index as a string, the form in which getKorKeyboardType parses it back.
     */
    public static void setKorKeyboardType(final SharedPreferences prefs,
            final String korKeyboardTypeIndex) {
        prefs.edit().putString(PREF_KOR_KEYBOARD_TYPE, korKeyboardTypeIndex).apply();
    }
}
