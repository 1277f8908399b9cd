/*
 * Represents one keyboard configuration as an immutable value object. The constructor derives the
 * password, emoji-hiding and IME action flags from the EditorInfo and computes the hash once, so
 * instances can serve as lookup keys. The is...Keyboard predicates classify the layout mostly by
 * testing mXmlId against fixed sets of XML resource ids; some also require an orientation or check
 * mMode or mLanguage instead. cloneWithNewXml derives an id for another layout with the same
 * context, and the static helpers compare EditorInfo objects and build the names used by toString.
 */
package com.almero.inputmethod.keyboard;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.almero.inputmethod.compat.EditorInfoCompatUtils;
import com.almero.inputmethod.compat.InputTypeCompatUtils;
import com.almero.inputmethod.skyime.utils.Utils;
import com.almero.inputmethod.skyime.R;

import java.util.Arrays;
import java.util.Locale;

// Immutable class representing the state of keyboard. Distinct keyboard state have distinct id.
public class KeyboardId {
	public final Locale mLocale;
	public final int mOrientation;
	public final int mWidth;
	public final int mMode;
	public final boolean mNavigateAction;
	public final boolean mPasswordInput;
	public final boolean mHasSettingsKey;

	/**
	 * Passed on by cloneWithNewXml but left out of equals, hashCode and toString, so two ids that
	 * differ only here compare equal.
	 */
	public final int mInputMode;
	///////////////////////////////////////////////////////
	private final int mLanguage;
	public final boolean mHasShortcutKey;
	/**
	 * Every layout predicate below tests this resource id; toString prints mXmlName instead.
	 */
	public final int mXmlId;
	public final String mXmlName;
	public final int mF2KeyMode;
	public final boolean mClobberSettingsKey;
	public final boolean mShortcutKeyEnabled;
	public final boolean mQwertyLongInput;
	/**
	 * Kept so cloneWithNewXml can pass the same EditorInfo on; equals ignores it and compares only
	 * the flags derived from it.
	 */
	public final EditorInfo mAttribute;
	/**
	 * Holds only the action bits and the no-enter-action flag of imeOptions. For example,
	 * IME_ACTION_SEARCH (3) combined with IME_FLAG_NO_EXTRACT_UI gives 3, because the extract-UI
	 * flag lies outside the mask.
	 */
	public final int mImeAction;
	/**
	 * True for password fields, for email and URL modes, or when the Utils check on the EditorInfo
	 * says so; equals compares it but the cached hash does not include it.
	 */
	public final boolean mHideEmojiMode;

	/**
	 * Computed once in the constructor from final fields. Equal ids produce equal hashes because
	 * every field in the hash is also compared by equals.
	 */
	private final int mHashCode; // Cache the hash code

	/**
	 * EMOJI_MODE_NONE (-1) lies below the category values 0 to 6.
	 */
	public static final int EMOJI_MODE_NONE = -1;
	public static final int EMOJI_MODE_RECETNS = 0;
	public static final int EMOJI_MODE_PEOPLE = 1;
	public static final int EMOJI_MODE_OBJECTS = 2;
	public static final int EMOJI_MODE_NATURE = 3;
	public static final int EMOJI_MODE_PLACES = 4;
	public static final int EMOJI_MODE_SYMBOLS = 5;
	public static final int EMOJI_MODE_EMOTICONS = 6;
	/**
	 * The LANG_ values are what mLanguage is compared against by the language predicates such as
	 * isKoreanKeyboard.
	 */
	public static final int LANG_NONE = 0;
	public static final int LANG_KOR = 1;
	public static final int LANG_ENG = 2;
	public static final int LANG_NUM = 3;
	public static final int LANG_EMO = 4;
	public static final int LANG_EDIT = 5;
	public static final int LANG_EMOJI = 6;
	/**
	 * The Korean and English type constants reuse the values 0 and 2, so a type value alone does
	 * not show which group it came from.
	 */
	public static final int TYPE_KOR_QWERTY1 = 2;
	public static final int TYPE_KOR_QWERTY2 = 5;
	public static final int TYPE_KOR_CHUNJIIN = 3;
	public static final int TYPE_KOR_NARATGUL = 4;
	public static final int TYPE_KOR_SKY = 0;
	public static final int TYPE_ENG_KEYPAD = 0;
	public static final int TYPE_ENG_QWERTY = 2;
	public static final int INPUT_MODE_KEYBOARD = 1;
	public static final int INPUT_MODE_FLOATING = 4;
	public static final int INPUT_MODE_FLOATING_LEFT = 5;
	public static final int INPUT_MODE_FLOATING_RIGHT = 6;
	
