/*
 * Runs the floating and split keyboard panels of the input method through one shared instance.
 * createInputView must run first: it stores the switcher, preferences and resources, builds the
 * FloatView and sets the enable flag that guards the main paths. startFloatMode builds three
 * keyboard ids (center, split left, split right) from the EditorInfo last given to loadKeyboard.
 * It hands those keyboards to the FloatView and posts a handler message, so updateFloating later
 * hides the docked input view and opens the panel. stopFloatMode and closeResource clear the
 * active flag and close the panel, and most other public methods forward to the FloatView.
 */
package com.almero.inputmethod.keyboard.floating;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import com.almero.inputmethod.keyboard.Keyboard;
import com.almero.inputmethod.keyboard.KeyboardId;
import com.almero.inputmethod.keyboard.KeyboardSwitcher;
import com.almero.inputmethod.keyboard.LatinKeyboardView;
import com.almero.inputmethod.skyime.InputView;
import com.almero.inputmethod.skyime.R;
import com.almero.inputmethod.skyime.SkyIME;
import com.almero.inputmethod.skyime.SkyImeLogger;
import com.almero.inputmethod.skyime.StaticInnerHandlerWrapper;
import com.almero.inputmethod.skyime.SubtypeSwitcher;
import com.almero.inputmethod.skyime.settings.SkySettingsValues;
import com.almero.inputmethod.skyime.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class FloatController {
	private static final String TAG = FloatController.class.getSimpleName();
	private static final boolean DEBUG = SkyImeLogger.sDBG;

	private SkyIME mSkyIme;
	private KeyboardSwitcher mKeyboardSwitcher;
	private FloatView mFloatView;
	private SharedPreferences mPrefs;

	private KeyboardId mSplitLKeyboardId; // mini floating left
	private KeyboardId mSplitRKeyboardId; // mini floating right
	private KeyboardId mFloatingKeyboardId; // floating center

	/**
	 * True from the moment a panel update is posted until stopFloatMode or closeResource runs;
	 * isShowing reports it, and startFloatMode uses it to decide whether to post again.
	 */
	private boolean mActive = false;
	/**
	 * Set by createInputView and cleared by onDestroy; startFloatMode, updateFloating and
	 * stopFloatMode do nothing while it is false.
	 */
	private boolean mEnable = false;
	
	/**
	 * Created when the class loads, before createInputView, so mFloatView and the other references
	 * stay null until then, and forwarding methods without a null check would throw if called
	 * earlier.
	 */
	private static final FloatController sInstance = new FloatController();
	private KeyboardId mCurrentId;
	private Resources mResources;
	private String mPackageName;
	/**
	 * Filled only by loadKeyboard and read when keyboard ids are built, so loadKeyboard must run
	 * before startFloatMode for the ids to match the current editor.
	 */
	private EditorInfo mEditorInfo;
	private boolean mVoiceKeyEnabled;


	/**
	 * Must precede every other use: it builds the FloatView on top of the switcher's docked input
	 * view and turns on the enable flag.
	 */
	public void createInputView(KeyboardSwitcher keyboardSwitcher, SkyIME skyIme, Context context, SharedPreferences pref) {
        mKeyboardSwitcher = keyboardSwitcher;
        mSkyIme = skyIme;
		mPrefs = pref;
		mResources = mSkyIme.getResources();
		mPackageName = mSkyIme.getPackageName();
		mFloatView = new FloatView(mSkyIme);
		mFloatView.init(skyIme, context, pref, keyboardSwitcher.getInputView());
		mEnable = true;
	}

	public static FloatController getInstance() {
		return sInstance;
	}

	/**
	 * Docked type tears the panel down and shows the docked view again; any other type loads the
	 * three keyboards into the FloatView, fills page-based keys and may post a panel update.
	 */
	public void startFloatMode(int type, int language, boolean v4frameChanged) {
		if (DEBUG) Log.i(TAG, "startFloatMode() type : " + type);

		if (mEnable) {
			makeKeyboard(language);
			View inputView = mKeyboardSwitcher.getInputView();
			if (type == FloatView.TYPE_DOCKED) {
				// The current type is backed up before stopFloatMode closes the panel.
				mFloatView.backupType();
				stopFloatMode();
				// Undoes the GONE that updateFloating sets on the docked view.
				if (inputView.getVisibility() != View.VISIBLE) {
					inputView.setVisibility(View.VISIBLE);
				}
			} else {
				Keyboard floatKeyboard = mKeyboardSwitcher.getKeyboard(mFloatingKeyboardId);
				Keyboard splitLKeyboard = mKeyboardSwitcher.getKeyboard(mSplitLKeyboardId);
				Keyboard splitRKeyboard = mKeyboardSwitcher.getKeyboard(mSplitRKeyboardId);

				mFloatView.setKeyboard(type, floatKeyboard, splitLKeyboard, splitRKeyboard);
				// The current id always comes from the center keyboard, even in split mode, and
				// getLanguage reads its language.
				mCurrentId = floatKeyboard.mId;

				// Number and emoticon pages take their keys from the switcher's current list, page
				// number and page size rather than from the XML alone.
				if (mCurrentId.getLanguage() == KeyboardId.LANG_NUM || mCurrentId.getLanguage() == KeyboardId.LANG_EMO) {						
					mFloatView.updateSymbolEmoticonKeys(type, mKeyboardSwitcher.getNumSymlist(), mKeyboardSwitcher.getPageNum(), mKeyboardSwitcher.getNumPerPage(), isPortraitOrientation());
				} else if (mCurrentId.getLanguage() == KeyboardId.LANG_EMOJI) {
					if(mKeyboardSwitcher.getEmojiMode() == KeyboardId.EMOJI_MODE_RECETNS)
						mFloatView.loadRecentKeys(type, mPrefs);
					else
						mFloatView.updateEmojiKeys(type, mKeyboardSwitcher.getEmojiMode(), mKeyboardSwitcher.getEmojiArray(), mKeyboardSwitcher.getPageNum(), mKeyboardSwitcher.getNumPerPage());
				}

				// getType still returns the previous type here because setType runs only below;
				// for example, switching a showing floating panel to split gives old type != new
				// type, so an update is posted. A forced frame change also posts.
				if (mActive == false || mFloatView.getType() != type || v4frameChanged == true) {
					mActive = true;
					// The panel is opened by updateFloating when the handler processes this
					// message, not inside this call.
					mHandler.postUpdateFloatView();
				}
			}
			// Runs on both branches, so the docked path also records TYPE_DOCKED as the view's
			// type.
			mFloatView.setType(type);
			mFloatView.updateShiftState();
		}
	}

	private void updateFloating() {
		if (mEnable) {
			// The panel opens in landscape always, and in portrait only when the portrait floating
			// setting allows it.
			if (SkySettingsValues.usePortraitFloatingMode(mResources) || !isPortraitOrientation()) {
				View inputView = mKeyboardSwitcher.getInputView();
				if (inputView.getVisibility() == View.VISIBLE) {
					inputView.setVisibility(View.GONE);
				}
				mFloatView.setType(mFloatView.getType());
				mFloatView.startFloatPanel(mFloatView.getType());
			}
		}
	}

	public void setType(int type) {
		mFloatView.setType(type);
	}

	public void setLandscapePrevType(int type) {
		mFloatView.setLandscapePrevType(type);
	}

	public int getType() {
		return mFloatView.getType();
	}

	public int getLanguage() {
		// Returns LANG_NONE until a floating keyboard has been set up.
		return (mCurrentId == null) ? KeyboardId.LANG_NONE : mCurrentId.getLanguage();
	}

	/**
	 * Unlike stopFloatMode, this checks neither the enable flag nor a null FloatView.
	 */
	public void closeResource() {
		mActive = false;
		mFloatView.stopFloatPanel();
	}

	public void onDestroy() {
		mEnable = false;
	}

	public KeyboardId getCurrentKeyboardID() {
		return mCurrentId;
	}

	public LatinKeyboardView getKeyboardView() {
		return mFloatView.getKeyboardView(mFloatView.getType());
	}

	public void stopFloatMode() {
		mActive = false;
		if (mFloatView != null && mEnable == true) {
			mFloatView.stopFloatPanel();
		}
	}

	/**
	 * Only stores the values; they take effect at the next startFloatMode.
	 */
	public void loadKeyboard(EditorInfo editorInfo, boolean voiceKeyEnabled) {
		mEditorInfo = editorInfo;
		mVoiceKeyEnabled = voiceKeyEnabled;
	}

	/**
	 * Pages 0, 1 and 2 are built with input modes 4, 5 and 6 respectively.
	 */
	private void makeKeyboard(int language) {
		// The page argument selects the layout family in getKeyboardId: 0 is the center board, 1
		// and 2 the split halves.
		mFloatingKeyboardId = getKeyboardId(mEditorInfo, 0, false, language, false, KeyboardId.INPUT_MODE_FLOATING);
		mSplitLKeyboardId = getKeyboardId(mEditorInfo, 1, false, language, false, KeyboardId.INPUT_MODE_FLOATING_LEFT);
		mSplitRKeyboardId = getKeyboardId(mEditorInfo, 2, false, language, false, KeyboardId.INPUT_MODE_FLOATING_RIGHT);
	}

	// page: 0 = floating keyboard, 1 = split left, 2 = split right
	private KeyboardId getKeyboardId(EditorInfo editorInfoData, int page, boolean isShift, int language, boolean isLonginputKeyboard, int inputMode) {
		// Picks an XML layout from the editor's keyboard mode, the language and the page, then
		// sizes it to the target panel width and wraps it in a KeyboardId.
		int keyboardMode = Utils.getKeyboardMode(editorInfoData);
		int xmlId = 0;
		int floatType = FloatView.TYPE_FLOATING;
		boolean noLanguageOnSpacebar;
		// Either private IME option is enough to hide the language label on the space bar.
		if (Utils.inPrivateImeOptions(mPackageName, "noSettingsKey", editorInfoData)
				|| Utils.inPrivateImeOptions("com.google.android.inputmethod.latin", "forceAscii", editorInfoData)) {
			noLanguageOnSpacebar = true;
		} else {
			noLanguageOnSpacebar = false;
		}

		boolean hasSettingsKey = false;
		int f2key = KeyboardSwitcher.getF2KeyMode(false, noLanguageOnSpacebar);
		boolean hasShortcutKey = mVoiceKeyEnabled;
		// The locale is always US here, whatever the language argument.
		Locale locale =Locale.US;
		Configuration conf = mResources.getConfiguration();
		DisplayMetrics metrics = mResources.getDisplayMetrics();
		// Full screen width is only a fallback, used when the FloatView has no keyboard view for
		// the chosen panel type.
		int floatDisplayWidth = metrics.widthPixels;
		boolean isPortrait = false;
		// When false, the Korean and English center pages ignore the user's layout preference and
		// use QWERTY.
		if (SkySettingsValues.usePortraitFloatingMode(mResources) && isPortraitOrientation()) {
			isPortrait = true;
		}

		// Phone and number editors override the passed language with LANG_NUM, which also affects
		// the width choice and the stored id.
		switch(keyboardMode) {
		case KeyboardId.MODE_PHONE:
			{
				String model = Build.MODEL;
				// The device model string decides between two phone layout sets.
				if (model != null && model.endsWith("K")) {
					switch(page)
					{
					case 0:
						xmlId = R.xml.kbd_phone_floating;
						break;
					case 1:
						xmlId = R.xml.kbd_phone_floating_left;
						floatType = FloatView.TYPE_SPLIT;
						break;
					case 2:
						xmlId = R.xml.kbd_phone_floating_right;
						floatType = FloatView.TYPE_SPLIT;
						break;
					}
				} else {
					switch(page)
					{
					case 0:
						xmlId = R.xml.kbd_phone_s_l_floating;
						break;
					case 1:
						xmlId = R.xml.kbd_phone_s_l_floating_left;
						floatType = FloatView.TYPE_SPLIT;
						break;
					case 2:
						xmlId = R.xml.kbd_phone_s_l_floating_right;
						floatType = FloatView.TYPE_SPLIT;
						break;
					}
				}
				language = KeyboardId.LANG_NUM;
				break;
			}
		case KeyboardId.MODE_NUMBER:
			switch(page)
			{
			case 0:
				xmlId = R.xml.kbd_number_floating;
				break;
			case 1:
				xmlId = R.xml.kbd_number_floating_left;
				floatType = FloatView.TYPE_SPLIT;
				break;
			case 2:
				xmlId = R.xml.kbd_number_floating_right;
				floatType = FloatView.TYPE_SPLIT;
				break;
			}
			language = KeyboardId.LANG_NUM;
			break;
		default:
			if (language == KeyboardId.LANG_KOR)
			{
				switch(page)
				{
				case 0:
					// Only the center page honours the Korean layout setting; both split halves
					// always use QWERTY.
					int type = (isPortrait)? SkySettingsValues.getKorKeyboardType(mPrefs, mResources) : KeyboardId.TYPE_KOR_QWERTY1;
					switch(type)
					{
					case KeyboardId.TYPE_KOR_SKY:
						xmlId = R.xml.kbd_kor_sky_floating;
						break;
					case KeyboardId.TYPE_KOR_QWERTY1:
						xmlId = R.xml.kbd_kor_qwerty_floating;
						break;
					case KeyboardId.TYPE_KOR_CHUNJIIN:
						xmlId = R.xml.kbd_kor_chunjiin_floating;
						break;
					case KeyboardId.TYPE_KOR_NARATGUL:
						xmlId = R.xml.kbd_kor_naratgul_floating;
						break;
					case KeyboardId.TYPE_KOR_QWERTY2:
						xmlId = R.xml.kbd_kor_qwerty2_floating;
						break;
					default:
						xmlId = R.xml.kbd_kor_qwerty_floating;
						// An unknown layout type falls back to QWERTY and logs a stack trace
						// instead of failing.
						SkyImeLogger.logOnException(TAG, new Throwable());
					}
					break;
				case 1:
					xmlId = R.xml.kbd_kor_qwerty_floating_left;
					floatType = FloatView.TYPE_SPLIT;
					break;
				case 2:
					xmlId = R.xml.kbd_kor_qwerty_floating_right;
					floatType = FloatView.TYPE_SPLIT;
					break;
				}
			}
			else if (language == KeyboardId.LANG_ENG)
			{
				switch(page)
				{
				case 0:
					int type = (isPortrait)? SkySettingsValues.getEngKeyboardType(mPrefs, mResources) : KeyboardId.TYPE_ENG_QWERTY;
					switch(type)
					{
					case KeyboardId.TYPE_ENG_KEYPAD:
						xmlId = R.xml.kbd_eng_keypad_floating;
						break;
					case KeyboardId.TYPE_ENG_QWERTY:
						xmlId = R.xml.kbd_eng_qwerty_floating;
						break;
					default:
						xmlId = R.xml.kbd_eng_qwerty_floating;
						SkyImeLogger.logOnException(TAG, new Throwable());
					}
					break;
				case 1:
					xmlId = R.xml.kbd_eng_qwerty_floating_left;
					floatType = FloatView.TYPE_SPLIT;
					break;
				case 2:
					xmlId = R.xml.kbd_eng_qwerty_floating_right;
					floatType = FloatView.TYPE_SPLIT;
					break;
				}
			}
			else if (language == KeyboardId.LANG_NUM) {
				switch(page)
				{
				case 0:
					xmlId = R.xml.kbd_number_symbols_page1_floating;
					break;
				case 1:
					xmlId = R.xml.kbd_number_symbols_page1_floating_left;
					floatType = FloatView.TYPE_SPLIT;
					break;
				case 2:
					xmlId = R.xml.kbd_number_symbols_page1_floating_right;
					floatType = FloatView.TYPE_SPLIT;
					break;
				}
			} else if (language == KeyboardId.LANG_EMO) {
				switch(page)
				{
				case 0:
					xmlId = R.xml.kbd_emoticon_page1_floating;
					break;
				case 1:
					xmlId = R.xml.kbd_emoticon_page1_floating_left;
					floatType = FloatView.TYPE_SPLIT;
					break;
				case 2:
					xmlId = R.xml.kbd_emoticon_page1_floating_right;
					floatType = FloatView.TYPE_SPLIT;
					break;
				}
			}
			else if (language == KeyboardId.LANG_EMOJI) {
				switch(page)
				{
				case 0:
					xmlId = R.xml.kbd_emoji_page1_floating;
					break;
				case 1:
					xmlId = R.xml.kbd_emoji_page1_floating_left;
					floatType = FloatView.TYPE_SPLIT;
					break;
				case 2:
					xmlId = R.xml.kbd_emoji_page1_floating_right;
					floatType = FloatView.TYPE_SPLIT;
					break;
				}
			}
			else
			{
				// An unknown language gets a dummy layout on every page, and floatType stays
				// TYPE_FLOATING even for split pages.
				xmlId = R.xml.kbd_dummy;
				SkyImeLogger.logOnException(TAG, new Throwable());
			}
			break;
		}
		LatinKeyboardView keyboardView = mFloatView.getKeyboardView(floatType);
		if (keyboardView != null) {
			// Width is the panel dimension minus the view's horizontal padding; for example, a 300
			// px panel with 10 px padding on each side gives 280 px for the keys.
			if (floatType == FloatView.TYPE_FLOATING) {
				floatDisplayWidth = mResources.getDimensionPixelSize(R.dimen.floating_popup_width);
				floatDisplayWidth = floatDisplayWidth - keyboardView.getPaddingLeft() - keyboardView.getPaddingRight();
			} else if (floatType == FloatView.TYPE_SPLIT) {
				if (page == 1) {
					// For emoji and emoticon the left half takes the right-half width; language
					// here is the value after any override above.
					if(language != KeyboardId.LANG_EMOJI && language != KeyboardId.LANG_EMO)
						floatDisplayWidth = mResources.getDimensionPixelSize(R.dimen.floating_popup_split_left_width);
					else
						floatDisplayWidth = mResources.getDimensionPixelSize(R.dimen.floating_popup_split_right_width);
				} else if (page == 2) {
					floatDisplayWidth = mResources.getDimensionPixelSize(R.dimen.floating_popup_split_right_width);
				}
				floatDisplayWidth = floatDisplayWidth - keyboardView.getPaddingLeft() - keyboardView.getPaddingRight();
			}
		}
		// The long-input flag is read from settings for the current input locale on every call.
		boolean isLongInputKeyboard = new SkySettingsValues(mPrefs, mSkyIme, SubtypeSwitcher.getInstance().getInputLocaleStr()).isQwertyLongInput();
		// The id's name is the resource entry name of the chosen layout.
		return new KeyboardId(mResources.getResourceEntryName(xmlId),
							  xmlId,
							  locale,
							  conf.orientation,
							  floatDisplayWidth,
							  keyboardMode,
							  editorInfoData,
							  hasSettingsKey, isLongInputKeyboard, f2key, noLanguageOnSpacebar, true, hasShortcutKey, language, inputMode);
	}

	/**
	 * This and the next two methods apply to whatever panel type the FloatView currently holds and
	 * do nothing before createInputView.
	 */
	public void updateSymbolEmoticonKeys(ArrayList<String> flickKeys, int pageNum, int numPerPage, boolean isPortrait) {
		if(mFloatView != null)
			mFloatView.updateSymbolEmoticonKeys(mFloatView.getType(), flickKeys, pageNum, numPerPage, isPortrait);
	}
	
	public void updateEmojiKeys(int emojiMode, String[] keyArray, int pageNum, int numPerPage) {
		if(mFloatView != null)
			mFloatView.updateEmojiKeys(mFloatView.getType(), emojiMode, keyArray, pageNum, numPerPage);
	}

	public void loadRecentKeys(SharedPreferences pref) {
		if(mFloatView != null)
			mFloatView.loadRecentKeys(mFloatView.getType(), pref);
	}
	
	/**
	 * This and the next three shift methods call the FloatView without a null check, so they need
	 * createInputView to have run.
	 */
	public void setManualEnglishShifteMode() {
		mFloatView.setManualEnglishShifteMode();
	}

	public void setManualTemporaryUpperCase(boolean shifted) {
		mFloatView.setManualTemporaryUpperCase(shifted);
	}

	public void setAutomaticTemporaryUpperCase() {
		mFloatView.setAutomaticTemporaryUpperCase();
	}

	public void setShiftLocked(boolean locked) {
		mFloatView.setShiftLocked(locked);
	}

	/**
	 * Both last-position getters return 0 when no FloatView exists yet.
	 */
	public float getFloatingMoveLastX() {
		return (mFloatView != null) ? mFloatView.getMoveLastPositionX() : 0.0f;
	}

	public float getFloatingMoveLastY() {
		if (mFloatView != null) {
			return mFloatView.getMoveLastPositionY();
		} else {
			return 0.0f;
		}
	}

	public void dimKeyboard(boolean dim) {
		if (mFloatView != null)
			mFloatView.dimKeyboard(dim);
	}

	/**
	 * Orientation is read fresh from the configuration on each call rather than cached.
	 */
	private boolean isPortraitOrientation() {
		Configuration conf = mResources.getConfiguration();
		return (conf.orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	public boolean isFloatingMoveMode() {
		return (mFloatView != null) ? mFloatView.isFloatingMoveMode() : false;
	}

	public boolean isShowing() {
		return mActive;
	}

	public void setFloatViewMoving(boolean val) {
		if(mFloatView != null)
			mFloatView.setFloatViewMoving(val);
	}
	
	public void initFloatingPositionForVITA() {
		if(mFloatView != null)
			mFloatView.initFloatingPositionForVITA();
	}

	/**
	 * Passing true forces a posted panel update even when the type and active state are unchanged;
	 * the popup is then refreshed directly.
	 */
	public void updateFloatingWindows() {
		startFloatMode(getType(), getLanguage(), true);
		mFloatView.updateFloatingPopup();
	}

	public InputView getCurrentInputView() {
		return mFloatView.getCurrentInputView();
	}

	public PopupWindow getCurrentPopupWindow() {
		return mFloatView.getCurrentPopupWindow();
	}

	/**
	 * Each message it handles runs on the thread of the handler's looper.
	 */
	public final UIHandler mHandler = new UIHandler(this);
	/**
	 * Reaches the controller through the wrapper's getOuterInstance rather than as an inner class.
	 */
	public static class UIHandler extends StaticInnerHandlerWrapper<FloatController> {
		private static final int MSG_UPDATE_FLOATVIEW 	= 0;

		public UIHandler(FloatController floatController) {
			super(floatController);
		}

		@Override
		public void handleMessage(Message msg) {
			FloatController fc = getOuterInstance();
			switch (msg.what) {
			case MSG_UPDATE_FLOATVIEW:
				// Uses the controller without a null check.
				fc.updateFloating(); 
				break;
			}
		}

		public void postUpdateFloatView() {
			// A zero delay still queues the message, so the update runs after the posting call has
			// returned.
			sendMessageDelayed(obtainMessage(MSG_UPDATE_FLOATVIEW), 0);
		}
	}
}
