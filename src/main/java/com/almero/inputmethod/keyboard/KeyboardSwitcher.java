package com.almero.inputmethod.keyboard;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.almero.inputmethod.compat.InputTypeCompatUtils;
import com.almero.inputmethod.keyboard.floating.FloatController;
import com.almero.inputmethod.keyboard.floating.FloatView;
import com.almero.inputmethod.skyime.Edit;
import com.almero.inputmethod.skyime.InputView;
import com.almero.inputmethod.skyime.R;
import com.almero.inputmethod.skyime.SkyIME;
import com.almero.inputmethod.skyime.SubtypeSwitcher;
import com.almero.inputmethod.skyime.settings.SkySettings;
import com.almero.inputmethod.skyime.settings.SkySettingsValues;
import com.almero.inputmethod.skyime.utils.StringUtils;
import com.almero.inputmethod.skyime.utils.Utils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Chooses and shows the keyboard: its language (KeyboardId.LANG_*) and layout from the field and
 * the settings, the shift and caps-lock state, the language and mode switches, and the pages of
 * the symbol, emoticon and emoji keyboards.
 */
public class KeyboardSwitcher implements SharedPreferences.OnSharedPreferenceChangeListener {
    /** The letters language (Korean or English) used last; a new text field starts in it. */
    private static final String PREF_KEYBOARD_LANGUAGE = "keyboard_language";
    /** The floating keyboard is on (-400); it comes back when the IME starts again. */
    private static final String PREF_FLOATING_MODE = "floating_mode";
    /** The emoji of each KeyboardId.EMOJI_MODE_* category (recents come from the preferences). */
    private static final int[] EMOJI_ARRAYS = { 0, R.array.emoji_faces, R.array.emoji_objects,
            R.array.emoji_nature, R.array.emoji_places, R.array.emoji_symbols, R.array.emoji_emoticons };

    private static final KeyboardSwitcher sInstance = new KeyboardSwitcher();

    private SkyIME mSkyIme;
    private SharedPreferences mPrefs;
    private Resources mResources;
    private View mCurrentInputView;
    private LatinKeyboardView mKeyboardView;
    private final HashMap<KeyboardId, Keyboard> mKeyboardCache = new HashMap<KeyboardId, Keyboard>();
    private Keyboard mKeyboard;

    private EditorInfo mEditorInfo;
    private SkySettingsValues mSettingsValues;
    /** The field's keyboard mode (KeyboardId.MODE_*). */
    private int mMode;
    private int mLanguage = KeyboardId.LANG_NONE;
    private int mLetterLanguage;
    /** The language edit mode returns to. */
    private int mPrevLanguage;
    /** What saveKeyboardState kept for the next loadKeyboard of the same field. */
    private int mSavedLanguage = KeyboardId.LANG_NONE;
    private boolean mSavedShiftLocked;
    private boolean mOneHandMode;
    /** The user chose the floating keyboard (-400); it shows where floating is allowed. */
    private boolean mFloating;

    private boolean mShifted;
    private boolean mShiftLocked;
    /** Shift set by the shift key: it holds until a key is typed with it (mManualShiftUsed). */
    private boolean mManualShift;
    private boolean mManualShiftUsed;
    private boolean mShiftKeyHeld;
    private boolean mOtherKeyWhileShiftHeld;

    private int mPageNum;
    private int mEmojiMode = KeyboardId.EMOJI_MODE_NONE;
    private String[] mEmojiArray = new String[0];
    private ArrayList<String> mSymbols;
    private ArrayList<String> mEmoticons;

    public static KeyboardSwitcher getInstance() {
        return sInstance;
    }

    public static void init(SkyIME skyIme, SharedPreferences prefs) {
        sInstance.initInternal(skyIme, prefs);
    }