	/**
	 * These share the values 0 to 2 with MODE_TEXT, MODE_URL and MODE_EMAIL below, so they must
	 * not be mixed with mMode.
	 */
	public static final int MODE_NORMAL = 0;
	public static final int MODE_LEFTHAND = 1;
	public static final int MODE_RIGHTHAND = 2;
	
	/**
	 * mMode is compared against these; modeName has names only for 0 to 5.
	 */
	public static final int MODE_TEXT = 0;
	public static final int MODE_URL = 1;
	public static final int MODE_EMAIL = 2;
	public static final int MODE_IM = 3;
	public static final int MODE_PHONE = 4;
	public static final int MODE_NUMBER = 5;
	public static final int MODE_DATE = 6;
	public static final int MODE_TIME = 7;
	public static final int MODE_DATETIME = 8;	

	
	public static final int F2KEY_MODE_NONE = 0;
	public static final int F2KEY_MODE_SETTINGS = 1;
	public static final int F2KEY_MODE_SHORTCUT_IME = 2;
	public static final int F2KEY_MODE_SHORTCUT_IME_OR_SETTINGS = 3;

	/**
	 * A null attribute is accepted: imeOptions and inputType then default to 0, which makes
	 * mImeAction 0.
	 */
	public KeyboardId(final String xmlName, final int xmlId, final Locale locale, final int orientation,
			final int width, final int mode, final EditorInfo attribute, final boolean hasSettingsKey,
			final boolean qwertyLongInput, final int f2KeyMode, final boolean clobberSettingsKey,
			final boolean shortcutKeyEnabled, final boolean hasShortcutKey, final int language, int inputMode) {
		final int imeOptions = (attribute != null) ? attribute.imeOptions : 0;
		final int inputType = (attribute != null) ? attribute.inputType : 0;
		mLocale = locale;
		mOrientation = orientation;
		mWidth = width;
		mMode = mode;
		mXmlId = xmlId;
		mLanguage=language;
		mNavigateAction = false;
		mPasswordInput = InputTypeCompatUtils.isPasswordInputType(inputType)
				|| InputTypeCompatUtils.isVisiblePasswordInputType(inputType);
		mHasSettingsKey = hasSettingsKey;
		mQwertyLongInput = qwertyLongInput;
		mF2KeyMode = f2KeyMode;
		mClobberSettingsKey = clobberSettingsKey;
		mShortcutKeyEnabled = shortcutKeyEnabled;
		mHasShortcutKey = hasShortcutKey;
		// This reads mPasswordInput and mMode, so it must stay after both assignments.
		mHideEmojiMode=mPasswordInput||mMode==MODE_EMAIL||mMode==MODE_URL
				||Utils.inPrvImeOptionsHideEmojiMode(attribute);
		mInputMode=inputMode;
		
		mImeAction = imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		mXmlName = xmlName;
		mAttribute = attribute;
		// Runs last so every field it reads is already set. Arrays.hashCode hashes the primitives
		// as boxed values and tolerates a null locale.
		mHashCode = Arrays.hashCode(new Object[] { mLocale, mOrientation, mWidth, mMode, mXmlId, mNavigateAction,
								mPasswordInput, mHasSettingsKey, mQwertyLongInput, mF2KeyMode, mClobberSettingsKey,
								mShortcutKeyEnabled, mHasShortcutKey, mImeAction, mLanguage });
	}

	/**
	 * Keeps the locale, orientation, width, mode, EditorInfo, language and input mode, but resets
	 * the settings key, long qwerty input, shortcut flags and clobber flag to false and the F2
	 * mode to none. A clone therefore differs in equals from a source that had any of these set,
	 * even for the same XML.
	 */
	public KeyboardId cloneWithNewXml(final String xmlName, final int xmlId) {
			return new KeyboardId(xmlName, xmlId, mLocale, mOrientation, mWidth, mMode, mAttribute, false,
					false, F2KEY_MODE_NONE, false, false, false, mLanguage, mInputMode);
	}

	public int getXmlId() {
		return mXmlId;
	}
	
	public int getLanguage() {
		return mLanguage;
	}

	/**
	 * Decided by mLanguage alone, unlike the layout predicates, so it holds for any English layout
	 * whatever its XML.
	 */
	public boolean isAlphabetKeyboard() {
		return mLanguage==LANG_ENG;
	}
	
	public boolean isKoreanKeyboard() {		
		return mLanguage==LANG_KOR;
	}

	public boolean isSymbolsKeyboard() {		
		return mLanguage==LANG_NUM;
	}

	public boolean isEmoticonKeyboard() {		
		return mLanguage==LANG_EMO;
	}
	
	/**
	 * Decided by mMode (from the caller), not by the XML; isNumberPhoneKeyboard is the
	 * layout-based test.
	 */
	public boolean isPhoneKeyboard() {		
		return mMode==MODE_PHONE;
	}
	
	public boolean isNumberKeyboard() {		
		return mMode==MODE_NUMBER;
	}

	
	/**
	 * Also counts the floating qwerty layouts in any orientation, and the number/symbol and
	 * emoticon pages when in landscape, because isLandscapeNumberSymbolsKeyboard includes them.
	 */
	public boolean isQwertyKeyboard() {
		return mXmlId == R.xml.kbd_eng_qwerty || mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty2
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_eng_qwerty_split
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty_split || isFloatingQwertyKeybaord()
				|| isLandscapeNumberSymbolsKeyboard();
	}

	/**
	 * Lists the docked and split qwerty and symbol pages only; floating variants are not included
	 * here.
	 */
	public boolean isPreviewEnabledKeyboard() {
		return mXmlId == R.xml.kbd_eng_qwerty
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty2
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_symbols_page1
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_eng_qwerty_split
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty_split
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_symbols_page1_split;
	}

	/**
	 * Through isQwertyKeyboard this is also true for landscape number/symbol pages.
	 */
	public boolean isLandscapeQwertyKeyboard() {
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE && isQwertyKeyboard();
	}

	public boolean isPortraitFloatingQwertyKeybaord() {
		return mOrientation == Configuration.ORIENTATION_PORTRAIT && isFloatingQwertyKeybaord();
	}

	/**
	 * Portrait uses the explicit list in isPortraitFloatingKeypad; landscape uses
	 * isFloatingLandscapeKeyboard, which also admits the left and right variants.
	 */
	public boolean isFloatingKeyboard() {
		return isPortraitFloatingKeypad() || isFloatingLandscapeKeyboard();
	}

	/**
	 * Only the centred floating layouts are listed; the _left and _right variants do not match in
	 * portrait.
	 */
	public boolean isPortraitFloatingKeypad() {
		return (mOrientation == Configuration.ORIENTATION_PORTRAIT)
				&& (mXmlId == R.xml.kbd_eng_keypad_floating
						|| mXmlId == R.xml.kbd_eng_qwerty_floating
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_symbols_page1_floating
						|| mXmlId == R.xml.kbd_emoticon_page1_floating
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty_floating
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty2_floating
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_sky_floating
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_chunjiin_floating
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_naratgul_floating
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_floating
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_floating
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_s_l_floating
						|| mXmlId == R.xml.kbd_emoji_page1_floating);
	}

	/**
	 * Ignores orientation. The left and right lists cover both languages, while
	 * kbd_kor_qwerty2_floating has only a centred entry here.
	 */
	public boolean isFloatingQwertyKeybaord() {
		return mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty_floating
			   || mXmlId == R.xml.kbd_eng_qwerty_floating
			   || mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty_floating_left
			   || mXmlId == R.xml.kbd_eng_qwerty_floating_left
			   || mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty_floating_right
			   || mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_eng_qwerty_floating_right
			   || mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty2_floating;
	}

	/**
	 * isFloatingKeyboardLeft and isFloatingKeyboardRight test no orientation themselves; the
	 * landscape check here gates them.
	 */
	public boolean isFloatingLandscapeKeyboard() {
		return (mOrientation == Configuration.ORIENTATION_LANDSCAPE) && (isFloatingQwertyKeybaord()
				|| isFloatingKeyboardLeft() || isFloatingKeyboardRight() || isFloatingLandscapeSymbolKeyboard()
				|| isFloatingLandscapeNumberKeyboard() || isFloatingLandScapeEmojiKeyboard());
	}
	
	/**
	 * Includes the emoticon pages, matching the grouping used by isNumberSymbolsKeyboard.
	 */
	public boolean isFloatingLandscapeSymbolKeyboard() {
		return (mOrientation == Configuration.ORIENTATION_LANDSCAPE) &&
				   (mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_symbols_page1_floating
				    || mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_symbols_page1_floating_left
				    || mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_symbols_page1_floating_right
					|| mXmlId == R.xml.kbd_emoticon_page1_floating
					|| mXmlId == R.xml.kbd_emoticon_page1_floating_left
					|| mXmlId == R.xml.kbd_emoticon_page1_floating_right);
	}