    private void initInternal(SkyIME skyIme, SharedPreferences prefs) {
        if (mPrefs != null) mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        mSkyIme = skyIme;
        mPrefs = prefs;
        mResources = skyIme.getResources();
        mKeyboardCache.clear();
        mKeyboard = null;
        mKeyboardView = null;
        mCurrentInputView = null;
        mLanguage = mSavedLanguage = KeyboardId.LANG_NONE;
        mFloating = prefs.getBoolean(PREF_FLOATING_MODE, false);
        mLetterLanguage = prefs.getInt(PREF_KEYBOARD_LANGUAGE, KeyboardId.LANG_KOR);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The F2 key mode of a KeyboardId: none when the editor asks for no settings key, else the
     * settings key, or the shortcut IME key standing in for it.
     */
    public static int getF2KeyMode(boolean settingsKeyEnabled, boolean noSettingsKey) {
        if (noSettingsKey) return KeyboardId.F2KEY_MODE_NONE;
        return settingsKeyEnabled ? KeyboardId.F2KEY_MODE_SETTINGS
                : KeyboardId.F2KEY_MODE_SHORTCUT_IME_OR_SETTINGS;
    }

    public View onCreateInputView() {
        mCurrentInputView = LayoutInflater.from(mSkyIme).inflate(R.layout.input_view, null);
        mKeyboardView = (LatinKeyboardView) mCurrentInputView.findViewById(R.id.keyboard_view);
        mKeyboardView.setKeyboardActionListener(mSkyIme);
        if (mKeyboard != null) mKeyboardView.setKeyboard(mKeyboard);
        final FloatController fc = FloatController.getInstance();
        fc.stopFloatMode();
        fc.createInputView(this, mSkyIme, mSkyIme, mPrefs);
        return mCurrentInputView;
    }

    public View getInputView() {
        return mCurrentInputView;
    }

    /** The docked keyboard view, or while floating the floating one (the left half when split). */
    public LatinKeyboardView getKeyboardView() {
        return isFloatingMode() ? FloatController.getInstance().getKeyboardView() : mKeyboardView;
    }

    /** The keyboard shown now (of getKeyboardView), or null before the first loadKeyboard. */
    public Keyboard getLatinKeyboard() {
        return isFloatingMode() ? getKeyboardView().getKeyboard() : mKeyboard;
    }

    public boolean isInputViewShown() {
        return isFloatingMode() || mCurrentInputView != null && mCurrentInputView.isShown();
    }

    public void loadKeyboard(EditorInfo editorInfo, SkySettingsValues settingsValues) {
        loadKeyboard(editorInfo, settingsValues, true);
    }

    /**
     * Shows the keyboard of a field. For a new field, or when no state was saved, the field
     * chooses: number and phone fields their keypads, the editor's private options
     * (com.almero.skyime.mode=kor/engu/engl/num) their keyboard, e-mail, URL and password fields
     * English, other fields the letters language used last; each language's layout follows the
     * keyboard type settings and the orientation. Otherwise the state saveKeyboardState kept
     * comes back.
     */
    public void loadKeyboard(EditorInfo editorInfo, SkySettingsValues settingsValues,
            boolean newField) {
        mEditorInfo = editorInfo;
        mSettingsValues = settingsValues;
        FloatController.getInstance().loadKeyboard(editorInfo, settingsValues.isVoiceKeyEnabled(editorInfo));
        if (mKeyboardView != null) {
            mKeyboardView.setGesturesEnabled(SkySettingsValues.getUseGesture(mPrefs, mResources),
                    settingsValues.useGestureSwipeChangeKeyboard());
        }
        if (Utils.inPrivateImeOptions(null, SkyIME.IME_OPTION_VITA_MODE, editorInfo)) {
            FloatController.getInstance().initFloatingPositionForVITA();
        }
        // Date and time fields take the number keyboard, and count as number fields.
        mMode = Math.min(Utils.getKeyboardMode(editorInfo), KeyboardId.MODE_NUMBER);
        int language = newField ? KeyboardId.LANG_NONE : mSavedLanguage;
        boolean shiftLocked = mSavedShiftLocked && language != KeyboardId.LANG_NONE;
        mSavedLanguage = KeyboardId.LANG_NONE;
        if (language == KeyboardId.LANG_NONE) {
            language = getFieldLanguage(editorInfo);
            shiftLocked = Utils.inPrivateImeOptions(null, SkyIME.IME_OPTION_DEFAULT_ENG_U, editorInfo);
            mPageNum = 0;
        }
        setLanguage(language);
        if (shiftLocked) {
            toggleCapsLock();
        } else {
            updateShiftState();
        }
    }

    private int getFieldLanguage(EditorInfo editorInfo) {
        if (mMode >= KeyboardId.MODE_PHONE) return KeyboardId.LANG_NUM;
        if (Utils.inPrivateImeOptions(null, SkyIME.IME_OPTION_DEFAULT_KOR, editorInfo)) {
            return KeyboardId.LANG_KOR;
        }
        if (Utils.inPrivateImeOptions(null, SkyIME.IME_OPTION_DEFAULT_ENG_U, editorInfo)
                || Utils.inPrivateImeOptions(null, SkyIME.IME_OPTION_DEFAULT_ENG_L, editorInfo)) {
            return KeyboardId.LANG_ENG;
        }
        if (Utils.inPrivateImeOptions(null, SkyIME.IME_OPTION_DEFAULT_NUM, editorInfo)) {
            return KeyboardId.LANG_NUM;
        }
        final int inputType = editorInfo != null ? editorInfo.inputType : 0;
        if (mMode == KeyboardId.MODE_URL || mMode == KeyboardId.MODE_EMAIL
                || InputTypeCompatUtils.isPasswordInputType(inputType)
                || InputTypeCompatUtils.isVisiblePasswordInputType(inputType)) {
            return KeyboardId.LANG_ENG;
        }
        return mLetterLanguage;
    }

    /** Shows the keyboard of a language, unshifted. */
    private void setLanguage(int language) {
        mLanguage = language;
        if (language == KeyboardId.LANG_KOR || language == KeyboardId.LANG_ENG) {
            mLetterLanguage = language;
        }
        mShifted = mShiftLocked = mManualShift = false;
        showKeyboard();
    }

    /** Builds (or takes from the cache) the keyboard of the current language and shows it. */
    private void showKeyboard() {
        final int xmlId = getXmlId(mLanguage);
        final Configuration conf = mResources.getConfiguration();
        int width = mResources.getDisplayMetrics().widthPixels;
        final boolean oneHand = mOneHandMode && conf.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (oneHand) width = width * 3 / 4;
        final boolean noSettingsKey = Utils.inPrivateImeOptions(mSkyIme.getPackageName(),
                SkyIME.IME_OPTION_NO_SETTINGS_KEY, mEditorInfo);
        // The shortcut IME key shows where a shortcut IME is usable and the field is no password.
        mKeyboard = getKeyboard(new KeyboardId(mResources.getResourceEntryName(xmlId), xmlId,
                mLanguage == KeyboardId.LANG_KOR ? Locale.KOREA : Locale.US, conf.orientation,
                width, mMode, mEditorInfo, !noSettingsKey,
                mSettingsValues != null && mSettingsValues.isQwertyLongInput(),
                getF2KeyMode(true, noSettingsKey), noSettingsKey,
                SubtypeSwitcher.getInstance().isShortcutImeEnabled(),
                mSettingsValues != null && mSettingsValues.isVoiceKeyEnabled(mEditorInfo), mLanguage,
                KeyboardId.INPUT_MODE_KEYBOARD));
        fillGrid();
        final Key period = mKeyboard.getKeyByCode(1095);
        if (period != null) {
            // A long press on the period key offers the custom symbols (CustomPopupSettingActivity).
            final String symbols = SkySettingsValues.getCustomPopupList(mPrefs, mResources);
            period.mMoreKeys = new String[symbols.length()];
            for (int i = 0; i < symbols.length(); i++) {
                final char c = symbols.charAt(i);
                period.mMoreKeys[i] = (c == '|' || c == '\\' ? "\\" : "") + c;
            }
            period.mMaxMoreKeysColumn = 6;
        }
        if (mLanguage == KeyboardId.LANG_EMOJI) {
            final int selected = mEmojiMode == KeyboardId.EMOJI_MODE_RECETNS ? -107 : -100 - mEmojiMode;
            for (Key key : mKeyboard.mKeys) {
                if (key.mCode <= -101 && key.mCode >= -107) {
                    key.mBackgroundType = key.mCode == selected
                            ? KeyboardView.BACKGROUND_EMOJI_TAB_SELECTED : KeyboardView.BACKGROUND_EMOJI_TAB;
                }
            }
        }
        mKeyboard.mShifted = mShifted;
        mKeyboard.mShiftLocked = mShiftLocked;
        if (mKeyboardView != null) mKeyboardView.setKeyboard(mKeyboard);
        mSkyIme.setOneHandButtonsShown(oneHand ? KeyboardId.MODE_LEFTHAND : KeyboardId.MODE_NORMAL);
        showFloating(false);
    }

    private int getXmlId(int language) {
        final boolean land = mResources.getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        switch (language) {
        case KeyboardId.LANG_KOR:
            if (land) return R.xml.kbd_kor_qwerty_split;
            switch (SkySettingsValues.getKorKeyboardType(mPrefs, mResources)) {
            case KeyboardId.TYPE_KOR_SKY: return R.xml.kbd_kor_sky;
            case KeyboardId.TYPE_KOR_CHUNJIIN: return R.xml.kbd_kor_chunjiin;
            case KeyboardId.TYPE_KOR_NARATGUL: return R.xml.kbd_kor_naratgul;
            case KeyboardId.TYPE_KOR_QWERTY2: return R.xml.kbd_kor_qwerty2;
            default: return R.xml.kbd_kor_qwerty;
            }
        case KeyboardId.LANG_ENG:
            if (land) return R.xml.kbd_eng_qwerty_split;
            return SkySettingsValues.getEngKeyboardType(mPrefs, mResources) == KeyboardId.TYPE_ENG_KEYPAD
                    ? R.xml.kbd_eng_keypad : R.xml.kbd_eng_qwerty;
        case KeyboardId.LANG_NUM:
            if (mMode == KeyboardId.MODE_PHONE) {
                // As FloatController: models whose name ends in "K" take the plain phone keypad.
                if (Build.MODEL != null && Build.MODEL.endsWith("K")) {
                    return land ? R.xml.kbd_phone_split : R.xml.kbd_phone;
                }
                return land ? R.xml.kbd_phone_s_l_split : R.xml.kbd_phone_s_l;
            }
            if (mMode == KeyboardId.MODE_NUMBER) return land ? R.xml.kbd_number_split : R.xml.kbd_number;
            return land ? R.xml.kbd_number_symbols_page1_split : R.xml.kbd_number_symbols_page1;
        case KeyboardId.LANG_EMO:
            return land ? R.xml.kbd_emoticon_page1_split : R.xml.kbd_emoticon_page1;
        case KeyboardId.LANG_EMOJI:
            return land ? R.xml.kbd_emoji_page1_split : R.xml.kbd_emoji_page1;
        case KeyboardId.LANG_EDIT:
            return R.xml.kbd_edit_mode;
        default:
            return R.xml.kbd_dummy;
        }
    }

    /**
     * The keyboard of an id, built for its width and for the keyboard height: R.dimen.keyboardHeight,
     * times "custom_height" percent where the layout may be resized, at most half the screen in
     * landscape. With "Number keys on top" the docked letter keyboards (four rows) get the number
     * row above them, in the same height.
     */
    public Keyboard getKeyboard(KeyboardId id) {
        Keyboard keyboard = mKeyboardCache.get(id);
        if (keyboard == null) {
            int height = mResources.getDimensionPixelSize(R.dimen.keyboardHeight);
            if (id.supportHeightResizing()) {
                height = height * mPrefs.getInt(SkySettings.PREF_KEYBOARD_CUSTOM_HEIGHT, 100) / 100;
            } else if (id.mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = Math.min(height, mResources.getDisplayMetrics().heightPixels / 2);
            }
            final boolean numberRow = id.mInputMode == KeyboardId.INPUT_MODE_KEYBOARD
                    && (id.isKoreanKeyboard() || id.isAlphabetKeyboard())
                    && SkySettingsValues.isNumberKeysOnTopAdded(mPrefs, mResources);
            keyboard = new Keyboard(mSkyIme, id, id.mWidth, numberRow ? height * 4 / 5 : height,
                    numberRow ? R.xml.kbd_top_number_row : 0);
            mKeyboardCache.put(id, keyboard);
        }
        return keyboard;
    }

    public void clearKeyboardCache() {
        mKeyboardCache.clear();
    }

    /** Forgets the letters language kept for new fields. */
    public void clearPreference() {
        mPrefs.edit().remove(PREF_KEYBOARD_LANGUAGE).apply();
        mLetterLanguage = KeyboardId.LANG_KOR;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (mLanguage == KeyboardId.LANG_NONE) return;
        if (SkySettings.PREF_KEYBOARD_CUSTOM_HEIGHT.equals(key)
                || SkySettings.PREF_NUMBER_KEYS_ON_TOP.equals(key)) {
            clearKeyboardCache();
            showKeyboard();
        } else if (SkySettings.PREF_KEYBOARD_THEME_TYPE.equals(key) && mKeyboardView != null) {
            mKeyboardView.setKeyboard(mKeyboard);
        }
    }

    public void saveKeyboardState() {
        mSavedLanguage = mLanguage;
        mSavedShiftLocked = mShiftLocked;
    }

    public void resetInputMode() {
        mShiftKeyHeld = false;
    }

    public void onFinishInputView() {
        mPrefs.edit().putInt(PREF_KEYBOARD_LANGUAGE, mLetterLanguage).apply();
    }

    public void onHideWindow() {
        closeFloatingResource();
    }

    public void onDestroy() {
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
        clearKeyboardCache();
        FloatController.getInstance().onDestroy();
    }

    public int getKeyboardLanguage() {
        return mLanguage;
    }

    /** The field's keyboard mode, KeyboardId.MODE_*. */
    public int getKeyboardMode() {
        return mMode;
    }

    public boolean isKoreanMode() {
        return mLanguage == KeyboardId.LANG_KOR;
    }

    public boolean isEnglishMode() {
        return mLanguage == KeyboardId.LANG_ENG;
    }

    public boolean isQwertyKeyboard() {
        return mKeyboard != null && mKeyboard.mId.isQwertyKeyboard();
    }

    public boolean isSimpleQwertyKeyboard() {
        return mKeyboard != null && mKeyboard.mId.isSimpleQwertyKeyboard();
    }

    public boolean isMultitapKeyboard() {
        return mKeyboard != null && mKeyboard.mId.isMultitapKeyboard();
    }

    /** Symbols (not the number and phone keypads), emoticons or emoji: the keyboards with pages. */
    public boolean isSymOrEmoOrEmojiMode() {
        return mLanguage == KeyboardId.LANG_EMO || mLanguage == KeyboardId.LANG_EMOJI
                || mLanguage == KeyboardId.LANG_NUM && mMode < KeyboardId.MODE_PHONE;
    }

    public boolean isKeyboardInputMode() {
        return mLanguage != KeyboardId.LANG_EDIT && !isFloatingMode();
    }

    // Languages and modes

    public void switchKoreanMode() {
        setLanguage(KeyboardId.LANG_KOR);
        updateShiftState();
    }

    public void switchEnglishMode() {
        setLanguage(KeyboardId.LANG_ENG);
        updateShiftState();
    }

    /** Korean to English and back (-120); from other keyboards to the letters used last. */
    public void switchKorEngMode() {
        setLanguage(mLanguage == KeyboardId.LANG_KOR ? KeyboardId.LANG_ENG
                : mLanguage == KeyboardId.LANG_ENG ? KeyboardId.LANG_KOR : mLetterLanguage);
        updateShiftState();
    }

    /** English to Korean and back (-121). */
    public void switchEngKorMode() {
        switchKorEngMode();
    }

    /** Numbers and symbols (-2), or back to the letters from the keyboards with pages. */
    public void switchNumSymMode(boolean toggle) {
        if (toggle && isSymOrEmoOrEmojiMode()) {
            setLanguage(mLetterLanguage);
        } else {
            mPageNum = 0;
            setLanguage(KeyboardId.LANG_NUM);
        }
        updateShiftState();
    }

    /** -110 the previous page, -111 the next page, -114 symbols to emoticons and back. */
    public void switchSymbolsPage(int code) {
        if (!isSymOrEmoOrEmojiMode()) return;
        if (code == -114) {
            mPageNum = 0;
            setLanguage(mLanguage == KeyboardId.LANG_EMO ? KeyboardId.LANG_NUM : KeyboardId.LANG_EMO);
            return;
        }
        mPageNum += code == -111 ? 1 : -1;
        fillGrid();
        if (mKeyboardView != null) mKeyboardView.invalidateAllKeys();
        if (!isFloatingMode()) return;
        final FloatController fc = FloatController.getInstance();
        if (mLanguage == KeyboardId.LANG_EMOJI) {
            fc.updateEmojiKeys(mEmojiMode, mEmojiArray, mPageNum, getNumPerPage());
        } else {
            fc.updateSymbolEmoticonKeys(getNumSymlist(), mPageNum, getNumPerPage(),
                    mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    /** The emoji keyboard on a category, -101 (KeyboardId.EMOJI_MODE_PEOPLE) to -106. */
    public void switchEmojiMode(int code) {
        mEmojiMode = -100 - code;
        mEmojiArray = mResources.getStringArray(EMOJI_ARRAYS[mEmojiMode]);
        mPageNum = 0;
        setLanguage(KeyboardId.LANG_EMOJI);
    }

    /** The emoji keyboard on the recent emoji, most recent first ("emoji_recent_keys"). */
    public void switchEmojiRecentsMode(boolean keepPage) {
        final List<Object> recents = StringUtils.jsonStrToList(SkySettings.readEmojiRecentKeys(mPrefs));
        mEmojiArray = new String[recents.size()];
        for (int i = 0; i < mEmojiArray.length; i++) {
            final Object key = recents.get(i);
            mEmojiArray[i] = key instanceof Integer ? new String(Character.toChars((Integer) key))
                    : String.valueOf(key);
        }
        mEmojiMode = KeyboardId.EMOJI_MODE_RECETNS;
        if (!keepPage) mPageNum = 0;
        setLanguage(KeyboardId.LANG_EMOJI);
    }

    public int getEmojiMode() {
        return mEmojiMode;
    }

    public String[] getEmojiArray() {
        return mEmojiArray;
    }

    /** The symbols (numbers and symbols keyboard) or the emoticons (emoticon keyboard). */
    public ArrayList<String> getNumSymlist() {
        if (mLanguage == KeyboardId.LANG_EMO) {
            if (mEmoticons == null) mEmoticons = readList(R.xml.symbols_emoticon_list);
            return mEmoticons;
        }
        if (mSymbols == null) mSymbols = readList(R.xml.symbols_normal_list);
        return mSymbols;
    }

    public int getPageNum() {
        return mPageNum;
    }

    /** How many items a page of the current keyboard shows. */
    public int getNumPerPage() {
        return mKeyboard == null ? 0 : mKeyboard.mGridKeys.size();
    }

    /** Shows the current page of the keyboard's items on its grid keys (the page wraps around). */
    private void fillGrid() {
        final int perPage = getNumPerPage();
        if (perPage == 0) return;
        final List<String> items = mLanguage == KeyboardId.LANG_EMOJI ? Arrays.asList(mEmojiArray)
                : getNumSymlist();
        final int pages = Math.max(1, (items.size() + perPage - 1) / perPage);
        mPageNum = (mPageNum % pages + pages) % pages;
        mKeyboard.fillGridKeys(items, mPageNum * perPage);
    }

    /** The white-space separated items of a list file (R.xml.symbols_*). */
    private ArrayList<String> readList(int xmlId) {
        final ArrayList<String> items = new ArrayList<String>();
        final XmlResourceParser parser = mResources.getXml(xmlId);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.TEXT) continue;
                for (String item : parser.getText().trim().split("\\s+")) {
                    if (!item.isEmpty()) items.add(item);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        } finally {
            parser.close();
        }
        return items;
    }

    // Edit mode

    public void switchEditMode() {
        if (mLanguage == KeyboardId.LANG_EDIT) return;
        mPrevLanguage = mLanguage;
        setLanguage(KeyboardId.LANG_EDIT);
        Edit.getInstance().showOverlayPopup((InputView) mCurrentInputView);
    }

    public void switchPrevFromEditMode() {
        if (mLanguage != KeyboardId.LANG_EDIT) return;
        setLanguage(mPrevLanguage);
        updateShiftState();
    }

    public void clearEditMode() {
        switchPrevFromEditMode();
    }

    /** Marks the select key (206) while a selection is being made. */
    public void updateSelectFlag(boolean selecting) {
        final Key key = mKeyboard == null ? null : mKeyboard.getKeyByCode(206);
        if (key == null) return;
        key.mBackgroundType = selecting ? KeyboardView.BACKGROUND_ACTIVE
                : KeyboardView.BACKGROUND_FUNCTIONAL;
        if (mKeyboardView != null) mKeyboardView.invalidateKey(key);
    }

    // Shift and caps lock

    /** The shift key (-1): shifts for the next key, or unlocks caps lock. */
    public void toggleShift() {
        if (mShiftLocked) {
            mShiftLocked = false;
            setShifted(false, false);
        } else {
            setShifted(!mShifted, !mShifted);
        }
    }

    /** Caps lock (-3) on or off. */
    public void toggleCapsLock() {
        mShiftLocked = !mShiftLocked;
        setShifted(mShiftLocked, false);
    }

    /**
     * Unless caps lock or an unused shift key press holds it, the shift state follows the
     * editor's auto-capitalisation (English only).
     */
    public void updateShiftState() {
        if (mShiftLocked || mManualShift && !mManualShiftUsed || mKeyboard == null) return;
        setShifted(isEnglishMode() && mSkyIme.getCurrentAutoCapsState() != 0, false);
    }

    /** After a Korean key: a shift for the doubled jamo lasts for one jamo. */
    public void updateKorShiftState() {
        if (isKoreanMode() && mShifted && !mShiftLocked) setShifted(false, false);
    }

    private void setShifted(boolean shifted, boolean manual) {
        mShifted = shifted;
        mManualShift = manual;
        mManualShiftUsed = false;
        if (mKeyboard == null) return;
        mKeyboard.mShifted = shifted;
        mKeyboard.mShiftLocked = mShiftLocked;
        if (mKeyboardView != null) mKeyboardView.invalidateAllKeys();
        if (isFloatingMode()) showFloatingShift();
    }

    /**
     * A key was typed. A character uses up a shift key press; on keypads the shift still holds
     * while the same key cycles its letters, up to the next updateShiftState.
     */
    public void onKey(int code) {
        if (code <= 0 || !mManualShift) return;
        mManualShiftUsed = true;
        if (!isMultitapKeyboard()) updateShiftState();
    }

    public boolean isShiftedOrShiftLocked() {
        return mShifted || mShiftLocked;
    }

    public boolean isManualTemporaryUpperCase() {
        return mShifted && mManualShift && !mShiftLocked;
    }

    public boolean hasDistinctMultitouch() {
        return mKeyboardView != null && mSkyIme.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);
    }

    /** With distinct multitouch the shift key works on press and release (onPressShift/onReleaseShift). */
    public boolean useMultitouchShift() {
        return true;
    }

    public void onPressShift(boolean withSliding) {
        mShiftKeyHeld = true;
        mOtherKeyWhileShiftHeld = false;
        toggleShift();
    }

    /** Releasing a shift key held while other keys were typed ends the shift. */
    public void onReleaseShift(boolean withSliding) {
        if (mShiftKeyHeld && mOtherKeyWhileShiftHeld && !mShiftLocked) setShifted(false, false);
        mShiftKeyHeld = false;
    }

    public void onOtherKeyPressed() {
        if (mShiftKeyHeld) mOtherKeyWhileShiftHeld = true;
    }

    public void onCancelInput() {
        mShiftKeyHeld = false;
    }

    public boolean isVibrateAndSoundFeedbackRequired() {
        return mKeyboardView != null;
    }

    /** The space key shows no auto-correction indicator on these layouts. */
    public void onAutoCorrectionStateChanged(boolean isAutoCorrection) {
    }

    // One-hand, floating and split keyboards

    /** One-hand mode narrows the docked portrait keyboard to the left and shows the restore button. */
    public void enableOneHandMode(boolean enabled) {
        mOneHandMode = enabled;
    }

    /** The floating keyboard (or its split halves) shows instead of the docked one. */
    public boolean isFloatingMode() {
        return mCurrentInputView != null && FloatController.getInstance().isShowing();
    }

    public boolean isFloatingMoveMode() {
        return FloatController.getInstance().isFloatingMoveMode();
    }

    public void closeFloatingResource() {
        FloatController.getInstance().stopFloatMode();
    }

    /** Floating is offered in landscape, and in portrait where config_use_portrait_floating_mode allows. */
    private boolean isFloatingAllowed() {
        return SkySettingsValues.usePortraitFloatingMode(mResources)
                || mResources.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    /** -400: the floating keyboard on or off. */
    public void switchFloatingMode() {
        if (!isFloatingAllowed()) return;
        mFloating = !mFloating;
        mPrefs.edit().putBoolean(PREF_FLOATING_MODE, mFloating).apply();
        showFloating(false);
    }

    /** The window shows again: floating comes back where chosen and allowed. */
    public void updateFloatingMode() {
        showFloating(true);
    }

    /**
     * The floating keyboard of the current language, where the user chose it and it is allowed
     * (edit mode stays docked); otherwise the docked keyboard.
     */
    private void showFloating(boolean frameChanged) {
        if (mCurrentInputView == null) return;
        final FloatController fc = FloatController.getInstance();
        if (mFloating && isFloatingAllowed() && mLanguage != KeyboardId.LANG_EDIT) {
            fc.startFloatMode(fc.getType(), mLanguage, frameChanged);
            showFloatingShift();
        } else {
            fc.stopFloatMode();
            mCurrentInputView.setVisibility(View.VISIBLE);
        }
    }

    private void showFloatingShift() {
        final FloatController fc = FloatController.getInstance();
        fc.setShiftLocked(mShiftLocked);
        fc.setManualTemporaryUpperCase(mShifted);
    }

    /** From one floating type to another (FloatView.TYPE_*); false when not showing type from. */
    private boolean switchFloatingType(int from, int to) {
        final FloatController fc = FloatController.getInstance();
        if (!isFloatingMode() || fc.getType() != from) return false;
        fc.startFloatMode(to, mLanguage, false);
        showFloatingShift();
        return true;
    }

    /** Pinch in: the split halves join into the floating keyboard. */
    public boolean switchPinchInMode() {
        return switchFloatingType(FloatView.TYPE_SPLIT, FloatView.TYPE_FLOATING);
    }

    /** Pinch out: the floating keyboard splits into its halves. */
    public boolean switchPinchOutMode() {
        return switchFloatingType(FloatView.TYPE_FLOATING, FloatView.TYPE_SPLIT);
    }

    /** A swipe on the floating keyboard moves between it and its split halves. */
    public void swipeLeftForFloating(int inputMode) {
        if (!switchPinchOutMode()) switchPinchInMode();
    }

    public void swipeRightForFloating(int inputMode) {
        if (!switchPinchInMode()) switchPinchOutMode();
    }
}