	public boolean isFloatingLandScapeEmojiKeyboard() {
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE
				&& (mXmlId == R.xml.kbd_emoji_page1_floating || mXmlId == R.xml.kbd_emoji_page1_floating_left
						|| mXmlId == R.xml.kbd_emoji_page1_floating_right);
	}

	public boolean isFloatingLandscapeNumberKeyboard() {
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE
				&& (mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_floating
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_floating_left
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_floating_right
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_floating
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_floating_left
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_floating_right
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_s_l_floating
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_s_l_floating_left
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_s_l_floating_right);
	}

	/**
	 * Narrower than isPortraitFloatingKeypad: only the English floating keypad matches.
	 */
	public boolean isPortraitFloatingKeypadKeyboard() {
		return (mOrientation == Configuration.ORIENTATION_PORTRAIT)
				&& (mXmlId == R.xml.kbd_eng_keypad_floating);
	}

	public boolean isLandscapeNumberSymbolsKeyboard() {
		return (mOrientation == Configuration.ORIENTATION_LANDSCAPE)
				&& (isNumberSymbolsKeyboard());
	}

	/**
	 * Groups the emoticon pages with the number/symbol pages in docked, split and all floating
	 * variants.
	 */
	public boolean isNumberSymbolsKeyboard() {
		return mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_symbols_page1
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_symbols_page1_split
				|| mXmlId == R.xml.kbd_emoticon_page1_split
				|| mXmlId == R.xml.kbd_emoticon_page1
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_symbols_page1_floating
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_symbols_page1_floating_left
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_symbols_page1_floating_right
				|| mXmlId == R.xml.kbd_emoticon_page1_floating
				|| mXmlId == R.xml.kbd_emoticon_page1_floating_left
				|| mXmlId == R.xml.kbd_emoticon_page1_floating_right;
	}

	public boolean isSimpleQwertyKeyboard() {
				return mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty2;
	}

	public boolean isSuggestionsKeyboard() {
		return mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_suggestions_pane_template;
	}

	public boolean isMoreSettingsKeyboard() {
		return mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_more_settings_pane_template;
	}

	public boolean isMoreKeyboard() {
		return mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_more_keyboard_template;
	}

	/**
	 * Covers the number, phone and phone_s_l layouts in all their docked, split and floating
	 * forms.
	 */
	public boolean isLandscapeNumberPhoneKeyboard() {
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE && isNumberPhoneKeyboard();
	}

	public boolean isNumberPhoneKeyboard() {
		return mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_split
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_floating
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_floating_left
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_floating_right
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone 
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_split
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_floating
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_floating_left
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_floating_right
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_s_l 
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_s_l_split
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_s_l_floating
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_s_l_floating_left
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_s_l_floating_right;
	}

	public boolean isLandscapeEditKeyboard() {
		return mOrientation == Configuration.ORIENTATION_LANDSCAPE && isEditKeyboard();
	}

	public boolean isEditKeyboard() {
		return mXmlId == R.xml.kbd_edit_mode;
	}

	/**
	 * Matches the English keypad and the Korean sky and chunjiin layouts, docked and centred
	 * floating; naratgul is not in this set.
	 */
	public boolean isMultitapKeyboard() {
		return mXmlId == R.xml.kbd_eng_keypad
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_sky
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_chunjiin
				|| mXmlId == R.xml.kbd_eng_keypad_floating
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_sky_floating
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_chunjiin_floating;
	}

	/**
	 * Only docked portrait layouts qualify; split, floating and landscape ids all return false.
	 */
	public boolean supportHeightResizing() {

		return mOrientation == Configuration.ORIENTATION_PORTRAIT
				&& (mXmlId == R.xml.kbd_eng_keypad
						|| mXmlId == R.xml.kbd_eng_qwerty
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_sky
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty2
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_chunjiin
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_naratgul
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_symbols_page1
						|| mXmlId == R.xml.kbd_emoticon_page1
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone
						|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_phone_s_l
						|| mXmlId == R.xml.kbd_emoji_page1 || isEditKeyboard());
	}

	/**
	 * Only qwerty and symbol/emoticon pages are listed; the number and phone left variants are
	 * matched by their own predicates.
	 */
	public boolean isFloatingKeyboardLeft() {
		return mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty_floating_left
				|| mXmlId == R.xml.kbd_eng_qwerty_floating_left
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_symbols_page1_floating_left
				|| mXmlId == R.xml.kbd_emoticon_page1_floating_left;
	}

	public boolean isFloatingKeyboardRight() {
		return mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_kor_qwerty_floating_right
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_eng_qwerty_floating_right
				|| mXmlId == com.almero.inputmethod.skyime.R.xml.kbd_number_symbols_page1_floating_right
				|| mXmlId == R.xml.kbd_emoticon_page1_floating_right;
	}

	@Override
	public boolean equals(final Object o) {
		// The instanceof test also rejects null before the cast.
		return o instanceof KeyboardId && equals((KeyboardId) o);
	}

	/**
	 * Compares the same fields as the hash plus mHideEmojiMode; mInputMode, mXmlName and
	 * mAttribute are not compared.
	 */
	private boolean equals(final KeyboardId other) {
		return other.mLocale.equals(mLocale) && other.mOrientation == mOrientation && other.mWidth == mWidth
				&& other.mMode == mMode && other.mXmlId == mXmlId && other.mNavigateAction == mNavigateAction
				&& other.mPasswordInput == mPasswordInput && other.mHasSettingsKey == mHasSettingsKey
				&& other.mQwertyLongInput==mQwertyLongInput && other.mF2KeyMode == mF2KeyMode
				&& other.mClobberSettingsKey == mClobberSettingsKey
				&& other.mShortcutKeyEnabled == mShortcutKeyEnabled && other.mHasShortcutKey == mHasShortcutKey
				&& other.mImeAction == mImeAction  && other.mLanguage == mLanguage
				&& other.mHideEmojiMode == mHideEmojiMode;
	}

	@Override
	public int hashCode() {
		// Returns the value cached at construction instead of rehashing on every lookup.
		return mHashCode;
	}

	@Override
	public String toString() {
		// Flags print only when set, each with its own leading space. Orientation and width are
		// joined, so a portrait id 720 wide prints as "port720"; mode and F2 names can print as
		// "null" for unnamed values.
		return String
				.format(Locale.getDefault(),
						"[%s.xml %s %s%d %s %s %s%s%s%s%s%s%s%s]", mXmlName,
						mLocale, (mOrientation == Configuration.ORIENTATION_PORTRAIT) ? "port"
								: "land", mWidth, modeName(mMode),
						EditorInfoCompatUtils.imeOptionsName(mImeAction), f2KeyModeName(mF2KeyMode),
						mClobberSettingsKey ? " clobberSettingsKey" : "",
						mNavigateAction ? " navigateAction" : "",
						mPasswordInput ? " passwordInput" : "", 
						mQwertyLongInput ? " QwertyLongInput" : "",						
						mHasSettingsKey ? " hasSettingsKey" : "",
						mShortcutKeyEnabled ? " shortcutKeyEnabled" : "",
						mHasShortcutKey ? " hasShortcutKey" : "");
	}

	/**
	 * Two null EditorInfos count as equivalent and one null as different; otherwise inputType,
	 * imeOptions, fieldId and privateImeOptions must all match, with TextUtils.equals treating two
	 * null option strings as equal.
	 */
	public static boolean equivalentEditorInfoForKeyboard(final EditorInfo a, final EditorInfo b) {
		if (a == null && b == null)
			return true;
		if (a == null || b == null)
			return false;
		return a.inputType == b.inputType &&
				a.imeOptions == b.imeOptions &&
				a.fieldId == b.fieldId &&
				TextUtils.equals(a.privateImeOptions, b.privateImeOptions);
	}

	/**
	 * Returns null for MODE_DATE, MODE_TIME, MODE_DATETIME and any unknown value; toString then
	 * prints "null".
	 */
	public static String modeName(final int mode) {
		switch (mode) {
		case MODE_TEXT:
			return "text";
		case MODE_URL:
			return "url";
		case MODE_EMAIL:
			return "email";
		case MODE_IM:
			return "im";
		case MODE_PHONE:
			return "phone";
		case MODE_NUMBER:
			return "number";
		}
		return null;
	}

	/**
	 * Returns null for any value outside the four F2KEY_MODE constants; toString then prints
	 * "null".
	 */
	public static String f2KeyModeName(final int f2KeyMode) {
		switch (f2KeyMode) {
		case F2KEY_MODE_NONE:
			return "none";
		case F2KEY_MODE_SETTINGS:
			return "settings";
		case F2KEY_MODE_SHORTCUT_IME:
			return "shortcutIme";
		case F2KEY_MODE_SHORTCUT_IME_OR_SETTINGS:
			return "shortcutImeOrSettings";
		}
		return null;
	}

	/**
	 * The masked action value computed by the constructor, not the raw imeOptions.
	 */
	public int imeAction() {
		return mImeAction;
	}
}
