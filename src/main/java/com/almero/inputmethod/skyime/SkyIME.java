/*
 * Implements an on-screen and hardware-keyboard input method that turns key codes, text and key
 * events into edits of the focused field through its InputConnection. Korean keys pass through a
 * Hangul automaton and multitap English letters through an English automaton. The automaton output
 * is mirrored into a WordComposer, whose text is shown as composing text until a separator, a
 * timeout or a mode change commits it. Separators may commit an auto-correction drawn from Suggest
 * and its user, contacts and user-history dictionaries, and the resulting LastComposedWord lets
 * the next backspace undo that commit. Input-method lifecycle callbacks go through UIHandler,
 * which also debounces suggestion, shift and multitap work and holds back callbacks for a short
 * window after a rotation. Receivers and content observers keep ringer mode, call state,
 * touch-feedback settings and the theme choice current for key sound and vibration.
 */
package com.almero.inputmethod.skyime;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.PrintWriterPrinter;
import android.util.Printer;
import android.util.SparseIntArray;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import com.almero.inputmethod.accessibility.AccessibilityUtils;
import com.almero.inputmethod.accessibility.AccessibleKeyboardViewProxy;
import com.almero.inputmethod.compat.CompatUtils;
import com.almero.inputmethod.compat.EditorInfoCompatUtils;
import com.almero.inputmethod.compat.InputMethodManagerCompatWrapper;
import com.almero.inputmethod.compat.InputMethodServiceCompatWrapper;
import com.almero.inputmethod.compat.InputTypeCompatUtils;
import com.almero.inputmethod.compat.SuggestionSpanUtils;
import com.almero.inputmethod.compat.VibratorCompatWrapper;
import com.almero.inputmethod.keyboard.Keyboard;
import com.almero.inputmethod.keyboard.KeyboardActionListener;
import com.almero.inputmethod.keyboard.KeyboardId;
import com.almero.inputmethod.keyboard.KeyboardSwitcher;
import com.almero.inputmethod.keyboard.KeyboardView;
import com.almero.inputmethod.keyboard.LatinKeyboardView;
import com.almero.inputmethod.skyime.settings.SkySettings;
import com.almero.inputmethod.skyime.settings.SkySettingsActivity;
import com.almero.inputmethod.skyime.settings.SkySettingsValues;
import com.almero.inputmethod.skyime.size.KeyboardHeightControlPreference;
import com.almero.inputmethod.skyime.utils.CollectionUtils;
import com.almero.inputmethod.skyime.utils.EditingUtils;
import com.almero.inputmethod.skyime.utils.InputTypeUtils;
import com.almero.inputmethod.skyime.utils.LocaleUtils;
import com.almero.inputmethod.skyime.utils.StringUtils;
import com.almero.inputmethod.skyime.utils.Utils;
import com.almero.inputmethod.style.KeyDrawable;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SkyIME extends InputMethodServiceCompatWrapper implements
        KeyboardActionListener, SuggestionsView.Listener,
        TargetApplicationGetter.OnTargetApplicationKnownListener {

    /**
     * Added to the screen receiver's filter in onCreate; the receiver's onReceive has no branch
     * for it.
     */
    public static final String ACTION_PEN_STATE = "com.almero.intent.action.PEN_STATE";
    /**
     * Handled by mScreenReceiver: the int extra "theme_type" is written to preferences as a
     * string, but only when it indexes an existing keyboard preset.
     */
    public static final String ACTION_MOBILE_THEME_CHANGED = "android.intent.action.MOBILE_THEME_SET_CHANGED";
    /**
     * Handled by ConfigurationChangeReceiver, which stores the "keyboard_type" string extra as the
     * Korean keyboard type in the default preferences.
     */
    private static final String ACTION_SETUP_KOREAN_KEYBOARD_TYPE = "com.almero.inputmethod.skyime.SETUP_KOREAN_KEYBOARD_TYPE";
    /**
     * Handled by ConfigurationChangeReceiver, which copies the "is_setupwizard_finished" extra
     * into the static mIsSetupWizrdFinished, treating a missing extra as true.
     */
    private static final String ACTION_IS_SETUPWIZARD_FINISHED = "com.almero.inputmethod.skyime.IS_SETUPWIZARD_FINISHED";

    private static final String TAG = SkyIME.class.getSimpleName();
    /**
     * Besides gating logging, DEBUG turns on the consistency checks in revertCommit, which throw a
     * RuntimeException when the text before the cursor does not match the commit being reverted.
     */
    private static final boolean DEBUG = SkyImeLogger.sDBG;
    private static final boolean TRACE = false;

    /**
     * When privateImeOptions contains this marker, onStartInputViewInternal sets mVitaMode, and
     * launchSettingsClass forwards that flag to the settings screen as the "vita_mode" extra.
     */
    public static final String IME_OPTION_VITA_MODE = "com.almero.skyime.mode=vita";
    /**
     * This value starts with IME_OPTION_VITA_MODE, so it also turns on vita mode; only when
     * privateImeOptions equals it exactly are the keyboard preferences cleared as well.
     */
    public static final String IME_OPTION_SETTING_INIT = "com.almero.skyime.mode=vita_init";
    public static final String IME_OPTION_NO_SETTINGS_KEY = "noSettingsKey";
    public static final String IME_OPTION_NO_MICROPHONE = "noMicrophoneKey";
    public static final String IME_OPTION_NO_EMOJI = "com.almero.skyime.noEmoji";
    /**
     * Prefix of a transparency percentage read from the end of privateImeOptions; for example
     * "...opacity:30" yields an alpha of (100 - 30) / 100 = 0.7 for the keyboard and the
     * suggestion strip.
     */
    public static final String IME_OPTION_RCS_TRANSPARENT = "com.lge.ime.opacity:";
    public static final String IME_OPTION_FORCE_ASCII = "forceAscii";
    /**
     * Of these forced-mode markers, only kor, engu, engl and num are checked by getSkyOptions,
     * which folds engu and engl into the same English result.
     */
    public static final String IME_OPTION_DEFAULT_KOR = "com.almero.skyime.mode=kor";
    public static final String IME_OPTION_DEFAULT_ENG_U = "com.almero.skyime.mode=engu";
    public static final String IME_OPTION_DEFAULT_ENG_L = "com.almero.skyime.mode=engl";
    public static final String IME_OPTION_DEFAULT_PEN_MODE = "com.almero.skyime.mode=pen";
    public static final String IME_OPTION_DEFAULT_NUM = "com.almero.skyime.mode=num";
    public static final String IME_OPTION_DEFAULT_HWR_FULL_MODE = "com.almero.skyime.mode=hwrf";
    public static final String IME_OPTION_VIB_LEVEL = "com.almero.skyime.vibLevel=";
    public static final String IME_OPTION_KEYBOARD_HEIGHT_CONTROL_MODE = "com.almero.skyime.heightControl";
    public static final String IME_OPTION_USE_ACTION_LABEL = "com.almero.skyime.useActionKeyLabel";
    public static final String IME_OPTION_NO_MICROPHONE_COMPAT = "nm";

    /**
     * Pixels added to the bottom of the touchable region that onComputeInsets reports.
     */
    private static final int EXTENDED_TOUCHABLE_REGION_HEIGHT = 100;
    /**
     * Request code accepted by onCustomRequest; it opens the system input method picker only when
     * more than one IME or subtype is enabled.
     */
    public static final int CODE_SHOW_INPUT_METHOD_PICKER = 1;

    /**
     * Sentinel for an unknown cursor offset; it is also passed as the x and y coordinates when
     * reporting a separator that came from a suggestion or a revert.
     */
    private static final int NOT_A_CURSOR_POSITION = -1;
    /**
     * Milliseconds within which a repeated backspace counts as part of the same run; a backspace
     * later than this after the previous key, or any other key, restarts mDeleteCount at zero.
     */
    private static final int QUICK_PRESS = 200;
    /**
     * Length in milliseconds of the window, opened after an orientation change, during which start
     * and finish callbacks are recorded instead of run.
     */
    private static final int PENDING_IMS_CALLBACK_DURATION = 800;
    /**
     * Once more than this many backspaces have arrived in one quick run, each further backspace
     * deletes one extra character before the DEL key event.
     */
    private static final int DELETE_ACCELERATE_AT = 20;

    public static final String SUBTYPE_EXTRA_VALUE_SUPPORT_TOUCH_POSITION_CORRECTION = "SupportTouchPositionCorrection";
    public static final String SUBTYPE_EXTRA_VALUE_KEYBOARD_LOCALE = "KeyboardLocale";
    public static final String SUBTYPE_EXTRA_VALUE_ASCII_CAPABLE = "AsciiCapable";

    public static final boolean USE_BINARY_CONTACTS_DICTIONARY = true;
    public static final boolean USE_BINARY_USER_DICTIONARY = true;

    /**
     * SPACE_STATE_DOUBLE is set when a double space was turned into ". ", so that the next
     * backspace, handed the state saved before the key, can turn it back into two spaces.
     */
    private static final int SPACE_STATE_NONE = 0;
    private static final int SPACE_STATE_DOUBLE = 1;

    /**
     * Results of getSkyOptions; a restarting onStartInput keeps the current keyboard state only
     * for NULL or values above NUM, so any forced mode reloads the keyboard.
     */
    private static final int SKY_PRIVATE_OPTIONS_NULL = 0;
    private static final int SKY_PRIVATE_OPTIONS_KOR = 1;
    private static final int SKY_PRIVATE_OPTIONS_ENG = 2;
    private static final int SKY_PRIVATE_OPTIONS_NUM = 3;

    /**
     * Maps hardware key codes A to Z to Hangul automaton codes; it is filled from two parallel
     * resource arrays in createQwertyMap and, being static, is shared by every instance.
     */
    private static SparseIntArray mQwertyMap = new SparseIntArray();
    /**
     * Written only by the setup-wizard broadcast handled in ConfigurationChangeReceiver.
     */
    private static boolean mIsSetupWizrdFinished = false;

    private AlertDialog mHanjaChoosingDialog;
    private InputMethodManagerCompatWrapper mImm;
    private Resources mResources;
    private SkySettingsValues mSettingsValues;
    private SharedPreferences mPrefs;
    private KeyboardSwitcher mKeyboardSwitcher;
    private SubtypeSwitcher mSubtypeSwitcher;
    private Edit mEdit;
    private AudioManager mAudioManager;
    private VibratorCompatWrapper mVibrator;
    private TelephonyManager mTelephonyManager;
    private String mInputMethodId;
    /**
     * mVibrateOn comes from settings in loadSettings, while mVibrateWhenRinging mirrors the
     * "vibrate_when_ringing" system setting and suppresses key vibration during an incoming ring.
     */
    private boolean mVibrateOn;
    private boolean mVibrateWhenRinging;
    private boolean mSoundOn;
    private boolean mOneHand = false;
    private int mHeightIndex = 0;
    private boolean mSilentModeOn;
    /**
     * -1 means unset; vibrate() prefers mPrivateVibLevel, which comes from the editor's options,
     * and otherwise uses mVibLevel, which comes from the "touch_vibration_level" system setting.
     */
    private int mVibLevel = -1;
    private int mPrivateVibLevel = -1;
    /**
     * Guards mUpdatingTouchEffectInfo so that at most one LoadTouchEffectInfoTask is started at a
     * time; the task clears the flag under this lock when it finishes.
     */
    private Object mUpdatingLock = new Object();
    private boolean mUpdatingTouchEffectInfo;
    AlertDialog mGestureHelpDialog;

    /*
     * Automata
     */
    private Automata mSkyAutomata = null;
    /**
     * mSkyAutomata handles on-screen Korean keys, mEngAutomata handles multitap English letters
     * and mSkyAutomataHW handles Korean typed on a hardware keyboard; initAutomata resets all
     * three together.
     */
    private Automata mEngAutomata = null;
    private Automata mSkyAutomataHW = null;
    /**
     * Set once a hardware key has produced text; while it is set the suggestion strip is not
     * requested, and the next on-screen key commits the composing word and clears it.
     */
    private boolean mIsHWInputType = false;
    /**
     * Whether hardware letter keys are mapped to Hangul; it starts from the system locale and
     * field type in onStartInputInternal and is flipped by the toggle keys in onKeyDown.
     */
    private boolean mIsHWKoreanMode = true;
    /**
     * Set from the editor's input type at each start; in a web field, hardware characters that are
     * not mapped to Hangul are committed at once instead of going to the system handler.
     */
    private boolean mIsWebInputType = false;

    private View mExtractArea;
    private View mKeyPreviewBackingView;
    private SuggestionsView mSuggestionsView;
    private View mSuggestionsContainer;
    private ImageButton mOneHandToLeftBtn;
    private ImageButton mOneHandToRightBtn;
    /**
     * Record of the last commit; backspace asks it whether the commit can be reverted, and most
     * keys deactivate it in onCodeInput.
     */
    private LastComposedWord mLastComposedWord = LastComposedWord.NOT_A_COMPOSED_WORD;
    /**
     * Holds the word currently shown as composing text, together with the count of trailing
     * characters still owned by an automaton.
     */
    private WordComposer mWordComposer = new WordComposer();
    
    /**
     * When this text still sits right before the cursor, backspace deletes all of it at once;
     * onCodeInput sets it back to null after every key.
     */
    private CharSequence mEnteredText;
    /**
     * Consecutive quick backspaces; compared against DELETE_ACCELERATE_AT to speed up deletion.
     */
    private int mDeleteCount;
    private long mLastKeyTime;
    /**
     * Cleared by UIHandler.startModeChageTimer and set back when MSG_FULL_HWR_MODE_CHAGE_DELAY
     * arrives; enableModeChange reports it.
     */
    private boolean mEnableModeChage = true;
    private boolean mInputTypeNoAutoCorrect;
    private boolean mApplicationSpecifiedCompletionOn;
    private CompletionInfo[] mApplicationSpecifiedCompletions;
    private InputAttributes mInputAttributes;
    /**
     * Last selection reported to or set by this service; commitCurrentAutoCorrection uses the end
     * offset to place its CorrectionInfo.
     */
    private int mLastSelectionStart = NOT_A_CURSOR_POSITION;
    private int mLastSelectionEnd = NOT_A_CURSOR_POSITION;
    
    /**
     * Input type of the current field; TYPE_NULL (0) disables both suggestions and phoneme
     * segmentation.
     */
    private int mInputType = InputType.TYPE_NULL;
    /**
     * Call state and ringer mode, read by playKeyEffect to decide between sound and vibration.
     */
    private int mCallState;
    private int mRingerMode;
    private int mConfigKeyboard;
    private int mDisplayOrientation;
    private int mSpaceState;
    /**
     * 0 for no correction, 1 for auto-correction, 2 for auto-correction with bigram suggestions,
     * as computed by updateCorrectionMode.
     */
    private int mCorrectionMode;
    /**
     * Set before this service changes the text or cursor itself, so that the next
     * onUpdateSelection treats the move as expected rather than as a user move.
     */
    private boolean mExpectingUpdateSelection;
    /*
     * Suggest
     */
    private boolean mKorSuggestionEnable = true;
    private Suggest mSuggest;
    private Dictionary mUserDictionary;
    private boolean mIsMainDictionaryAvailable;
    private boolean mIsAutoCorrectionIndicatorOn;
    private boolean mIsUserDictionaryAvailable;
    private UserHistoryDictionary mUserHistoryDictionary;
    private ApplicationInfo mTargetApplicationInfo;
    private ContentObserver mTouchEffectSettingsObserver;
    private ContentObserver mVibrateRingingObserver;
    private Locale mLocale;
    /**
     * Recent emoji keys, newest first: Integer code points from keys and Strings from text keys,
     * capped at 32 and persisted as JSON through saveRecentKeys.
     */
    private final ArrayDeque<Object> mGridKeys = CollectionUtils.newArrayDeque();

    /**
     * Runs loadTouchEffectInfoAsync off the main thread; onPostExecute clears
     * mUpdatingTouchEffectInfo under mUpdatingLock so that startTouchEffectInfoLoadingTaskLocked
     * can start another load.
     */
    private class LoadTouchEffectInfoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... v) {
            loadTouchEffectInfoAsync();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            synchronized (mUpdatingLock) {
                mUpdatingTouchEffectInfo = false;
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Index into the separator cycle of handleSeparatorCJI; -1 means no separator is waiting, and
     * a non-negative value makes several paths commit that separator before going on.
     */
    private int mMultitapCount = -1;

    /**
     * Main-thread handler that debounces suggestion, shift, bigram and multitap work by removing
     * any queued message of a kind before posting it again. It also keeps the order of
     * input-method callbacks across an orientation change: inside a timed window it records start
     * and finish calls as flags and replays them on the next callback that is allowed to run.
     */
    public static class UIHandler extends StaticInnerHandlerWrapper<SkyIME> {
        private static final int MSG_UPDATE_SUGGESTIONS = 0;
        private static final int MSG_UPDATE_SHIFT_STATE = 1;
        private static final int MSG_SPACE_TYPED = 5;
        private static final int MSG_SET_BIGRAM_PREDICTIONS = 7;
        private static final int MSG_PENDING_IMS_CALLBACK = 8;
        private static final int MSG_MULTITAP_TIMEOUT = 20;
        private static final int MSG_FULL_HWR_MODE_CHAGE_DELAY = 23;
        private static final int MSG_UPDATE_RECOGNIZE_RESULTS = 30;
        private static final int MSG_CLEAR_RECOGNIZE_PANEL = 31;
        private static final int MSG_UPDATE_FULL_HWR = 33;
        private static final int MSG_IGNORE_KEYEVENT = 34;

        /**
         * Read from resources in onCreate, which must run before any of the post methods is used.
         */
        private int mDelayUpdateSuggestions;
        private int mDelayUpdateShiftState;
        private int mDelayModeChange;
        private int mDelayFullHwrUpdate;
        private long mDoubleSpacesTurnIntoPeriodTimeout;
        /**
         * Rotation bookkeeping: mIsOrientationChanging is set when the configuration changes,
         * mPendingSuccessiveImsCallback when the first restarting start arrives, and the three
         * pending flags record calls made while the window is open.
         */
        private boolean mIsOrientationChanging;
        private boolean mPendingSuccessiveImsCallback;
        private boolean mHasPendingStartInput;
        private boolean mHasPendingFinishInputView;
        private boolean mHasPendingFinishInput;
        /**
         * EditorInfo of the last applied onStartInputView; a second start inside the window with
         * an equivalent editor is dropped.
         */
        private EditorInfo mAppliedEditorInfo;

        public UIHandler(SkyIME ownerInstance) {
            super(ownerInstance);
        }

        public void onCreate() {
            final Resources res = getOuterInstance().getResources();
            mDelayUpdateSuggestions =
                    res.getInteger(R.integer.config_delay_update_suggestions);
            mDelayUpdateShiftState =
                    res.getInteger(R.integer.config_delay_update_shift_state);
            mDoubleSpacesTurnIntoPeriodTimeout = res.getInteger(
                    R.integer.config_double_spaces_turn_into_period_timeout);
        }

        /**
         * MSG_SPACE_TYPED and MSG_PENDING_IMS_CALLBACK have no case here: they only act as timers
         * whose presence in the queue is tested with hasMessages.
         */
        @Override
        public void handleMessage(Message msg) {
            final SkyIME skyIme = getOuterInstance();
            final KeyboardSwitcher switcher = skyIme.mKeyboardSwitcher;
            switcher.getKeyboardView();
            switch (msg.what) {
            case MSG_UPDATE_SUGGESTIONS:
                skyIme.updateSuggestions();
                break;
            case MSG_UPDATE_SHIFT_STATE:
                switcher.updateShiftState();
                break;
            case MSG_SET_BIGRAM_PREDICTIONS:
                skyIme.updateBigramPredictions();
                break;
            case MSG_MULTITAP_TIMEOUT:
                skyIme.resetMultitap();
                break;
            case MSG_FULL_HWR_MODE_CHAGE_DELAY:
                skyIme.mEnableModeChage = true;
                break;
            case MSG_IGNORE_KEYEVENT:
                skyIme.mLockKeyEvent = false;
                break;
            }
        }

        /**
         * Repeated calls within the delay replace each other, so a burst of keys yields a single
         * updateSuggestions mDelayUpdateSuggestions milliseconds after the last key.
         */
        public void postUpdateSuggestions() {
            removeMessages(MSG_UPDATE_SUGGESTIONS);
            sendMessageDelayed(obtainMessage(MSG_UPDATE_SUGGESTIONS),
                    mDelayUpdateSuggestions);
        }

        public void updateFullHwrRect() {
            removeMessages(MSG_UPDATE_FULL_HWR);
            sendMessageDelayed(obtainMessage(MSG_UPDATE_FULL_HWR), mDelayFullHwrUpdate);
        }

        public void cancelUpdateSuggestions() {
            removeMessages(MSG_UPDATE_SUGGESTIONS);
        }

        /**
         * Lets commitCurrentAutoCorrection run a queued suggestion update at once before reading
         * the auto-correction.
         */
        public boolean hasPendingUpdateSuggestions() {
            return hasMessages(MSG_UPDATE_SUGGESTIONS);
        }

        public void postUpdateShiftState() {
            removeMessages(MSG_UPDATE_SHIFT_STATE);
            sendMessageDelayed(obtainMessage(MSG_UPDATE_SHIFT_STATE),
                    mDelayUpdateShiftState);
        }

        public void cancelUpdateShiftState() {
            removeMessages(MSG_UPDATE_SHIFT_STATE);
        }

        /**
         * Uses the same delay as word suggestions and replaces any queued bigram request.
         */
        public void postUpdateBigramPredictions() {
            removeMessages(MSG_SET_BIGRAM_PREDICTIONS);
            sendMessageDelayed(obtainMessage(MSG_SET_BIGRAM_PREDICTIONS),
                    mDelayUpdateSuggestions);
        }

        public void cancelUpdateBigramPredictions() {
            removeMessages(MSG_SET_BIGRAM_PREDICTIONS);
        }

        /**
         * The duration is read at posting time, so a switch between qwerty and other layouts takes
         * effect on the next key; when the timer fires, resetMultitap commits the pending
         * character.
         */
        public void postMultitapTimeout() {
            removeMessages(MSG_MULTITAP_TIMEOUT);
            final SkyIME skyIme = getOuterInstance();
            sendMessageDelayed(obtainMessage(MSG_MULTITAP_TIMEOUT), skyIme.getMultitapDuration());
        }

        public void cancelMultitapTimeout() {
            removeMessages(MSG_MULTITAP_TIMEOUT);
        }
        
        /**
         * The double-space window lasts mDoubleSpacesTurnIntoPeriodTimeout milliseconds after a
         * space; isAcceptingDoubleSpaces is true only while this message is still queued.
         */
        public void startDoubleSpacesTimer() {
            removeMessages(MSG_SPACE_TYPED);
            sendMessageDelayed(obtainMessage(MSG_SPACE_TYPED), mDoubleSpacesTurnIntoPeriodTimeout);
        }

        public void cancelDoubleSpacesTimer() {
            removeMessages(MSG_SPACE_TYPED);
        }

        /**
         * Disables mode changes at once and re-enables them when the delayed message is handled.
         */
        public void startModeChageTimer() {
            final SkyIME skyIme = getOuterInstance();
            skyIme.mEnableModeChage = false;
            removeMessages(MSG_FULL_HWR_MODE_CHAGE_DELAY);
            sendMessageDelayed(obtainMessage(MSG_FULL_HWR_MODE_CHAGE_DELAY), mDelayModeChange);
        }
        
        public boolean isAcceptingDoubleSpaces() {
            return hasMessages(MSG_SPACE_TYPED);
        }

        /**
         * Makes onCodeInput and onTextInput ignore input for 100 milliseconds; onCodeInput uses it
         * after a pinch gesture switched the keyboard layout.
         */
        public void lockKeyEventMoment() {
            final SkyIME skyIme = getOuterInstance();
            skyIme.mLockKeyEvent = true;
            removeMessages(MSG_IGNORE_KEYEVENT);
            sendMessageDelayed(obtainMessage(MSG_IGNORE_KEYEVENT), 100);
        }

        /**
         * Drops any open window together with its recorded calls, and marks the rotation so that
         * the next restarting onStartInput opens a new window; the keyboard state is saved only
         * while the input view is shown.
         */
        public void startOrientationChanging() {
            removeMessages(MSG_PENDING_IMS_CALLBACK);
            resetPendingImsCallback();
            mIsOrientationChanging = true;
            final SkyIME skyIme = getOuterInstance();
            if (skyIme.isInputViewShown()) {
                skyIme.mKeyboardSwitcher.saveKeyboardState();
            }
        }

        /**
         * Called when the hardware keyboard is removed; the recorded calls are discarded only if a
         * window is actually open.
         */
        public void removePeningCallbackMsg() {
            if (hasMessages(MSG_PENDING_IMS_CALLBACK)) {
                removeMessages(MSG_PENDING_IMS_CALLBACK);
                resetPendingImsCallback();
            }
        }
        
        private void resetPendingImsCallback() {
            mHasPendingFinishInputView = false;
            mHasPendingFinishInput = false;
            mHasPendingStartInput = false;
        }

        /**
         * Replays recorded calls in the order finish input view, finish input, start input, then
         * clears the flags; the replayed finish view receives whether a finish input was also
         * recorded.
         */
        private void executePendingImsCallback(final SkyIME skyIme, EditorInfo editorInfo,
                boolean restarting) {
            if (mHasPendingFinishInputView)
                skyIme.onFinishInputViewInternal(mHasPendingFinishInput);
            if (mHasPendingFinishInput)
                skyIme.onFinishInputInternal();
            if (mHasPendingStartInput)
                skyIme.onStartInputInternal(editorInfo, restarting);
            resetPendingImsCallback();
        }

        /**
         * Inside the window the start is only recorded; outside it, recorded calls are replayed
         * first so that they run before this new start.
         */
        public void onStartInput(EditorInfo editorInfo, boolean restarting) {
            if (hasMessages(MSG_PENDING_IMS_CALLBACK)) {
                mHasPendingStartInput = true;
            } else {
                final SkyIME skyIme = getOuterInstance();
                // The first restarting start after a rotation arms mPendingSuccessiveImsCallback,
                // and the following onStartInputView opens the window.
                if (mIsOrientationChanging && restarting) {
                    // This is the first callback after orientation changed.
                    mIsOrientationChanging = false;
                    mPendingSuccessiveImsCallback = true;
                } else if (restarting) {
                    final int skyPrivateImeOptions = skyIme.getSkyOptions(editorInfo);
                    if (skyIme.mInputType == editorInfo.inputType
                            && (skyPrivateImeOptions == SKY_PRIVATE_OPTIONS_NULL
                            || skyPrivateImeOptions >  SKY_PRIVATE_OPTIONS_NUM)) {
                        // Same input type without a forced mode: keep the current keyboard state.
                        skyIme.mKeyboardSwitcher.saveKeyboardState();
                    }
                }
                // Any recorded calls run before this start, so a recorded finish cannot undo the
                // state that the start sets up.
                executePendingImsCallback(skyIme, editorInfo, restarting);
                skyIme.onStartInputInternal(editorInfo, restarting);
            }
        }

        /**
         * Inside the window, a start whose editor is equivalent for keyboard purposes to the one
         * already applied is dropped without replaying anything.
         */
        public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
            if (hasMessages(MSG_PENDING_IMS_CALLBACK)
                    && KeyboardId.equivalentEditorInfoForKeyboard(editorInfo, mAppliedEditorInfo)) {
                // Typically this is the second onStartInputView after orientation changed.
                resetPendingImsCallback();
            } else {
                // The first view start after the rotation opens the PENDING_IMS_CALLBACK_DURATION
                // window; later start and finish calls inside it are recorded instead of run.
                if (mPendingSuccessiveImsCallback) {
                    // Wait for the following callbacks after the orientation change.
                    mPendingSuccessiveImsCallback = false;
                    resetPendingImsCallback();
                    sendMessageDelayed(obtainMessage(MSG_PENDING_IMS_CALLBACK),
                            PENDING_IMS_CALLBACK_DURATION);
                }
                final SkyIME skyIme = getOuterInstance();
                executePendingImsCallback(skyIme, editorInfo, restarting);
                skyIme.onStartInputViewInternal(editorInfo, restarting);
                // Remembered for the equivalence test above; onFinishInputView clears it again.
                mAppliedEditorInfo = editorInfo;
            }
        }

        /**
         * Inside the window only a flag is set; otherwise the view is finished at once and the
         * applied editor is forgotten.
         */
        public void onFinishInputView(boolean finishingInput) {
            if (hasMessages(MSG_PENDING_IMS_CALLBACK)) {
                mHasPendingFinishInputView = true;
            } else {
                final SkyIME skyIme = getOuterInstance();
                skyIme.onFinishInputViewInternal(finishingInput);
                mAppliedEditorInfo = null;
            }
        }

        /**
         * Outside the window, calls recorded during an earlier window are replayed before this
         * finish; a recorded start is replayed with a null EditorInfo here.
         */
        public void onFinishInput() {
            if (hasMessages(MSG_PENDING_IMS_CALLBACK)) {
                mHasPendingFinishInput = true;
            } else {
                final SkyIME skyIme = getOuterInstance();
                executePendingImsCallback(skyIme, null, false);
                skyIme.onFinishInputInternal();
            }
        }
        
        public void updateRecognizeResults() {
            sendMessage(obtainMessage(MSG_UPDATE_RECOGNIZE_RESULTS));
        }

        public void clearRecognizePanel() {
            sendMessage(obtainMessage(MSG_CLEAR_RECOGNIZE_PANEL));
        }
    }

    /**
     * Created together with this service and holding it as owner, so getOuterInstance in the
     * handler refers to this instance.
     */
    public final UIHandler mHandler = new UIHandler(this);

    /**
     * Receives connectivity, ringer-mode, Korean keyboard type and setup-wizard broadcasts
     * registered in onCreate; ringer changes go to updateRingerMode, which stores the silent flag
     * in preferences.
     */
    private class ConfigurationChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mSubtypeSwitcher.onNetworkStateChanged(intent);
            } else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                // Handle sound mode while SkyIME is in use
            	updateRingerMode();
            } else if (action.equals(ACTION_SETUP_KOREAN_KEYBOARD_TYPE)) {
            	final String type = intent.getStringExtra("keyboard_type");
            	SkySettingsValues.setKorKeyboardType(mPrefs, type);
            } else if (action.equals(ACTION_IS_SETUPWIZARD_FINISHED)) {
            	mIsSetupWizrdFinished = intent.getBooleanExtra("is_setupwizard_finished", true);
            }
        }
    }

    /**
     * Keeps mCallState current so that playKeyEffect can mute key clicks while the phone rings.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String ignored) {
            mCallState = state;
        }
    };

    private BroadcastReceiver mReceiver = new ConfigurationChangeReceiver();

    /**
     * When system dialogs are closed, the suggestion strip gets a back event and an open Hanja
     * dialog is cancelled.
     */
    private class CloseSystemDialogsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) && mSuggestionsView != null) {
                mSuggestionsView.handleBack();
                if (mHanjaChoosingDialog!=null){
                	if(mHanjaChoosingDialog.isShowing())
                		mHanjaChoosingDialog.cancel();
                }
            }
        }
    }

    private BroadcastReceiver mCloseSystemDialogsReceiver = new CloseSystemDialogsReceiver();

    /**
     * Cancels the Hanja dialog when the screen turns off and stores theme changes; screen-on and
     * pen-state broadcasts reach it but have no branch.
     */
    private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(DEBUG) Log.d(TAG, "onReceive: " + action);

            if (action.equals(Intent.ACTION_SCREEN_OFF)){
                if(mHanjaChoosingDialog!=null){
                	if(mHanjaChoosingDialog.isShowing())
                		mHanjaChoosingDialog.cancel();
                }
            } else if (action.equals(ACTION_MOBILE_THEME_CHANGED)){
                // A missing extra gives theme 3; ids not below the preset count are ignored, so an
                // unknown theme never reaches preferences.
                final int themeId = intent.getIntExtra("theme_type", 3);
                if (mPrefs != null && themeId < KeyDrawable.KEYBOARD_PRESETS.length) {
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("theme_type", String.valueOf(themeId));
                    editor.commit();
                }
           }
        }
    };

    private boolean mVitaMode = false;
    private boolean mLockKeyEvent = false;

    private boolean isFullscreenMode(EditorInfo editorInfo) {
        // Fullscreen mode is never used.
        return false;
    }

    /**
     * Static singletons are initialised before super.onCreate, and the fields below are read from
     * them only afterwards.
     */
    @Override
    public void onCreate() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mPrefs = prefs;
        SkyImeLogger.init(this, prefs);
        InputMethodManagerCompatWrapper.init(this);
        SubtypeSwitcher.init(this);
        KeyboardSwitcher.init(this, prefs);
        AccessibilityUtils.init(this);
        KeyboardHeightControlPreference.init(this);
        HanjaDictionary.init(this);
        Edit.init(this);
        super.onCreate();

        mImm = InputMethodManagerCompatWrapper.getInstance();
        mInputMethodId = Utils.getInputMethodId(mImm, getPackageName());
        mSubtypeSwitcher = SubtypeSwitcher.getInstance();
        mKeyboardSwitcher = KeyboardSwitcher.getInstance();
        mVibrator = VibratorCompatWrapper.getInstance(this);
        mKeyboardHeightControlPreference = KeyboardHeightControlPreference.getInstance();
        mEdit = Edit.getInstance();

        // The handler must read its delays before anything can post to it.
        mHandler.onCreate();
        final Resources res = getResources();
        mResources = res;
        // loadSettings needs mResources and mKeyboardSwitcher, set just above, and must run before
        // initSuggest, which reads mSettingsValues.
        loadSettings();
        // Placeholder attributes with no editor, so updateCorrectionMode and later checks have
        // something to read before the first field starts.
        mInputAttributes = new InputAttributes(null, false);
        updateCorrectionMode();

        // initSuggest is retried up to five times when it runs out of memory; GCUtils decides
        // after each failure whether another attempt is worth making.
        Utils.GCUtils.getInstance().reset();
        boolean tryGC = true;
        for (int i=0; i<5 && tryGC; ++i) {
            try {
                initSuggest();
                tryGC = false;
            } catch (OutOfMemoryError e) {
                tryGC = Utils.GCUtils.getInstance().tryGCOrWait("InitSuggest", e);
            }
        }
        // Baselines compared in onConfigurationChanged to detect rotation, keyboard attachment and
        // locale changes.
        mDisplayOrientation = res.getConfiguration().orientation;
        mConfigKeyboard = res.getConfiguration().keyboard;
        mLocale = res.getConfiguration().locale;

        // register to receive ringer mode change and network state change.
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(ACTION_SETUP_KOREAN_KEYBOARD_TYPE);
        filter.addAction(ACTION_IS_SETUPWIZARD_FINISHED);
        registerReceiver(mReceiver, filter);

        final IntentFilter closeDialogsFilter = new IntentFilter();
        closeDialogsFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mCloseSystemDialogsReceiver, closeDialogsFilter);

        final IntentFilter lcdfilter = new IntentFilter();
        lcdfilter.addAction(Intent.ACTION_SCREEN_ON);
        lcdfilter.addAction(Intent.ACTION_SCREEN_OFF);
        lcdfilter.addAction(ACTION_MOBILE_THEME_CHANGED);
        lcdfilter.addAction(ACTION_PEN_STATE);
        registerReceiver(mScreenReceiver, lcdfilter);

        // With a null Handler the change callback is not posted to the main thread; it reloads
        // sound and vibration settings directly.
        mTouchEffectSettingsObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                loadTouchEffectInfoAsync();
            }
        };
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SOUND_EFFECTS_ENABLED), false,
                mTouchEffectSettingsObserver);
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor("touch_vibration_level"), false,
                mTouchEffectSettingsObserver);
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor("index_of_keyboard_feedback_sound"), false,
                mTouchEffectSettingsObserver);
        loadTouchEffectInfoAsync();

        // Restores the emoji recents in their saved newest-first order; entries that are neither
        // Integer nor String are dropped.
        final List<Object> strList = StringUtils.jsonStrToList(SkySettings.readEmojiRecentKeys(prefs));
        mGridKeys.clear();
        for (int i=0; i<strList.size();) {
            final Object obj = strList.get(i++);
            if (obj instanceof Integer) {
                final int code = (Integer)obj;
                mGridKeys.add(code);
            } else if (obj instanceof String) {
                final String outputText = (String)obj;
                mGridKeys.add(outputText);
            }
        }

        mVibrateRingingObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                updateVibrateWhenRinging();
            }
        };
        getContentResolver().registerContentObserver(
                Settings.System.getUriFor("vibrate_when_ringing"), false,
                mVibrateRingingObserver);
        updateVibrateWhenRinging();

        KeyDrawable.getInstance().loadDrawableFromFile(this);

        // All three automata are built here; the hardware one is rebuilt again at every input
        // start by onStartInputInternal.
        createHangulCore();
        createEnglishCore();
        createHangulCoreHW();

        // The current call state is read once before listening, so a ring already in progress is
        // seen by the first key press.
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mCallState = mTelephonyManager.getCallState();

        listenForPhoneState(true);
    }

    /**
     * Treats a missing "vibrate_when_ringing" setting as off.
     */
    private void updateVibrateWhenRinging() {
        mVibrateWhenRinging = Settings.System.getInt(getContentResolver(),
                "vibrate_when_ringing", 0) != 0;
    }

    /**
     * Listening stops in onDestroy by asking for no events with the same listener.
     */
    private void listenForPhoneState(boolean start) {
        if (start)
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        else
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Rebuilds SkySettingsValues for the current input locale and refreshes everything derived
     * from it: the contacts dictionary, one-hand layout, keyboard height, vibration and the Hangul
     * automaton type. It runs in onCreate, at each onStartInputView and from onRefreshKeyboard.
     */
    void loadSettings() {
        if (DEBUG) Log.i(TAG, "loadSettings");

        if (mPrefs == null) {
            mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        }

        if (mSubtypeSwitcher == null) {
            mSubtypeSwitcher = SubtypeSwitcher.getInstance();
        }
        final String localeStr = mSubtypeSwitcher.getInputLocaleStr();
        mSettingsValues = new SkySettingsValues(mPrefs, this, localeStr);
        // Passes the current contacts dictionary so that resetContactsDictionary can close it or
        // reopen it instead of building a new one.
        resetContactsDictionary(mSuggest == null ? null : mSuggest.getContactsDictionary());
        mOneHand = SkySettingsValues.isOneHandLayout();
        mKeyboardSwitcher.enableOneHandMode(SkySettingsValues.isOneHandLayout());
        mHeightIndex = SkySettingsValues.getKeyboardHeightType(mPrefs, mResources);

        mVibrateOn = SkySettingsValues.isVibrateOn(mPrefs, mResources);
        updateHangulType();
    }

    public boolean isOneHandLayout() {
        return mOneHand;
    }

    /**
     * The suggestion engine is always built for Korean; a previous Suggest is closed, but its
     * contacts dictionary is handed on to be reused or closed. It reads mSettingsValues, so
     * loadSettings must already have run.
     */
    private void initSuggest() {
        final Locale subtypeLocale = LocaleUtils.constructLocaleFromString("ko_KR");
        final String localeStr = "ko_KR";
        Dictionary oldContactsDictionary = null;
        if (mSuggest != null) {
            oldContactsDictionary = mSuggest.getContactsDictionary();
            mSuggest.close();
        }
        mSuggest = new Suggest();

        if (mSettingsValues.mAutoCorrectEnabled) {
            mSuggest.setAutoCorrectionThreshold(mSettingsValues.mAutoCorrectionThreshold);
        }

        // Only records whether a main dictionary exists for the locale; the main dictionary itself
        // is loaded by resetMainDict once the keyboard language is known.
        mIsMainDictionaryAvailable = DictionaryFactory.isDictionaryAvailable(this, subtypeLocale);
        mUserDictionary = new UserBinaryDictionary(this, localeStr);
        mIsUserDictionaryAvailable = ((UserBinaryDictionary)mUserDictionary).isEnabled();
        mSuggest.setUserDictionary(mUserDictionary);
        resetContactsDictionary(oldContactsDictionary);

        if (mPrefs == null) {
            mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        mUserHistoryDictionary = UserHistoryDictionary.getInstance(this, localeStr,
                            3, mPrefs);
        mSuggest.setUserHistoryDictionary(mUserHistoryDictionary);
    }

    /**
     * Three outcomes: when contacts use is off, or there is no Suggest yet, the old dictionary is
     * closed and nothing is set; when it is on and an old one exists, that one is reopened and
     * kept; otherwise a new contacts dictionary is created.
     */
    private void resetContactsDictionary(Dictionary oldContactsDictionary) {
    	boolean enablePersonalization = false;
		if (mSuggest != null) {
	    	if (mSettingsValues.mUseContactsDict)
	    		enablePersonalization = true;
		    
		}

		Dictionary contactsDictionary = null;
		if (!enablePersonalization) {
	        // Make sure the old contacts dictionary is closed.
	        if (oldContactsDictionary != null)
	            oldContactsDictionary.close();
	    } else if (oldContactsDictionary != null) {
	        ((ContactsBinaryDictionary)oldContactsDictionary).reopen(this);
	        contactsDictionary = oldContactsDictionary;
	    } else {
	    	contactsDictionary = new ContactsBinaryDictionary(this, 
	    			4, Locale.ENGLISH);
	    }
		
        // With no Suggest, a reopened or new dictionary would have nowhere to go, which is why
        // enablePersonalization stays false in that case.
        if (mSuggest != null)
            mSuggest.setContactsDictionary(contactsDictionary);
    }
    

    /**
     * Releases, in reverse of onCreate, the receivers, observers and phone listener registered
     * there, closes the suggestion engine and automata, and finishes any settings screens still
     * open.
     */
    @Override
    public void onDestroy() {
        if (DEBUG)
            Log.d(TAG, "onDestroy");

        if (mSuggest != null) {
            mSuggest.close();
            mSuggest = null;
        }
        unregisterReceiver(mReceiver);
        unregisterReceiver(mScreenReceiver);
        unregisterReceiver(mCloseSystemDialogsReceiver);
        getContentResolver().unregisterContentObserver(mVibrateRingingObserver);
        listenForPhoneState(false);

        SkyImeLogger.commit();
        SkyImeLogger.onDestroy();
        mKeyboardSwitcher.closeFloatingResource();
        mKeyboardSwitcher.onDestroy();
        getContentResolver().unregisterContentObserver(mTouchEffectSettingsObserver);

        // Each automaton is destroyed and nulled so that later calls on this instance find no
        // stale engine.
        if (mSkyAutomata != null){
        	mSkyAutomata.destory();
        	mSkyAutomata = null;
        }
        if (mEngAutomata != null){
        	mEngAutomata.destory();
        	mEngAutomata = null;
        }

        if (mSkyAutomataHW != null){
        	mSkyAutomataHW.destory();
        	mSkyAutomataHW = null;
        }

        if (KeyboardHeightControlPreference.activity != null)
        	KeyboardHeightControlPreference.activity.finish();
        if (SkySettingsActivity.activity != null)
            SkySettingsActivity.activity.finish();

        super.onDestroy();
    }

    /**
     * Handles keyboard attachment, rotation and locale changes before passing the configuration to
     * the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration conf) {
        if (DEBUG) {
            Log.d(TAG, "onConfigurationChanged: conf="+conf);
        }
        if (mConfigKeyboard != conf.keyboard) {
            mConfigKeyboard = conf.keyboard;
            if (conf.keyboard == Configuration.KEYBOARD_NOKEYS) {
                // The hardware keyboard was removed: drop the pending IMS callbacks.
                if (DEBUG) Log.i(TAG, "onConfigurationChanged: HardKeyboardRemoved");
                mHandler.removePeningCallbackMsg();
            }
        }
        // With no hardware keys attached, on-screen input no longer needs to commit hardware-typed
        // text first.
        if (mIsHWInputType && conf.keyboard == Configuration.KEYBOARD_NOKEYS)
            mIsHWInputType = false;
        mSubtypeSwitcher.onConfigurationChanged(conf);
        // If orientation changed while predicting, commit the change
        if (mDisplayOrientation != conf.orientation) {
            mDisplayOrientation = conf.orientation;
            mHandler.startOrientationChanging();
            if (SkySettingsValues.usePortraitFloatingMode(mResources)) {
                mKeyboardSwitcher.closeFloatingResource();
            }
            // On rotation the composing word is committed and the editor's composing span closed,
            // so no half-built syllable survives the view rebuild.
            final InputConnection ic = getCurrentInputConnection();
            commitTyped(ic, LastComposedWord.NOT_A_SEPARATOR);
            if (ic != null) ic.finishComposingText();
            if (mSuggestionsView != null)
                mSuggestionsView.clear();
        }
        // If the system locale has changed, reset the keyboard cache.
        if (!conf.locale.equals(mLocale)) {
            mLocale = conf.locale;
            mKeyboardSwitcher.clearKeyboardCache();
        }
        super.onConfigurationChanged(conf);
    }

    @Override
    public View onCreateInputView() {
        return mKeyboardSwitcher.onCreateInputView();
    }

    /**
     * Caches the views that later methods measure or toggle. The two one-hand buttons turn
     * one-hand mode off on touch down and return false, so the touch is not consumed by the
     * listener.
     */
    @Override
    public void setInputView(View view) {
        super.setInputView(view);
        if (DEBUG)
            Log.i(TAG, "setInputView");

        // The extract area lives in the window decor rather than in the input view, so it is
        // looked up there.
        mExtractArea = getWindow().getWindow().getDecorView()
                .findViewById(android.R.id.extractArea);
        mKeyPreviewBackingView = view.findViewById(R.id.key_preview_backing);
        mSuggestionsContainer = view.findViewById(R.id.suggestions_container);
        mOneHandToLeftBtn = (ImageButton) view.findViewById(R.id.onehand_left_button);
        mOneHandToRightBtn = (ImageButton) view.findViewById(R.id.onehand_right_button);

        // Sound and haptics are turned off on these buttons because the touch handler plays the
        // keyboard's own key effect instead.
        if( mOneHandToLeftBtn != null && mOneHandToRightBtn != null){
        	mOneHandToLeftBtn.setSoundEffectsEnabled(false);
            mOneHandToRightBtn.setSoundEffectsEnabled(false);
        	mOneHandToLeftBtn.setHapticFeedbackEnabled(false);
            mOneHandToRightBtn.setHapticFeedbackEnabled(false);

        	mOneHandToLeftBtn.setOnTouchListener(new View.OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {
              	if(event.getAction()==MotionEvent.ACTION_DOWN){
              		enableOneHandMode(false);
              		playKeyEffect(KeyEvent.KEYCODE_UNKNOWN);
              		refreshKeyboard();
              	}
              	return false;
              }
        	});

        	mOneHandToRightBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                 if(event.getAction()==MotionEvent.ACTION_DOWN){
                  enableOneHandMode(false);
                  playKeyEffect(KeyEvent.KEYCODE_UNKNOWN);
                  refreshKeyboard();
                 }
                 return false;
                }
           	});
        }

        // The suggestion view gets this service as its listener and the input view as its parent.
        mSuggestionsView = (SuggestionsView) view
                .findViewById(R.id.suggestions_view);
        if (mSuggestionsView != null) {
            mSuggestionsView.setListener(this, view);
        }

        if (SkyImeLogger.sVISUALDEBUG) {
            if (mKeyPreviewBackingView != null) {
                mKeyPreviewBackingView.setBackgroundColor(0x10FF0000);
            }
        }
    }

    /**
     * Ignoring the call keeps the framework from installing a separate candidates view.
     */
    @Override public void setCandidatesView(View view) {
        // To ensure that CandidatesView will never be set.
    }

    /**
     * All four lifecycle callbacks go through mHandler so that they can be recorded or dropped
     * during the window after a rotation.
     */
    @Override
    public void onStartInput(EditorInfo editorInfo, boolean restarting) {
        mHandler.onStartInput(editorInfo, restarting);
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        mHandler.onStartInputView(editorInfo, restarting);
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        mHandler.onFinishInputView(finishingInput);
    }

    @Override
    public void onFinishInput() {
        mHandler.onFinishInput();
    }

    /**
     * Runs the superclass start and then per-field setup. A field of TYPE_NULL clears composing
     * and the automata. The hardware Hangul automaton is rebuilt for every field, and the Hanja
     * and gesture-help dialogs are closed.
     */
    private void onStartInputInternal(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        if (attribute != null && attribute.inputType == EditorInfo.TYPE_NULL){
        	resetComposingState(true);
            initAutomata();
        }
        createHangulCoreHW();

        // Hardware Korean mode starts on only when the system locale is Korea or Korean.
        if (Locale.getDefault().equals(Locale.KOREA) || Locale.getDefault().equals(Locale.KOREAN))
        	mIsHWKoreanMode = true;
        else
        	mIsHWKoreanMode = false;

        if (attribute!=null){
        	// Email, password, visible-password and URI text fields force hardware Korean mode
        	// off; for example TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_URI yields false whatever the
        	// locale.
        	final int variation = attribute.inputType&InputType.TYPE_MASK_VARIATION;
        	if ((attribute.inputType&InputType.TYPE_MASK_CLASS)==InputType.TYPE_CLASS_TEXT &&
      	    ((InputTypeCompatUtils.isEmailVariation(variation)||
      		InputTypeCompatUtils.isPasswordInputType(attribute.inputType)||
      		InputTypeCompatUtils.isVisiblePasswordInputType(attribute.inputType)||
      		variation==InputType.TYPE_TEXT_VARIATION_URI)))
      		mIsHWKoreanMode = false;
        }
        mIsWebInputType = attribute != null ? InputTypeUtils.isWebInputType(attribute.inputType)
                : false;

        if (mHanjaChoosingDialog!=null){
        	if(mHanjaChoosingDialog.isShowing())
        		mHanjaChoosingDialog.cancel();
        }
        if (mGestureHelpDialog!=null){
            if(mGestureHelpDialog.isShowing())
                mGestureHelpDialog.cancel();
        }
    }

    /**
     * English markers are tested first, then Korean, then number, so options that carry both
     * "mode=engu" and "mode=kor" yield SKY_PRIVATE_OPTIONS_ENG; a null editor or null options
     * yields NULL.
     */
    private int getSkyOptions(EditorInfo editorInfo) {
        if (editorInfo != null && editorInfo.privateImeOptions != null) {
            if (Utils.inPrivateImeOptions(null, IME_OPTION_DEFAULT_ENG_U, editorInfo)
                    || Utils.inPrivateImeOptions(null, IME_OPTION_DEFAULT_ENG_L, editorInfo)) {
                return SKY_PRIVATE_OPTIONS_ENG;
            } else if (Utils.inPrivateImeOptions(null, IME_OPTION_DEFAULT_KOR, editorInfo)) {
                return SKY_PRIVATE_OPTIONS_KOR;
            } else if (Utils.inPrivateImeOptions(null, IME_OPTION_DEFAULT_NUM, editorInfo)) {
                return SKY_PRIVATE_OPTIONS_NUM;
            }
        }
        return SKY_PRIVATE_OPTIONS_NULL;
    }

    /**
     * Configures the keyboard for a new or restarted field. Per-field state is reset only when a
     * keyboard view exists: selection, attributes, composing and space state, settings, correction
     * mode and vibration level. After that the keyboard is loaded, the main dictionary reset, the
     * suggestion strip refreshed and the opacity applied.
     */
    private void onStartInputViewInternal(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);

        final KeyboardSwitcher switcher = mKeyboardSwitcher;
        final LatinKeyboardView inputView = switcher.getKeyboardView();

        // Vita mode is re-evaluated at every start, so a field without the marker turns it off
        // again.
        if (editorInfo != null && editorInfo.privateImeOptions != null && editorInfo.privateImeOptions.contains(IME_OPTION_VITA_MODE)){
            if(editorInfo.privateImeOptions.equals(IME_OPTION_SETTING_INIT)){
            	mKeyboardSwitcher.clearPreference();
            }
            mVitaMode = true;
        } else {
            mVitaMode = false;
        }

        if (DEBUG) {
            if (editorInfo == null) {
                Log.d(TAG, "onStartInputView: attribute is null");
            } else {
                Log.d(TAG, "onStartInputView: " + String.format("inputType=0x%08x imeOptions=0x%08x privateImeOptions=%s",
                        editorInfo.inputType, editorInfo.imeOptions, editorInfo.privateImeOptions));
                Log.d(TAG, "onStartInputView: " + String.format("actionLabel=%s actionId=%d initialSelStart=%d initialSelEnd=%d",
                        editorInfo.actionLabel, editorInfo.actionId, editorInfo.initialSelStart, editorInfo.initialSelEnd));
                Log.d(TAG, "onStartInputView: " + String.format("initialCapsMode=0x%08x hintText=%s label=%s",
                        editorInfo.initialCapsMode, editorInfo.hintText, editorInfo.label));
                Log.d(TAG, "onStartInputView: packageName=" + editorInfo.packageName
                        + " fieldId=" + editorInfo.fieldId + " fieldName=" + editorInfo.fieldName
                        + " extras=" + editorInfo.extras);
            }
        }

        // The target application is looked up in a cache; on a miss an asynchronous lookup later
        // reports it through onTargetApplicationKnown.
        mTargetApplicationInfo = TargetApplicationGetter.getCachedApplicationInfo(
                editorInfo.packageName);
        if (mTargetApplicationInfo == null) {
            new TargetApplicationGetter(this, this).execute(editorInfo.packageName);
        }

        if (inputView != null) {
            // Reset resources.
            mKeyboardSwitcher.resetInputMode();
            mInputType = editorInfo.inputType;

            final AccessibilityUtils accessUtils = AccessibilityUtils.getInstance();
            if (accessUtils.isTouchExplorationEnabled()) {
                accessUtils.onStartInputViewInternal(inputView, editorInfo, restarting);
            }
            mSubtypeSwitcher.updateParametersOnStartInputView();

            updateFullscreenMode();
            // Seeds the selection from the editor so that the first onUpdateSelection can tell
            // whether the cursor moved.
            mLastSelectionStart = editorInfo.initialSelStart;
            mLastSelectionEnd = editorInfo.initialSelEnd;
            mInputAttributes = new InputAttributes(editorInfo, isFullscreenMode(editorInfo));
            mApplicationSpecifiedCompletions = null;

            inputView.closing();
            mEnteredText = null;
            resetComposingState(true /* alsoResetLastComposedWord */);
            mDeleteCount = 0;
            mSpaceState = SPACE_STATE_NONE;
            mEnableModeChage = true;
            mKorSuggestionEnable = true;

            // Settings are reloaded before updateCorrectionMode because that method reads both
            // mSettingsValues and the attributes rebuilt just above.
            loadSettings();
            updateCorrectionMode();
            mPrivateVibLevel = Utils.getVibLevel(editorInfo);
            if (mSuggest != null && mSettingsValues.mAutoCorrectEnabled) {
                mSuggest.setAutoCorrectionThreshold(mSettingsValues.mAutoCorrectionThreshold);
            }

            // A restart uses the three-argument loadKeyboard with false; a fresh start uses the
            // two-argument form.
            if (restarting) {
                switcher.loadKeyboard(editorInfo, mSettingsValues, false);
            } else {
                switcher.loadKeyboard(editorInfo, mSettingsValues);
            }

            // Runs after loadKeyboard because the dictionary locale follows the language of the
            // keyboard just loaded.
            resetMainDict();

            if (mSuggestionsView != null)
                mSuggestionsView.clear();
            // Passing false makes the strip's visibility depend only on isSuggestionsStripVisible,
            // not on whether the keyboard view is already on screen.
            setSuggestionStripShownInternal(isSuggestionsStripVisible(),
                    /* needsInputViewShown */ false);
            mHandler.postUpdateSuggestions();
            mHandler.cancelDoubleSpacesTimer();
            inputView.setKeyPreviewPopupEnabled(mSettingsValues.mKeyPreviewPopupOn,
                    mSettingsValues.mKeyPreviewPopupDismissDelay);
            inputView.setProximityCorrectionEnabled(true);
            showStatusIcon();
            Edit.getInstance().hideOverlayPopup();

            // The value after the marker must run to the end of privateImeOptions: any trailing
            // text makes parsing fail, and the opacity then stays 1.0.
            float keypadOpacity = 1.0f;
            if (editorInfo != null
                    && !TextUtils.isEmpty(editorInfo.privateImeOptions)
                    && editorInfo.privateImeOptions.contains(IME_OPTION_RCS_TRANSPARENT)) {
                final String imeOption = editorInfo.privateImeOptions;
                final String strValue = imeOption.substring(imeOption.indexOf(IME_OPTION_RCS_TRANSPARENT)
                        + IME_OPTION_RCS_TRANSPARENT.length(), imeOption.length());
                try {
                    keypadOpacity = Float.parseFloat(strValue);
                    if (keypadOpacity >= 0.0f && keypadOpacity <= 100.0f) {
                        keypadOpacity = (100.0f - keypadOpacity) / 100.0f;
                        if (DEBUG)
                            Log.d(TAG, "RCS Keypad opacity: " + keypadOpacity);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.e(TAG, "RCS Keypad opacity error");
                }
            }
            inputView.setAlpha(keypadOpacity);
            mSuggestionsView.setAlpha(keypadOpacity);
        }
    }

    /**
     * Closing the keyboard view on hide dismisses its popups and previews.
     */
    @Override
    public void onWindowHidden() {
        super.onWindowHidden();

        final KeyboardView inputView = mKeyboardSwitcher.getKeyboardView();
        if (inputView != null) {
            inputView.closing();
        }
    }

    /**
     * Flushes the logger when input finishes and closes the keyboard view.
     */
    private void onFinishInputInternal() {
        super.onFinishInput();

        SkyImeLogger.commit();
        final KeyboardView inputView = mKeyboardSwitcher.getKeyboardView();
        if (inputView != null) {
            inputView.closing();
        }
    }

    /**
     * Cancels keyboard view messages and dimming, drops any queued suggestion update and leaves
     * edit mode, so nothing from this field runs after its view goes away.
     */
    private void onFinishInputViewInternal(boolean finishingInput) {
        super.onFinishInputView(finishingInput);

        mKeyboardSwitcher.onFinishInputView();
        final KeyboardView inputView = mKeyboardSwitcher.getKeyboardView();
        if (inputView != null) {
            inputView.cancelAllMessages();
            inputView.dimEntireKeyboard(false, null); // clear any remnants of dimming
        }
        mHandler.cancelUpdateSuggestions();
        mKeyboardSwitcher.clearEditMode();
    }

    /**
     * Decides whether a selection change should end the current composition. Moves this service
     * expected, flagged by mExpectingUpdateSelection, reset composing only in narrow cases; any
     * other move resets it unless the cursor stayed put with a composing span. For example, with
     * composing span 3-5 and the cursor jumping from 5 to 2, the cursor is not at the span end and
     * its start changed, so the composition is reset.
     */
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
            int newSelStart, int newSelEnd,
            int composingSpanStart, int composingSpanEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                composingSpanStart, composingSpanEnd);

        if (DEBUG) Log.i(TAG,"onUpdateSelection: oss=" + oldSelStart +
                ", ose=" + oldSelEnd +
                ", lss=" + mLastSelectionStart +
                ", lse=" + mLastSelectionEnd +
                ", nss=" + newSelStart +
                ", nse=" + newSelEnd +
                ", cs=" + composingSpanStart +
                ", ce=" + composingSpanEnd);

        // cursorAtComposingEnd means a collapsed cursor at the end of the composing span;
        // selectionChanged is false when that holds or the selection start did not move.
        boolean cursorAtComposingEnd = (newSelStart==composingSpanEnd && newSelEnd==composingSpanEnd);
        boolean selectionChanged = !(cursorAtComposingEnd || mLastSelectionStart==newSelStart);
       	// The editor reports -1/-1 when it has no composing span any more.
       	final boolean candidatesCleared = (composingSpanStart==-1&&composingSpanEnd==-1);
       	if (mExpectingUpdateSelection) {
            // An empty composing span while composing is treated as a transient report and
            // ignored.
            if (mWordComposer.isComposingWord() && !candidatesCleared && composingSpanStart == composingSpanEnd) {              
                if (DEBUG) Log.w(TAG, "onUpdateSelection: do nothing.. candidates="
                        + composingSpanStart + "/" + composingSpanEnd);
            } else if (!onEvaluateInputViewShown() && mWordComposer.size()>0 && 
                    (mWordComposer.isComposingWord() && selectionChanged)) {
                if (DEBUG) Log.i(TAG,"onUpdateSelection: onEvaluateInputViewShown()=false");
                resetEntireInputState();
            } else if (mWordComposer.isComposingWord() && selectionChanged && (mKeyboardSwitcher.isKoreanMode() 
                    || (mKeyboardSwitcher.isMultitapKeyboard() && mKeyboardSwitcher.isEnglishMode()))) {
                if (DEBUG) Log.i(TAG,"onUpdateSelection: (2)");
                resetEntireInputState();
            }
        } else {
            // A move not caused by this service also ends any double-space state and schedules a
            // shift-state update for the new position.
            mSpaceState = SPACE_STATE_NONE;
        	if (!mWordComposer.isComposingWord() || selectionChanged || candidatesCleared) {
                resetEntireInputState();
            }
            mHandler.postUpdateShiftState();
        }

        // Composing but the editor dropped the span without moving the selection: the editor
        // removed the composing text itself, so local state is reset to match.
        if (mWordComposer.isComposingWord() && candidatesCleared && 
                mLastSelectionStart==newSelStart && mLastSelectionEnd==newSelEnd) {
            if (DEBUG) Log.i(TAG,"onUpdateSelection: (3) !!!");
            resetEntireInputState();
        }
        // The expectation covers only one update; the last selection is stored for the next
        // comparison and for auto-correction offsets.
        mExpectingUpdateSelection = false;
        mLastSelectionStart = newSelStart;
        mLastSelectionEnd = newSelEnd;
    }

    /**
     * Lets other components record a selection they changed themselves, so the next
     * onUpdateSelection compares against it.
     */
    public void setLastSelection(int start, int end) {
    	mLastSelectionStart = start;
    	mLastSelectionEnd = end;
    }

    /**
     * While composing is requested, taps and cursor moves in the extracted text view are ignored
     * so they cannot break the composition.
     */
    @Override
    public void onExtractedTextClicked() {
        if (isComposingRequested()) return;
        super.onExtractedTextClicked();
    }

    @Override
    public void onExtractedCursorMovement(int dx, int dy) {
        if (isComposingRequested()) return;
        super.onExtractedCursorMovement(dx, dy);
    }

    /**
     * Before hiding, a floating keyboard broadcasts a close request for its dialogs; then the log
     * is flushed, composing and the automata are reset, and the status icon is removed before the
     * superclass hides the window.
     */
    @Override
    public void hideWindow() {
        if (DEBUG) Log.d(TAG, "hideWindow");
        if (isInputViewShown() && mKeyboardSwitcher.isFloatingMode()) {
            if (DEBUG)
                Log.i(TAG, "hideWindow: FloatingMode, send CLOSE_INPUT_METHOD_DIALOGS");
            Intent closeDialogs = new Intent();
            closeDialogs.setAction("com.almero.inputmethod.skyime.CLOSE_INPUT_METHOD_DIALOGS");
            sendBroadcast(closeDialogs);
        }

        SkyImeLogger.commit();
        mKeyboardSwitcher.onHideWindow();
        initAllComposing();
        if (AccessibilityUtils.getInstance().isAccessibilityEnabled()) {
            AccessibleKeyboardViewProxy.getInstance().onHideWindow();
        }
        mKeyboardHeightControlPreference.setIsShowWindow(false);
        hideStatusIcon();
        super.hideWindow();
    }

    /**
     * Tells the height-control preference whether input is shown and refreshes the floating mode
     * after the window is shown.
     */
    @Override
    public void showWindow(boolean showInput) {
        if (DEBUG) Log.d(TAG, "showWindow: showInput="+showInput);
        super.showWindow(showInput);
        mKeyboardHeightControlPreference.setIsShowWindow(showInput);
        mKeyboardSwitcher.updateFloatingMode();
    }

    /**
     * Used only when the editor asked for its own completions. A null or empty array clears the
     * strip and shows punctuation; otherwise the completions become suggestions with every flag
     * false, the underline is turned off and the auto-correction is set to the typed word, so a
     * separator commits what was typed.
     */
    @Override
    public void onDisplayCompletions(CompletionInfo[] applicationSpecifiedCompletions) {
        if (DEBUG) {
            Log.i(TAG, "Received completions:");
            if (applicationSpecifiedCompletions != null) {
                for (int i = 0; i < applicationSpecifiedCompletions.length; i++) {
                    Log.i(TAG, "  #" + i + ": " + applicationSpecifiedCompletions[i]);
                }
            }
        }

        if (mInputAttributes.mApplicationSpecifiedCompletionOn) {
            mApplicationSpecifiedCompletions = applicationSpecifiedCompletions;
            if (applicationSpecifiedCompletions == null
                    || (applicationSpecifiedCompletions != null
                            && applicationSpecifiedCompletions.length == 0)) {
                clearSuggestions();
                setPunctuationSuggestions();
                return;
            }

            final ArrayList<SuggestedWords.SuggestedWordInfo> applicationSuggestedWords =
                    SuggestedWords.getFromApplicationSpecifiedCompletions(
                            applicationSpecifiedCompletions);
            final SuggestedWords suggestedWords = new SuggestedWords(applicationSuggestedWords,
                    false /* typedWordValid */,
                    false /* hasAutoCorrectionCandidate */,
                    false /* allowsToBeAutoCorrected */,
                    false /* isPunctuationSuggestions */,
                    false /* isObsoleteSuggestions */,
                    false /* isPrediction */);
            setSuggestions(suggestedWords, false);

            setAutoCorrectionIndicator(false);
            mWordComposer.setAutoCorrection(mWordComposer.getTypedWord());
            setSuggestionStripShown(true);
        }
    }

    /**
     * Does nothing unless the input view is evaluated as shown. With needsInputViewShown the strip
     * also stays hidden while the keyboard view is not on screen; in fullscreen it becomes GONE,
     * otherwise INVISIBLE, so it keeps its layout height.
     */
    private void setSuggestionStripShownInternal(boolean shown, boolean needsInputViewShown) {
        if (onEvaluateInputViewShown() && mSuggestionsContainer != null) {
            final LatinKeyboardView keyboardView = mKeyboardSwitcher.getKeyboardView();
            final boolean inputViewShown = (keyboardView != null) ? keyboardView.isShown() : false;
            final boolean shouldShowSuggestions = shown
                    && (needsInputViewShown ? inputViewShown : true);
            if (isFullscreenMode()) {
                mSuggestionsContainer.setVisibility(
                        shouldShowSuggestions ? View.VISIBLE : View.GONE);
            } else {
                mSuggestionsContainer.setVisibility(
                        shouldShowSuggestions ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    private void setSuggestionStripShown(boolean shown) {
        setSuggestionStripShownInternal(shown, /* needsInputViewShown */true);
    }

    private int getAdjustedBackingViewHeight() {
        final int currentHeight = mKeyPreviewBackingView.getHeight();
        if (currentHeight > 0) {
            return currentHeight;
        }
        final KeyboardView keyboardView = mKeyboardSwitcher.getKeyboardView();
        if (keyboardView == null) {
            return 0;
        }
        final int keyboardHeight = keyboardView.getHeight();
        final int suggestionsHeight = mSuggestionsContainer.getHeight();
        final int displayHeight =
                mResources.getDisplayMetrics().heightPixels;
        final Rect rect = new Rect();
        mKeyPreviewBackingView.getWindowVisibleDisplayFrame(rect);
        final int notificationBarHeight = rect.top;
        final int actualHeight =
                displayHeight - notificationBarHeight - suggestionsHeight - keyboardHeight;
        final ViewGroup.LayoutParams params = mKeyPreviewBackingView.getLayoutParams();
        params.height = mSuggestionsView.setMoreSuggestionsHeight(actualHeight);
        mKeyPreviewBackingView.setLayoutParams(params);
        return params.height;
    }

    /**
     * Reports which part of the input window is touchable and where app content may extend. For
     * example, with a backing view 200 px high, a visible strip of 120 px, no extract area and an
     * 800 px keyboard, touchY is 320 - 120 = 200 and the touchable region spans 0 to 800 + 320 +
     * 100 = 1220.
     */
    @Override
    public void onComputeInsets(InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        final KeyboardView inputView = mKeyboardSwitcher.getKeyboardView();
        if (inputView == null || mSuggestionsContainer == null)
            return;
        final int backingHeight =
                mKeyPreviewBackingView == null ? 0 : mKeyPreviewBackingView.getHeight();
        final boolean backingGone = (mKeyPreviewBackingView.getVisibility() == View.GONE);
        final int backingHeightIfVisible = backingGone ? 0 : backingHeight;
        final int extractHeight = isFullscreenMode() ? mExtractArea.getHeight() : 0;
        final int suggestionsHeight = (mSuggestionsContainer.getVisibility() == View.GONE) ?
                0 : mSuggestionsContainer.getHeight();
        final int extraHeight = extractHeight + backingHeightIfVisible + suggestionsHeight;
        // When the keyboard view is not shown, the insets fall back to the full extra height and
        // the touchable region keeps the superclass value.
        int touchY = extraHeight;
        final LatinKeyboardView keyboardView = mKeyboardSwitcher.getKeyboardView();
        if (keyboardView != null && keyboardView.isShown() ) {
            if (mSuggestionsContainer.getVisibility() == View.VISIBLE) {
                touchY -= suggestionsHeight;
            }

            final int touchWidth = inputView.getWidth();
            final int touchHeight = inputView.getHeight() + extraHeight + EXTENDED_TOUCHABLE_REGION_HEIGHT;
            outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION;
            outInsets.touchableRegion.set(0, touchY, touchWidth, touchHeight);
        }
        // Content and visible insets both start at the top of the suggestion strip, or below all
        // extra views when the keyboard is hidden.
        outInsets.contentTopInsets = touchY;
        outInsets.visibleTopInsets = touchY;
    }
    

    /**
     * Fullscreen mode is never used.
     */
    @Override
    public boolean onEvaluateFullscreenMode() {
        return false;
    }

    /**
     * Updates the superclass fullscreen state, then shows or hides the key preview backing view to
     * match.
     */
    @Override
    public void updateFullscreenMode() {
        super.updateFullscreenMode();
        if (mKeyPreviewBackingView == null) return;
        // The backing view is hidden in fullscreen mode.
        mKeyPreviewBackingView.setVisibility(isFullscreenMode() ? View.GONE : View.VISIBLE);
    }

    /**
     * The composer is reset before initAutomata, so the automaton reset finds no word to commit;
     * finishComposingText then leaves whatever composing text the editor still shows as plain
     * text. updateSuggestions with an empty composer falls back to punctuation.
     */
    private void resetEntireInputState() {
        resetComposingState(true /* alsoResetLastComposedWord */);
        updateSuggestions();
        initAutomata();
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    /**
     * The last composed word is kept only when a new Korean word starts, so that path does not
     * lose the revert record.
     */
    private void resetComposingState(boolean alsoResetLastComposedWord) {
        mWordComposer.reset();
        if (alsoResetLastComposedWord)
            mLastComposedWord = LastComposedWord.NOT_A_COMPOSED_WORD;
    }

    /**
     * Does nothing unless a word is being composed. A non-empty word is committed (only when ic is
     * non-null), added to the user history and recorded as the last composed word with commit type
     * 0 and the given separator; suggestions are refreshed in every composing case, including an
     * empty word.
     */
    public void commitTyped(InputConnection ic, final int separatorCode) {
        if (!mWordComposer.isComposingWord())
        	return;
        final CharSequence typedWord = mWordComposer.getTypedWord();
        if (typedWord.length() > 0) {
            if (ic != null)
                ic.commitText(typedWord, 1);
            final CharSequence prevWord = addToUserHistoryDictionary(typedWord);
            mLastComposedWord = mWordComposer.commitWord(
                    0, typedWord.toString(),
                    separatorCode, prevWord);
        }
        updateSuggestions();
    }

    /**
     * Reads the cursor caps mode only when auto-caps is on and the field has a real input type; it
     * ignores the composing state, unlike getCurrentAutoCapsState.
     */
    public boolean getCurrentAutoCapsStateOld() {
        final InputConnection ic = getCurrentInputConnection();
        final EditorInfo ei = getCurrentInputEditorInfo();
        if (mSettingsValues.mAutoCap && ic != null && ei != null
                && ei.inputType != EditorInfo.TYPE_NULL) {
            return ic.getCursorCapsMode(ei.inputType) != 0;
        }
        return false;
    }

    /**
     * Returns a TextUtils caps-mode bit mask. CAP_CHARACTERS in the field wins outright; word or
     * sentence capitalisation asks the editor only when no word is being composed; anything else,
     * or auto-caps off, yields 0.
     */
    public int getCurrentAutoCapsState() { 
        if (mSettingsValues.mAutoCap) { 
            final EditorInfo ei = getCurrentInputEditorInfo(); 
            if (ei != null) { 
	            final int inputType = ei.inputType;
	            if ((inputType & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) != 0) {
	                return TextUtils.CAP_MODE_CHARACTERS;
	            }
	            final boolean capWordsOrSentences = (inputType
	                    & (InputType.TYPE_TEXT_FLAG_CAP_WORDS
	                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)) != 0;
	            if (capWordsOrSentences && !mWordComposer.isComposingWord()) {
	                final InputConnection ic = getCurrentInputConnection();
	                if (null != ic) { 
	                    return ic.getCursorCapsMode(inputType);
	                }
	            }
            } 
        } 
        return 0;
    }

    private void swapSwapperAndSpaceWhileInBatchEdit(InputConnection ic) {
        if (ic == null) return;
        final CharSequence lastTwo = ic.getTextBeforeCursor(2, 0);
        if (lastTwo != null && lastTwo.length() == 2
                && lastTwo.charAt(0) == ' ') {
            ic.deleteSurroundingText(2, 0);
            ic.commitText(lastTwo.charAt(1) + " ", 1);
            mKeyboardSwitcher.updateShiftState();
        }
    }

    /**
     * Runs after the second space has been committed, so the three characters before the cursor
     * are the preceding character and both spaces; for example "hi  " becomes "hi. ", and the
     * timer is cancelled so that a third space does not convert again.
     */
    private boolean maybeDoubleSpaceWhileInBatchEdit(InputConnection ic) {
        if (ic == null) return false;
        final CharSequence lastThree = ic.getTextBeforeCursor(3, 0);
        // A double-space after a character that can take a period turns into ". ".
        if (lastThree != null && lastThree.length() == 3
                && canBeFollowedByPeriod(lastThree.charAt(0)) && lastThree.charAt(1) == ' '
                && lastThree.charAt(2) == ' '
                && mHandler.isAcceptingDoubleSpaces()) {
            mHandler.cancelDoubleSpacesTimer();
            ic.deleteSurroundingText(2, 0);
            ic.commitText(". ", 1);
            mKeyboardSwitcher.updateShiftState();
            return true;
        }
        return false;
    }

    /**
     * Letters, digits, quotes and closing brackets may take a period; a double space after other
     * punctuation stays two spaces.
     */
    private static boolean canBeFollowedByPeriod(int codePoint) {
        return Character.isLetterOrDigit(codePoint)
                || codePoint == '\''
                || codePoint == '"'
                || codePoint == ')'
                || codePoint == ']'
                || codePoint == '}'
                || codePoint == '>';
    }

    private static void removeTrailingSpaceWhileInBatchEdit(InputConnection ic) {
        if (ic == null) return;
        final CharSequence lastOne = ic.getTextBeforeCursor(1, 0);
        if (lastOne != null && lastOne.length() == 1
                && lastOne.charAt(0) == ' ') {
            ic.deleteSurroundingText(1, 0);
        }
    }

    /**
     * Adds the word to the user binary dictionary at frequency 128, queues a suggestion refresh
     * and always reports success.
     */
    @Override
    public boolean addWordToDictionary(String word) {
        UserBinaryDictionary userBinaryDictionary = (UserBinaryDictionary)mUserDictionary;
        userBinaryDictionary.addWordToUserDictionary(word, 128);
        mHandler.postUpdateSuggestions();
        return true;
    }

    private static boolean isAlphabet(int code) {
        return Character.isLetter(code);
    }

    /**
     * Called only with a non-null connection from onTextInput. Text starting with "." and a letter
     * is treated as a domain ending: for example ".com" after "site." loses its leading dot,
     * giving "site.com".
     */
    private CharSequence specificTldProcessingOnTextInput(final InputConnection ic,
            CharSequence text) {
        if (text.length() <= 1 || text.charAt(0) != '.'
                || !Character.isLetter(text.charAt(1))) {
            // Not a tld: do nothing.
            return text;
        }
        // We have a TLD (or something that looks like this): avoid a double period.
        mSpaceState = SPACE_STATE_NONE;
        final CharSequence lastOne = ic.getTextBeforeCursor(1, 0);
        if (lastOne != null && lastOne.length() == 1
                && lastOne.charAt(0) == '.') {
            text = text.subSequence(1, text.length());
        }
        return text;
    }

    private void onSettingsKeyPressed() {
        launchSettings();
    }

    /**
     * Returns true only when the request was handled, which here means the picker was actually
     * shown.
     */
    @Override
    public boolean onCustomRequest(int requestCode) {
        boolean processed = false;
        switch (requestCode) {
        case CODE_SHOW_INPUT_METHOD_PICKER:
            if (Utils.hasMultipleEnabledIMEsOrSubtypes(mImm,
                    true /* include aux subtypes */)) {
                mImm.showInputMethodPicker();
                processed = true;
            }
            break;
        }
        return processed;
    }

    private void performEditorAction(int editorAction) {
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null)
            ic.performEditorAction(editorAction);
    }

    /**
     * Sends a down event and an up event for the same key, both marked as coming from the soft
     * keyboard; the up event reuses the down time, so the editor sees one press.
     */
    private static void sendUpDownEnterOrBackspace(int code, InputConnection ic) {
        final long eventTime = SystemClock.uptimeMillis();
        ic.sendKeyEvent(
                new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, code, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        ic.sendKeyEvent(
                new KeyEvent(SystemClock.uptimeMillis(), eventTime, KeyEvent.ACTION_UP, code, 0, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    /**
     * Sends a single code point to the editor. A waiting separator from the multitap cycle is
     * committed first, newline goes through sendKeyChar, and other code points are committed as
     * text built from the code point, which keeps supplementary characters intact. On the emoji
     * keyboard each printable code moves to the front of the recents list.
     */
    private void sendKeyCodePoint(int code) {
        // Digits go through sendKeyChar() for compatibility with applications.
        if (code >= '0' && code <= '9') {
            // Digits skip the multitap commit and the emoji recents below.
            super.sendKeyChar((char)code);
        } else {
            final InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                if (mMultitapCount != -1)
                    commitTyped(ic, LastComposedWord.NOT_A_SEPARATOR);

                if ('\n' == code) {
                    super.sendKeyChar((char)code);
                } else {
                    final String text = new String(new int[] { code }, 0, 1);
                    ic.commitText(text, 1);
                    // Remember the key in the emoji recents (language 6)
                    if (code > ' ') {
                        // An existing entry is removed before adding it to the front, so each code
                        // appears once; past 32 entries the oldest is dropped and the list is
                        // saved.
                        if (mKeyboardSwitcher.getKeyboardLanguage() == KeyboardId.LANG_EMOJI) {
                            if (mGridKeys.size() > 0)
                                mGridKeys.remove(Integer.valueOf(code));
                            mGridKeys.addFirst(code);
                            if (mGridKeys.size() > 32)
                                mGridKeys.removeLast();
                            saveRecentKeys();
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty list is never written, so the stored recents are not wiped when the in-memory list
     * is empty.
     */
    private void saveRecentKeys() {
        if (mGridKeys.size() > 0) {
            final ArrayList<Object> keys = CollectionUtils.newArrayList();
            for (final Object code : mGridKeys) {
                keys.add(code);
            }
            final String jsonStr = StringUtils.listToJsonStr(keys);
            SkySettings.writeEmojiRecentKeys(mPrefs, jsonStr);
        }
    }

    /**
     * Entry point for on-screen key codes. Bookkeeping for delete runs, hardware input and the
     * double-space timer happens first, then the key-lock check, then the switch on the code;
     * afterwards the last commit record is deactivated unless the key auto-corrected or was -1 or
     * -2, and the switcher is told about the key.
     */
    @Override
    public void onCodeInput(int primaryCode, int x, int y) {
        long when = SystemClock.uptimeMillis();
        // A backspace (-5) within QUICK_PRESS of the previous key extends the run; for example
        // backspaces 50 ms apart keep counting, and the 22nd deletes two characters.
        if (primaryCode != -5 || when > mLastKeyTime + QUICK_PRESS) {
            mDeleteCount = 0;
        }
        mLastKeyTime = when;
        final KeyboardSwitcher switcher = mKeyboardSwitcher;
        final boolean distinctMultiTouch = switcher.hasDistinctMultitouch();
        final InputConnection ic = getCurrentInputConnection();
        // The first on-screen key after hardware typing commits the hardware-composed word so that
        // the two sources do not share one composition.
        if (mIsHWInputType) {
            if (ic != null) {
                commitTyped(ic, LastComposedWord.NOT_A_SEPARATOR);
            }
            mIsHWInputType = false;
        }

        // The space state is captured before any branch resets mSpaceState, so backspace can still
        // see that the previous key made a double-space period.
        final int spaceState = mSpaceState;
        if (!mWordComposer.isComposingWord())
        	mIsAutoCorrectionIndicatorOn = false;
        // Any key but space ends the double-space window.
        if (primaryCode != ' ')
            mHandler.cancelDoubleSpacesTimer();
        
        // The lock is checked after the bookkeeping above, so delete counting and timers keep
        // updating even while keys are ignored.
        if (isLockKeyEvent()) {
        	return;
        }
        
        boolean didAutoCorrect = false;
        switch (primaryCode) {
        case -500:
            launchCustomPopupSetting();
            break;
        // Pinch gestures change the split layout only in landscape with the gesture setting on; a
        // successful change blocks input briefly so the gesture cannot also type.
        case -451:
            if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && mSettingsValues.useGestureSplitKeyboard() && switcher.switchPinchOutMode()) {
                mHandler.lockKeyEventMoment();
            }
            break;
        case -450:
            if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && mSettingsValues.useGestureSplitKeyboard() && switcher.switchPinchInMode()) {
                mHandler.lockKeyEventMoment();
            }
            break;
        case -404:
            mKeyboardSwitcher.getKeyboardView().showMorePeriodWindow();
            break;
        case -403:
            mKeyboardSwitcher.getKeyboardView().showMoreSettingsWindow();
            break;
        case -402:
            mKeyboardSwitcher.getKeyboardView().showEMAILWindow();
            break;
        // These codes open popup windows on the keyboard view and touch neither the composing word
        // nor the automata.
        case -401:
            mKeyboardSwitcher.getKeyboardView().showURLWindow();
            break;
        // The composing word is committed before the floating layout is toggled.
        case -400:
            commitTyped(getCurrentInputConnection(), LastComposedWord.NOT_A_SEPARATOR);
            switcher.switchFloatingMode();
            break;
        case -125:
            mKeyboardSwitcher.getKeyboardView().dismissMoreKeysPanel();
            break;
        case -124:
            launchKeyboardHeightControlSetting();
            break;
        case -123:
            if (ic != null)
                ic.performContextMenuAction(16908899);
            break;
        case -122:
            mImm.showInputMethodPicker();
            break;
        // Each language switch resets the automata, which commits a composition from the previous
        // mode, reloads the main dictionary for the new language and updates the status icon.
        case -121:
        	switcher.switchEngKorMode();
        	initAutomata();
        	resetMainDict();
        	showStatusIcon();
        	break;
        case -120:
            switcher.switchKorEngMode();
            initAutomata();
            resetMainDict();
            showStatusIcon();
            break;
        // -110, -111 and -114 are handed to the switcher as page selectors; swipeLeft and
        // swipeRight reuse -111 and -110.
        case -114:
        case -111:
        case -110:
            switcher.switchSymbolsPage(primaryCode);
            break;
        // Hiding is refused while the floating keyboard is being moved.
        case -113:
           if (!mKeyboardSwitcher.isFloatingMoveMode()) {
               hideWindow();
               requestHideSelf(0);
            }
            break;
        case -109:
            switcher.switchEnglishMode();
            initAutomata();
            resetMainDict();
            showStatusIcon();
            break;
        case -108:
            switcher.switchKoreanMode();
            initAutomata();
            resetMainDict();
            showStatusIcon();
            break;
        case -107:
        	switcher.switchEmojiRecentsMode(false);
        	initAutomata();
        	resetMainDict();
        	showStatusIcon();
        	break;
        case -106:
        case -105:
        case -104:
        case -103:
        case -102:
        case -101:
            switcher.switchEmojiMode(primaryCode);
            initAutomata();
            resetMainDict();
            showStatusIcon();
            break;
        // Toggling caps lock plays the key effect through the fall-through.
        case -3:
            switcher.toggleCapsLock();
            // fall through: play the key effect
        case Keyboard.CODE_EMPTY_SLOT:
            playKeyEffect(primaryCode);
            break;
        case -9:
        case -6:
            commitTyped(getCurrentInputConnection(), LastComposedWord.NOT_A_SEPARATOR);
            onSettingsKeyPressed();
            break;
        // The Hanja picker reads the character before the cursor before the composing word is
        // committed.
        case -8:
        	showHanjaPicker();
        	if (ic != null) commitTyped(ic, LastComposedWord.NOT_A_SEPARATOR);
        	break;
        case -7:
            mKeyboardSwitcher.closeFloatingResource();
            mSubtypeSwitcher.switchToShortcutIME();
            break;
        // mSpaceState is cleared for the next key, while handleBackspace receives the captured
        // state so that it can still revert a double-space period.
        case -5:
            mSpaceState = SPACE_STATE_NONE;
            handleBackspace(mSkyAutomata, spaceState);
            mDeleteCount++;
            mExpectingUpdateSelection = true;
            SkyImeLogger.logOnDelete(x, y);
            break;
        case -4:
            handleClose();
            break;
        case -2:
            switcher.switchNumSymMode(true);
            resetEntireInputState();
            showStatusIcon();
            break;
        // A pending multitap character is committed through resetMultitap before shift changes.
        // With multitouch shift the shift itself is handled by onPress and onRelease, so it is not
        // toggled here.
        case -1:
            if (isAutomataComposing()) {
                mExpectingUpdateSelection = true;
                resetMultitap();
            }
            // Shift and handle multi-touch behavior when multi-touch shift key is supported.
            if (distinctMultiTouch && switcher.useMultitouchShift()) {
                break;
            }
            switcher.toggleShift();
            break;
        case 9:
        	handleTab();
        	break;
        // Edit-mode commands act on the current selection, then tell the switcher the new
        // selection state so that the keys can reflect it.
        case 204:
            mEdit.onSelectAll();
            switcher.updateSelectFlag(mEdit.getSelectionState());            
            break;
        case 206:
            mEdit.onSelect();
            switcher.updateSelectFlag(mEdit.getSelectionState());            
            break;
        case 209:
            mEdit.onCopy();
            switcher.updateSelectFlag(mEdit.getSelectionState());            
            break;
        case 210:
            mEdit.onCut();
            switcher.updateSelectFlag(mEdit.getSelectionState());            
            break;
        case 211:
            mEdit.onPaste();
            switcher.updateSelectFlag(mEdit.getSelectionState());            
            break;
        case 212:
            mEdit.onDel();
            switcher.updateSelectFlag(mEdit.getSelectionState());            
            break;
        // Entering or leaving edit mode ends any composition so that editing commands act on
        // committed text.
        case 213:
            switcher.switchPrevFromEditMode();
            resetEntireInputState();
            break;
        case 214:
            switcher.switchEditMode();
            resetEntireInputState();
            break;
        // This code cycles through separators instead of typing a fixed one.
        case 1095:
            didAutoCorrect = handleSeparatorCJI(primaryCode, x, y, spaceState);
            break;
        // Ordinary characters: word separators go through handleSeparator, Korean mode sends the
        // code to the on-screen Hangul automaton, and other letters go to handleCharacter, with
        // touch coordinates only when the keyboard supports proximity correction for that code and
        // -1, -1 otherwise.
        default:
            if (primaryCode == 9 &&
                     mInputAttributes.mEditorAction == EditorInfo.IME_ACTION_NEXT) {
                performEditorAction(EditorInfo.IME_ACTION_NEXT);
                break;
            }

            mSpaceState = SPACE_STATE_NONE;
            if (mSettingsValues.isWordSeparator(primaryCode)) {
                didAutoCorrect = handleSeparator(primaryCode, x, y, spaceState);
            } else if (switcher.isKoreanMode()) {
                handleKorCharacter(mSkyAutomata, primaryCode, x, y, spaceState);
            } else {
                final Keyboard keyboard = mKeyboardSwitcher.getLatinKeyboard();
                if (keyboard != null && keyboard.hasProximityCharsCorrection(primaryCode)) {
                	handleCharacter(primaryCode, x, y, spaceState);
                } else {
                	handleCharacter(primaryCode, -1, -1, spaceState);
                }
            }
            mExpectingUpdateSelection = true;
            break;
        }
        // Only an auto-correcting separator, shift (-1) or -2 leaves the last commit record
        // active; any other key deactivates it.
        if (!didAutoCorrect && primaryCode != -1 && primaryCode != -2) {
            mLastComposedWord.deactivate();
        }
        switcher.onKey(primaryCode);
        mEnteredText = null;
    }

    /**
     * Handles multi-character text from keys. A single word-separator character takes the
     * separator path; other text commits the composing word and the text in one batch edit, then
     * resets composing and space state. On the emoji keyboard the text also moves to the front of
     * the recents list.
     */
    @Override
    public void onTextInput(CharSequence text) {
    	final InputConnection ic = getCurrentInputConnection();
        if (text == null || isLockKeyEvent())
        	return;
        if (ic == null)
        	return;
        if (mKeyboardSwitcher.getKeyboardLanguage() == KeyboardId.LANG_EMOJI && text.length()>0) {
            if (mGridKeys.size() > 0)
                mGridKeys.remove(text);
            mGridKeys.addFirst(text);
            if (mGridKeys.size() > 32)
                mGridKeys.removeLast();
            saveRecentKeys();
        }
        
        // A separator that did not auto-correct deactivates the last commit record, as in
        // onCodeInput.
        if (text.length() == 1 && mSettingsValues.isWordSeparator(text.charAt(0))) {
            if (!handleSeparator(text.charAt(0), -1, -1, mSpaceState))
            	mLastComposedWord.deactivate();
        } else {
            ic.beginBatchEdit();
            commitTyped(ic, LastComposedWord.NOT_A_SEPARATOR);
            ic.commitText(specificTldProcessingOnTextInput(ic, text), 1);
            ic.endBatchEdit();
            mKeyboardSwitcher.updateShiftState();
            // The switcher is told a key was entered using code 0, since the text has no single
            // key code.
            mKeyboardSwitcher.onKey(0);
            mSpaceState = SPACE_STATE_NONE;
            resetComposingState(true);
        }
    }

    @Override
    public void onCancelInput() {
        mKeyboardSwitcher.onCancelInput();
    }
    
    /**
     * Handle backspace Key
     */
    private void handleBackspace(Automata automata, final int spaceState) {
        // The whole deletion happens in one batch edit, so the editor shows only its final result.
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.beginBatchEdit();
            handleBackspaceWhileInBatchEdit(automata, spaceState, ic);
            ic.endBatchEdit();
        }
    }
    
	/**
	 * Deletes one unit, choosing the first case that applies. Text just entered as a whole is
	 * removed as a whole. While composing, Korean text is deleted jamo by jamo through the
	 * automaton and other text loses its last character. With no composition, an undoable commit
	 * or double-space period is reverted, otherwise a DEL key event is sent, with one extra
	 * character removed in an accelerated run.
	 */
	private void handleBackspaceWhileInBatchEdit(Automata automata, final int spaceState, InputConnection ic) {
	    mHandler.postUpdateShiftState();
	    if (mEnteredText != null && sameAsTextBeforeCursor(ic, mEnteredText)) {
	        // Cancel multi-character input: remove the text we just entered.
	        ic.deleteSurroundingText(mEnteredText.length(), 0);
	    } else if (mWordComposer.isComposingWord()) {
	        final int currComposingLen = mWordComposer.size();
	        if (currComposingLen > 0) {
	            final char lastChar = mWordComposer.getTypedWord().charAt(currComposingLen-1);
	            final int automataComposingCount = mWordComposer.getAutomataComposingCount();
	            if (DEBUG)
	                Log.i(TAG, "handleBackspace: lastChar="+lastChar+" composingCount="+automataComposingCount);

	            boolean isKoreanMode;
	            // Korean handling applies to a complete syllable when segmentation is on, or to
	            // automaton-owned characters in Korean mode; with the input view hidden, the
	            // hardware Korean mode decides.
	            if (onEvaluateInputViewShown()) {
	                if (isPhonemeSegmentation() && isHangulSyllables(lastChar)) {
	                    isKoreanMode = true;
	                } else if (automataComposingCount>0 && mKeyboardSwitcher.isKoreanMode()) {
	                    isKoreanMode = true;
	                } else {
	                    isKoreanMode = false;
	                }
	            } else {
	                isKoreanMode = mIsHWKoreanMode;
	            }
	            
	            // With segmentation, a committed syllable is loaded back into the automaton so
	            // that backspace removes its last jamo; for example "한" with no automaton
	            // characters becomes automaton text, and a delete then leaves "하".
	            if (isPhonemeSegmentation() && automataComposingCount==0 && isHangulSyllables(lastChar)) {
	                if (DEBUG) Log.i(TAG,"handleBackspace: complete2Composing");
	                automata.complete2Composing(lastChar);
	                mWordComposer.setAutomataComposingCount(1);
	            }
	            
	            if (isKoreanMode) {
	                if (DEBUG) Log.i(TAG,"handleBackspace: isKoreanMode : automata_processKey, automataComposingCount="+automataComposingCount);
	                // After the delete, the automaton's composing text is what remains of the
	                // characters it owned.
	                automata.processKey(Automata.KEYCODE_DELETE);
	                final StringBuilder automataComposingStr = automata.getComposingText();
	                final int automataComposingLen = automataComposingStr.length();

	                if (DEBUG) {
	                    Log.i(TAG,"handleBackspace: automataComposingLen="+automataComposingLen+" length="+currComposingLen);
	                }

	                // Check if previous Jamo is reComposing?
	                if (isPhonemeSegmentation() && automataComposingLen>0 && currComposingLen>1) {
	                    // If the remainder ends in a consonant and the composer character before
	                    // it is a full syllable, the automaton tries to merge them again, and on
	                    // success it owns two characters.
	                    final char tempChar1 = automataComposingStr.charAt(automataComposingLen-1);
	                    final char tempChar2= mWordComposer.getTypedWord().charAt(currComposingLen-2);
	                    if (DEBUG) Log.i(TAG,"handleBackspace: tempChar2="+tempChar2+" tempChar1="+tempChar1);
	                    if (isHangulConsonant(tempChar1) && isHangulSyllables(tempChar2)) {
	                        if (automata.reCompose(tempChar2)) {
	                            mWordComposer.setAutomataComposingCount(2);
	                        }
	                    }
	                }
	                final int newTextLen = automata.getNewTextLength();
	                final int ingTextLen = automataComposingLen - newTextLen;
	                int composingCount = mWordComposer.getAutomataComposingCount();
	                if (DEBUG) Log.i(TAG,"handleBackspace: automataComposing Str="+automataComposingStr+" newTextLen="+newTextLen+" ingTextLen="+ingTextLen);
	                // removeLen equals composingCount, so exactly the automaton-owned tail is
	                // removed; for example length 3 with count 1 keeps 2 characters before the new
	                // automaton text is appended.
	                if (composingCount > 0 && currComposingLen>=composingCount) {
	                    int remainLen = currComposingLen - composingCount;
	                    int removeLen = currComposingLen - remainLen;
	                    for (int i = 0; i < removeLen; i++)
	                        mWordComposer.deleteLast();
	                    mWordComposer.setAutomataComposingCount(composingCount - removeLen);
	                } else {
	                    // When the automaton kept no in-progress text, one composer character is
	                    // removed and ownership cleared.
	                    if (ingTextLen == 0) {
	                        mWordComposer.deleteLast();
	                        mWordComposer.setAutomataComposingCount(0);
	                    }
	                }
	                // The automaton text is appended again; only its in-progress part stays owned,
	                // so the next delete reaches it first.
	                if (automataComposingLen>0) {
	                    for (int i=0; i<automataComposingStr.length(); i++) {
	                        if (mKeyboardSwitcher.getKeyboardView() != null) {
	                            mWordComposer.add(automataComposingStr.charAt(i), 0, 0, 
	                                    mKeyboardSwitcher.getKeyboardView().getKeyDetector());
	                        } else {
	                            mWordComposer.add(automataComposingStr.charAt(i), 0, 0, null);
	                        }
	                    }
	                    mWordComposer.setAutomataComposingCount(ingTextLen);
	                }
	                if (DEBUG) Log.i(TAG,"handleBackspace: mComposingStringBuilder="+mWordComposer.getTypedWord());
	                ic.setComposingText(getTextWithUnderline(mWordComposer.getTypedWord()), 1);
	            } else {
	                // In English mode with owned characters the English automaton also drops its
	                // last key so that both stay in step.
	                if (onEvaluateInputViewShown() && mKeyboardSwitcher.isEnglishMode()
	                        && automataComposingCount>0) {
	                    if (DEBUG) Log.i(TAG,"handleBackspace: not KoreanMode - isEnglishMode");
	                    mEngAutomata.processKey(Automata.KEYCODE_DELETE);
	                } else {
	                    if (DEBUG) Log.i(TAG,"handleBackspace: not KoreanMode");
	                }
	                mWordComposer.deleteLast();
	                if (mWordComposer.getAutomataComposingCount() > 0) {
	                    mWordComposer.setAutomataComposingCount(mWordComposer.getAutomataComposingCount()-1);
	                }
	                ic.setComposingText(getTextWithUnderline(mWordComposer.getTypedWord()), 1);
	            }
	            if (onEvaluateInputViewShown()) {
	                mHandler.postUpdateSuggestions();
	            }
	        } else {
	            // The composer is marked as composing but holds no characters, so the character
	            // before the cursor is deleted directly.
	            ic.deleteSurroundingText(1, 0);
	        }
	    } else {       
	        if (mLastComposedWord.canRevertCommit()) {
	            Utils.Stats.onAutoCorrectionCancellation();
	            revertCommit(ic);
	            return;
	        }
	        if (SPACE_STATE_DOUBLE == spaceState
	                && revertDoubleSpaceWhileInBatchEdit(ic)) {
	            return;
	        }
	        if (NOT_A_CURSOR_POSITION == mLastSelectionEnd && DEBUG) {
	            Log.e(TAG, "Backspace when we don't know the selection position");
	        }
	        // Removes one code point before the DEL event: two chars for a surrogate pair,
	        // otherwise one, so each press then deletes two code points in total.
	        if (mDeleteCount > DELETE_ACCELERATE_AT) {
	            // Accelerated delete: remove one more character (or surrogate pair).
	            final CharSequence charUntilCursor = ic.getTextBeforeCursor(2,0);

	            if (!TextUtils.isEmpty(charUntilCursor)) {
	                int deleteCount = 1;
	                final int codePoint = Character.codePointBefore(
	                        charUntilCursor, charUntilCursor.length());
	                if (Character.isSupplementaryCodePoint(codePoint)) {
	                    deleteCount = 2;
	                }
	                ic.deleteSurroundingText(deleteCount, 0);
	            }
	        }
	        sendUpDownEnterOrBackspace(KeyEvent.KEYCODE_DEL, ic);
	        // A delete that dismissed the add-to-dictionary hint replaces the queued bigram
	        // predictions with a word suggestion update.
	        if (isSuggestionsRequested() && mSuggestionsView != null
	                && mSuggestionsView.dismissAddToDictionaryHint()) {
	            mHandler.cancelUpdateBigramPredictions();
	            mHandler.postUpdateSuggestions();
	        }
	    }
	}

	private boolean maybeStripSpaceWhileInBatchEdit(final InputConnection ic,
	        final int primaryCode, final int spaceState,
	        final boolean isFromSuggestionStrip) {
	    return false;
	}
	
	/**
	 * Wraps the Korean path in a batch edit when a connection exists, so the editor sees one
	 * update per key.
	 */
	private void handleKorCharacter(Automata automata, final int primaryCode, final int x,
			final int y, final int spaceState) 
    {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) ic.beginBatchEdit();
        handleKorCharacterWhileInBatchEdit(automata, primaryCode, x, y, spaceState, ic);
        if (ic != null) ic.endBatchEdit();
    }

    /**
     * Feeds one key into a Hangul automaton and mirrors its output into the composer and the
     * editor. With suggestions on, the whole automaton text stays composing; otherwise finished
     * syllables are committed and only the syllable in progress stays composing. Codes the
     * automaton rejects end the syllable and are added or sent as plain characters.
     */
    private void handleKorCharacterWhileInBatchEdit(Automata automata, final int primaryCode,
            final int x, final int y, final int spaceState, InputConnection ic) 
    {
        boolean isComposingWord = mWordComposer.isComposingWord();
        int code = primaryCode;

        // A waiting separator from the multitap cycle is committed by initAutomata through
        // resetMultitap before Korean input continues.
        if(mMultitapCount != -1) {
            initAutomata();
            mMultitapCount = -1;
        }

        // Without an automaton the composition is committed and the automata are rebuilt; this key
        // is dropped.
        if (automata == null) {
            Log.e(TAG,"automata null");
            commitTyped(ic, LastComposedWord.NOT_A_SEPARATOR);
            createHangulCore();
            createHangulCoreHW();
        } else {
            // A valid code or an excluded symbol starts a new word, but an apostrophe does not
            // start composing; the last composed word is kept, so backspace can still revert.
            if (!isComposingWord && (automata.isValidCode(code) ||
                    mSettingsValues.isSymbolExcludedFromWordSeparators(primaryCode)))
            {
                isComposingWord = ('\'' != primaryCode);
                resetComposingState(false);
                automata.init();
                // When the new word starts next to existing text, suggestions are disabled for
                // this word, which sends output down the direct commit path below.
                if (isComposingRequested() && isCursorTouchingWord()) {
                    mKorSuggestionEnable = false;
                } else {
                    mKorSuggestionEnable = true;
                    clearSuggestions();
                }
            }

            // Shifted qwerty keys produce the doubled consonants / extended vowels.
            if (!automata.equals(mSkyAutomataHW)) {
                // Only the on-screen automaton takes the shifted codes here; hardware keys get
                // theirs in onKeyDown. For example 1001 becomes 1002 and 1021 becomes 1023.
                if (mKeyboardSwitcher.isShiftedOrShiftLocked() 
                        && mKeyboardSwitcher.isQwertyKeyboard()) {
                    switch(code) {
                    case 1001:    code = 1002; break;
                    case 1004:    code = 1005; break;
                    case 1008:    code = 1009; break;
                    case 1010:    code = 1011; break;
                    case 1013:    code = 1014; break;
                    case 1021:    code = 1023; break;
                    case 1025:    code = 1027; break;
                    }
                }
            }

            if (isComposingWord) {
                if (automata.isValidCode(code)) {
                    final int currComposingLen = mWordComposer.size();
                    if (DEBUG) {
                        Log.i(TAG,"handleKorCharacter: currComposingLen="+currComposingLen+" ComposingCount="+mWordComposer.getAutomataComposingCount() );
                    }
                   
                    // With segmentation, a preceding syllable or lone consonant is loaded back
                    // into the automaton so the new jamo can join it.
                    if (isPhonemeSegmentation() && mWordComposer.getAutomataComposingCount() == 0 && currComposingLen>0) {
                        final char lastChar = mWordComposer.getTypedWord().charAt(currComposingLen-1);
                        if (DEBUG) Log.i(TAG,"handleKorCharacter: lastChar="+lastChar);
                        if (isHangulSyllables(lastChar) || isHangulConsonant(lastChar)) {
                            automata.complete2Composing(lastChar);
                            mWordComposer.setAutomataComposingCount(1);
                        }
                    }
                    
                    // A key the automaton rejects changes nothing; the caller still closes the
                    // batch edit.
                    if (!automata.processKey(code))
                    	return;
                    final StringBuilder automataComposingStr= automata.getComposingText();
                    final int automataComposingLen = automataComposingStr.length();
                    final int newTextLen = automata.getNewTextLength();
                    final int ingTextLen = automataComposingLen-newTextLen;

                    if (ic != null) {
                        // removeLen equals composingCount, so the automaton-owned tail is removed
                        // and replaced by the automaton's new output below.
                        final int composingCount = mWordComposer.getAutomataComposingCount();
                        int remainLen = currComposingLen - composingCount;
                        int removeLen = currComposingLen - remainLen;
                        if (DEBUG) {
                            Log.i(TAG,"handleKorCharacter: automataComposingStr="+automataComposingStr+" newTextLen="+newTextLen+" ingTextLen="+ingTextLen+" mWordComposer_composingCount="+composingCount);
                        }
                        if (composingCount > 0 && currComposingLen>=composingCount) {
                            for (int i = 0; i < removeLen; i++)
                                mWordComposer.deleteLast();
                            mWordComposer.setAutomataComposingCount(composingCount - removeLen);
                        }
                        if (automataComposingLen <= 0) {
                            mWordComposer.setAutomataComposingCount(0);
                        } else if (isComposingRequested() && mKorSuggestionEnable) {
                            for (int i = 0; i < automataComposingStr.length(); i++) {
                                if (mKeyboardSwitcher.getKeyboardView() != null) {
                                    mWordComposer.add(
                                            automataComposingStr.charAt(i), x, y, 
                                            mKeyboardSwitcher.getKeyboardView().getKeyDetector());
                                } else {
                                    mWordComposer.add(
                                            automataComposingStr.charAt(i), 0, 0, null);
                                }
                            }
                            mWordComposer.setAutomataComposingCount(ingTextLen);
                            mWordComposer.startComposingWord();
                            ic.setComposingText(mWordComposer.getTypedWord(), 1);
                        } else {
                            ic.beginBatchEdit();
                            if (newTextLen>0) {
                                resetComposingState(true);
                                ic.commitText(automataComposingStr.subSequence(0, 
                                                                    newTextLen), 1);
                            }
                            if (ingTextLen>0) {
                                resetComposingState(true);
                                mWordComposer.setComposingWord(automataComposingStr
                                            .subSequence(newTextLen, automataComposingLen)
                                            , mKeyboardSwitcher.getLatinKeyboard());
                                mWordComposer.setAutomataComposingCount(ingTextLen);
                                ic.setComposingText(mWordComposer.getTypedWord(), 1);
                            } else {
                                mWordComposer.setAutomataComposingCount(0);
                            }
                            ic.endBatchEdit();
                        }
                    }
                    // Each accepted key restarts the multitap timeout, whose expiry commits
                    // through resetMultitap.
                    mHandler.postMultitapTimeout();
                } else {
                    // An invalid code ends the current syllable before being added as a plain
                    // character or sent on its own.
                    initAutomata();
                    if (isComposingRequested() && mKorSuggestionEnable) {
                        mWordComposer.add(code, x, y, null);
                        if(ic != null)
                            ic.setComposingText(mWordComposer.getTypedWord(), 1);
                    } else {
                        commitTyped(ic, LastComposedWord.NOT_A_SEPARATOR);
                        sendKeyChar((char)code);
                    }
                }
                mHandler.postUpdateSuggestions();
            } else {
                // Outside a word the code point is sent straight to the editor.
                maybeStripSpaceWhileInBatchEdit(ic, primaryCode, spaceState, -2 == x);
                sendKeyCodePoint(primaryCode);
            }
            Utils.Stats.onNonSeparator((char)primaryCode, x, y);
            // Korean shift state is refreshed only while the on-screen keyboard is in use.
            if (onEvaluateInputViewShown()) {
                mKeyboardSwitcher.updateKorShiftState(); 
            }
        }
    }
	
	/**
	 * Unlike the Korean path, this wrapper opens no batch edit; the multitap branch opens its own.
	 */
	private void handleCharacter(final int primaryCode, final int x, final int y, final int spaceState) {
        InputConnection ic = getCurrentInputConnection();
        handleCharacterWhileInBatchEdit(primaryCode, x, y, spaceState, ic);
    }

    /**
     * Handles a non-Korean character. A new word starts for letters or excluded symbols when
     * suggestions apply and the cursor is free, or for letters on a multitap keyboard. Shift
     * upper-cases English letters. Multitap letters go through the English automaton and other
     * letters are appended to the composer; outside a word the code point is sent directly.
     */
    private void handleCharacterWhileInBatchEdit(final int primaryCode, final int x,
            final int y, final int spaceState, InputConnection ic) {
        boolean isComposingWord = mWordComposer.isComposingWord();
        int code = primaryCode;

        if (!isComposingWord 
                && (isAlphabet(primaryCode) 
                || mSettingsValues.isSymbolExcludedFromWordSeparators(primaryCode))
                && (isSuggestionsRequested() && !isCursorTouchingWord()
                        || mKeyboardSwitcher.isMultitapKeyboard() && isAlphabet(code))) {
            isComposingWord = ('\'' != primaryCode);
            resetComposingState(false);
            mEngAutomata.init();
            if (isSuggestionsRequested() && isCursorTouchingWord()) {
                mKorSuggestionEnable = false;
            } else {
                mKorSuggestionEnable = true;
                clearSuggestions();
            }
        }
        
        // Upper-casing uses the input locale; a letter whose upper case is several code points,
        // such as "ß" becoming "SS", is sent as text through onTextInput instead.
        if (mKeyboardSwitcher.isShiftedOrShiftLocked()) {
            if (primaryCode<0 || primaryCode>0x10ffff) return;
            code = primaryCode;
            if (mKeyboardSwitcher.isEnglishMode() &&  Character.isLowerCase(code)) {
                String upperCaseString = new String(new int[] { code }, 0, 1)
                        .toUpperCase(mSubtypeSwitcher.getInputLocale());
                if (upperCaseString.codePointCount(0, upperCaseString.length()) != 1) {
                    onTextInput(upperCaseString);
                    return;
                } else {
                    code = upperCaseString.codePointAt(0);
                }
            }
        }
        
        if (isComposingWord) {
            // A different key from the previous one refreshes shift first, so a new letter uses
            // the current shift state while repeated taps on one key keep cycling.
            if (mKeyboardSwitcher.isMultitapKeyboard() && isAlphabet(code)) {
                if (!mEngAutomata.isEqualPrevKey(code)) {
                    mKeyboardSwitcher.updateShiftState();
                }
                if(mKeyboardSwitcher.isShiftedOrShiftLocked()) {
                    mEngAutomata.setShift(true);
                } else {
                    mEngAutomata.setShift(false);
                }
                mEngAutomata.processKey( code );
                final StringBuilder completed= mEngAutomata.getComposingText();
                final int textLen = completed.length();
                final int newTextLen = mEngAutomata.getNewTextLength();
                final int ingTextLen = textLen-newTextLen;
                
                if (ic != null) {
                    final int currComposingLen = mWordComposer.size();
                    final int composingCount = mWordComposer.getAutomataComposingCount();
                    // As on the Korean path, the automaton-owned tail is removed before the new
                    // output is added.
                    if (composingCount>0 && currComposingLen>=composingCount) {
                        int remainLen = currComposingLen - composingCount;
                        int removeLen = currComposingLen - remainLen;
                        for (int i=0; i<removeLen; i++) {
                            mWordComposer.deleteLast();
                        }
                        mWordComposer.setAutomataComposingCount(composingCount-removeLen);                    
                    }
                    if (textLen <= 0) {
                        mWordComposer.setAutomataComposingCount(0);
                    } else {
                        // Direct path when composing is off, or when the cursor touches a word and
                        // the composer is not composing: finished letters are committed through a
                        // composing span, and only the letter in progress stays composing.
                        if (!isComposingRequested() || (isCursorTouchingWord() && !mWordComposer.isComposing())) {
                            if (mWordComposer.isComposing())
                            	commitTyped(ic, LastComposedWord.NOT_A_SEPARATOR);
                            ic.beginBatchEdit();
                            if (newTextLen>0) {
                                ic.setComposingText(getTextWithUnderline(completed.subSequence(0, newTextLen)), 1); 
                                ic.finishComposingText();
                            }
                            if (ingTextLen>0) {
                                resetComposingState(true);
                                mWordComposer.setComposingWord(completed.subSequence(newTextLen, textLen), mKeyboardSwitcher.getLatinKeyboard());
                                mWordComposer.setAutomataComposingCount(ingTextLen);
                                ic.setComposingText(getTextWithUnderline(mWordComposer.getTypedWord()), 1);
                            } else {
                                mWordComposer.setAutomataComposingCount(0); 
                            }
                            ic.endBatchEdit(); 
                        } else {
                            // Composing path: the automaton's whole text is appended and its
                            // in-progress part is marked as owned, so the next key replaces it.
                            for (int i=0; i<completed.length(); i++) { 
                                mWordComposer.add(completed.charAt(i), x, y, null);
                            }
                            mWordComposer.setAutomataComposingCount(ingTextLen);
                            mWordComposer.startComposingWord();
                            ic.setComposingText(getTextWithUnderline(mWordComposer.getTypedWord()), 1);
                        }
                    }
                }
                mHandler.postMultitapTimeout();
            } else {
            	mKeyboardSwitcher.updateShiftState();
                // On a multitap keyboard a non-letter ends the current multitap cycle before it is
                // handled.
                if(mKeyboardSwitcher.isMultitapKeyboard())
                    mEngAutomata.init();
                if (mKeyboardSwitcher.isMultitapKeyboard() && !mWordComposer.isComposing()) {
                    commitTyped(ic, LastComposedWord.NOT_A_SEPARATOR);
                    sendKeyCodePoint(code);
                } else {
                    // Not a multitap letter: the character joins the composing word with its touch
                    // position; the first character also records whether auto-caps applied.
                    mWordComposer.add(code, x, y, mKeyboardSwitcher.getKeyboardView().getKeyDetector());
                    mWordComposer.startComposingWord();
                    mWordComposer.setAutomataComposingCount(0);
                    if (ic != null ) {
                        if (mWordComposer.size() == 1) {
                            mWordComposer.setAutoCapitalized(getCurrentAutoCapsState() != 0);
                        }
                        ic.setComposingText(getTextWithUnderline(mWordComposer.getTypedWord()), 1);
                    }
                }
            }
            if (mWordComposer.isComposing())
                mHandler.postUpdateSuggestions();
        } else {
            sendKeyCodePoint(code);
        }
        Utils.Stats.onNonSeparator((char)code, x, y);
        // Multitap keyboards skip this update; their shift state is refreshed by the automaton
        // paths and resetMultitap.
        if (!mKeyboardSwitcher.isMultitapKeyboard())
            mKeyboardSwitcher.updateShiftState();
    }

    /**
     * Commits the composing word, auto-correcting when allowed, then sends the separator and
     * applies space rules. Returns whether an auto-correction happened, which keeps the last
     * commit record revertible.
     */
    private boolean handleSeparator(final int primaryCode, final int x,
            final int y, final int spaceState) {
        boolean didAutoCorrect = false;
        // A space while a multitap letter is pending only finishes that letter; the space itself
        // is not inserted. For example a pending "a" is committed and the key produces nothing
        // more.
        if (' ' == primaryCode && mKeyboardSwitcher.isMultitapKeyboard()
                && mWordComposer.getAutomataComposingCount()>0)
        {
            initAutomata();
            if (!isComposingRequested() || !mWordComposer.isComposing()) {
                final InputConnection ic = getCurrentInputConnection();
                if (ic != null) { 
                    commitTyped(ic, LastComposedWord.NOT_A_SEPARATOR);
                }
            }
            if (DEBUG) Log.d(TAG,"handleSeparator: CODE_SPACE, MultitapComposing");
        } else {
            if (mSuggestionsView != null && mSuggestionsView.dismissAddToDictionaryHint()) {
                mHandler.cancelUpdateBigramPredictions();
                mHandler.postUpdateSuggestions();
            }

            final InputConnection ic = getCurrentInputConnection();
            if (ic != null) ic.beginBatchEdit();
            if (mWordComposer.isComposingWord()) {
                // Auto-correction needs the setting on, a field that allows it, composing
                // requested and active, and either no app completions or completions actually
                // received.
                final boolean shouldAutoCorrect = mSettingsValues.mAutoCorrectEnabled
                        && !mInputAttributes.mInputTypeNoAutoCorrect
                        && isComposingRequested()
                        && mWordComposer.isComposing()
                        && (!mApplicationSpecifiedCompletionOn
                                || (mApplicationSpecifiedCompletionOn && mApplicationSpecifiedCompletions != null));
                if (DEBUG) {
                    Log.d(TAG,"handleSeparator: shouldAutoCorrect="+shouldAutoCorrect+" AutoCorrectEnabled="+mSettingsValues.mAutoCorrectEnabled+" NoAutoCorrect="+mInputTypeNoAutoCorrect);
                    Log.d(TAG,"handleSeparator: mAppCompletionOn="+mApplicationSpecifiedCompletionOn+" mAppCompletions="+mApplicationSpecifiedCompletions);
                }
                // An apostrophe never auto-corrects; the typed word is committed with it as
                // separator.
                if (shouldAutoCorrect && primaryCode!='\'') {
                	commitCurrentAutoCorrection(primaryCode, ic);
                    didAutoCorrect = true;
                } else {
                	commitTyped(ic, primaryCode);
                }
                mWordComposer.finishComposingWord();
            }
            // The separator is sent inside the same batch edit as the committed word, so the
            // editor sees them together.
            sendKeyCodePoint(primaryCode);
            if (ic != null) ic.endBatchEdit();
            
            // The double-space check depends on the timer from the previous space, and only then
            // is the timer restarted; a second space within the window therefore becomes ". ".
            if (' ' == primaryCode) {
                if (isEnableDoubleSpace() && maybeDoubleSpaceWhileInBatchEdit(ic)) {
                    mSpaceState = SPACE_STATE_DOUBLE;
                }
                mHandler.startDoubleSpacesTimer();
                // After a space with no word at the cursor, bigram predictions replace the queued
                // word suggestions.
                if (!isCursorTouchingWord()) {
                    mHandler.cancelUpdateSuggestions();
                    mHandler.postUpdateBigramPredictions();
                }
            } else {
                setPunctuationSuggestions();
            }
            Utils.Stats.onSeparator((char)primaryCode, x, y);
            mKeyboardSwitcher.updateShiftState();
            initAutomata();
        }
        return didAutoCorrect;
    }

    /**
     * Cycles the pressed key through ".", ",", "?" and "!" as a composing character that a repeat
     * press replaces and the multitap timeout commits. A normal composing word is committed first,
     * but not a separator already waiting in the cycle, which is simply replaced.
     */
    private boolean handleSeparatorCJI(final int primaryCode, final int x,
            final int y, final int spaceState) {
        boolean didAutoCorrect = false;

        if (mSuggestionsView != null && mSuggestionsView.dismissAddToDictionaryHint()) {
            mHandler.cancelUpdateBigramPredictions();
            mHandler.postUpdateSuggestions();
        }
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null) ic.beginBatchEdit();
        if (mWordComposer.isComposingWord() && mMultitapCount==-1) {
            final boolean shouldAutoCorrect = mSettingsValues.mAutoCorrectEnabled
                    && !mInputAttributes.mInputTypeNoAutoCorrect
                    && isComposingRequested()
                    && mWordComposer.isComposing()
                    && (!mApplicationSpecifiedCompletionOn
                            || (mApplicationSpecifiedCompletionOn && mApplicationSpecifiedCompletions != null));
            if (DEBUG) {
                Log.d(TAG,"handleSeparator: shouldAutoCorrect="+shouldAutoCorrect+" AutoCorrectEnabled="+mSettingsValues.mAutoCorrectEnabled+" NoAutoCorrect="+mInputTypeNoAutoCorrect);
                Log.d(TAG,"handleSeparator: mAppCompletionOn="+mApplicationSpecifiedCompletionOn+" mAppCompletions="+mApplicationSpecifiedCompletions);
            }
            if (shouldAutoCorrect && primaryCode!='\'') {
                commitCurrentAutoCorrection(primaryCode, ic);
                didAutoCorrect = true;
            } else {
                commitTyped(ic, primaryCode);
            }
            mWordComposer.finishComposingWord();
        }

        // Each press cycles through these separators.
        final CharSequence[] multiTap = {".", ",", "?", "!"};
        // From -1 the first press gives index 0, "."; each repeat moves on, and after "!" the
        // index wraps back to 0.
        mMultitapCount++;
        if (mMultitapCount>=multiTap.length || mMultitapCount==-1)
            mMultitapCount=0;

        final StringBuilder sb = new StringBuilder();
        sb.append(multiTap[mMultitapCount]);
        mWordComposer.setComposingWord(sb, null);
        mWordComposer.startComposingWord();
        mWordComposer.setAutomataComposingCount(1);
        if (ic != null)
            ic.setComposingText(getTextWithUnderline(mWordComposer.getTypedWord()), 1);
        mHandler.postMultitapTimeout();
        if (ic != null) ic.endBatchEdit();
        
        setPunctuationSuggestions();
        
        Utils.Stats.onSeparator((char)primaryCode, x, y);
        mKeyboardSwitcher.updateShiftState();
        return didAutoCorrect;
    }

    /**
     * Adds the auto-correction underline only while the indicator is on.
     */
    private CharSequence getTextWithUnderline(final CharSequence text) {
        return mIsAutoCorrectionIndicatorOn
                ? SuggestionSpanUtils.getTextWithAutoCorrectionIndicatorUnderline(this, text)
                : text;
    }

    /**
     * The composing word is committed before composing and automata are reset and the window
     * hidden, so typed text is never lost on close.
     */
    private void handleClose() {
        commitTyped(getCurrentInputConnection(), LastComposedWord.NOT_A_SEPARATOR);
        initAllComposing();
        requestHideSelf(0);
        LatinKeyboardView inputView = mKeyboardSwitcher.getKeyboardView();
        if (inputView != null)
            inputView.closing();
    }

    /**
     * Suggestions need the strip enabled in the attributes, a real input type, no hardware typing,
     * correction mode or the word strip on, and a non-floating keyboard.
     */
    public boolean isSuggestionsRequested() {
        return mInputAttributes.mIsSettingsSuggestionStripOn
                && mInputType != 0
                && !mIsHWInputType
                && (mCorrectionMode > 0 || isShowingSuggestionsStrip())
                && !mKeyboardSwitcher.isFloatingMode();
    }

    /**
     * Composing text is kept either for suggestions or for Korean phoneme segmentation.
     */
    public boolean isComposingRequested() {
        return isSuggestionsRequested() || isPhonemeSegmentation();
    }

    /**
     * Compares by reference, so it is true only while the settings' own punctuation list object is
     * on the strip.
     */
    public boolean isShowingPunctuationList() {
        return mSuggestionsView != null
                && mSettingsValues.mSuggestPuncList == mSuggestionsView.getSuggestions();
    }

    public boolean isShowingSuggestionsStrip() {
        return mSettingsValues.mShowSuggestionWords;
    }

    /**
     * The add-to-dictionary hint and app completions always keep the strip visible; otherwise it
     * follows the word strip setting and whether suggestions are requested.
     */
    public boolean isSuggestionsStripVisible() {
        if (mSuggestionsView == null)
            return false;
        if (mSuggestionsView.isShowingAddToDictionaryHint()) {
            return true;
        }
        if (mInputAttributes.mApplicationSpecifiedCompletionOn) {
            return true;
        }
        return isShowingSuggestionsStrip() ? isSuggestionsRequested() : false;
    }

    /**
     * A view must have no parent before it is set as the input view, so it is first detached from
     * any old parent.
     */
    public void switchToKeyboardView() {
        if (DEBUG)
            Log.d(TAG, "Switch to keyboard view.");
        View v = mKeyboardSwitcher.getKeyboardView();
        if (v != null) {
            // Confirm that the keyboard view doesn't have a parent view.
            ViewParent p = v.getParent();
            if (p != null && p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(v);
            }
            setInputView(v);
        }
        setSuggestionStripShown(isSuggestionsStripVisible());
        updateInputViewShown();
        mHandler.postUpdateSuggestions();
    }

    /**
     * Empties the strip and removes the underline from the composing word.
     */
    public void clearSuggestions() {
        setSuggestions(SuggestedWords.EMPTY, false);
        setAutoCorrectionIndicator(false);
    }

    /**
     * The switcher hears of the auto-correction state only when a suggestion view exists.
     */
    private void setSuggestions(final SuggestedWords words, final boolean isAutoCorrection) {
        if (mSuggestionsView != null) {
            mSuggestionsView.setSuggestions(words);
            mKeyboardSwitcher.onAutoCorrectionStateChanged(isAutoCorrection);
        }
    }

    /**
     * The composing text is rewritten only when the indicator really changes during composition,
     * so it toggles the underline without flicker.
     */
    private void setAutoCorrectionIndicator(final boolean newAutoCorrectionIndicator) {
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null && mIsAutoCorrectionIndicatorOn != newAutoCorrectionIndicator && mWordComposer.isComposingWord()) {
            mIsAutoCorrectionIndicatorOn = newAutoCorrectionIndicator;
            final CharSequence textWithUnderline =
                    getTextWithUnderline(mWordComposer.getTypedWord());
            ic.setComposingText(textWithUnderline, 1);
        }
    }

    /**
     * Builds suggestions for the composing word. When no engine is available or suggestions are
     * off, the typed word becomes the auto-correction, so a separator commits it unchanged, and
     * editor completions still waiting get punctuation. Otherwise queued updates are dropped, and
     * either punctuation or engine results for the word and previous word are shown.
     */
    public void updateSuggestions() {
        // Check if we have a suggestion engine attached.
        if (mSuggest == null
                || !isSuggestionsRequested() || !mKorSuggestionEnable) {
        	if (mWordComposer.isComposingWord()) {
                if (DEBUG)
                    Log.w(TAG, "Called updateSuggestions but suggestions were not requested!");
                mWordComposer.setAutoCorrection(mWordComposer.getTypedWord());
            }
        	if (mInputAttributes.mApplicationSpecifiedCompletionOn
                    && mApplicationSpecifiedCompletions == null) {
                setPunctuationSuggestions();
            }
            return;
        }
        
        mHandler.cancelUpdateSuggestions();
        mHandler.cancelUpdateBigramPredictions();

        if (!mWordComposer.isComposingWord()) {
            setPunctuationSuggestions();
        } else {
            final InputConnection ic = getCurrentInputConnection();
            // The previous word gives the engine bigram context; it stays null without a
            // connection.
            CharSequence prevWord = (ic == null) ? null :
                    EditingUtils.getPreviousWord(ic, mSettingsValues.mWordSeparators);
            if (mKeyboardSwitcher.getLatinKeyboard() != null) {
                final CharSequence typedWord = mWordComposer.getTypedWord();
                final SuggestedWords suggestedWords = mSuggest.getSuggestedWords(mWordComposer,
                        prevWord, mKeyboardSwitcher.getLatinKeyboard().getProximityInfo()
                        , mCorrectionMode);
                showSuggestions(suggestedWords, typedWord);
            }
        }
    }

    /**
     * The auto-correction is the word at index 1 when the list has an auto-correction word, else
     * the typed word; an empty list gives null, so the next separator commits the typed word.
     */
    public void showSuggestions(final SuggestedWords suggestedWords, final CharSequence typedWord) {
        final CharSequence autoCorrection;
        if (suggestedWords.size() > 0) {
            if (suggestedWords.hasAutoCorrectionWord()) {
                autoCorrection = suggestedWords.getWord(1);
            } else {
                autoCorrection = typedWord;
            }
        } else {
            autoCorrection = null;
        }
        mWordComposer.setAutoCorrection(autoCorrection);
        final boolean isAutoCorrection = suggestedWords.willAutoCorrect();
        setSuggestions(suggestedWords, isAutoCorrection);
        setAutoCorrectionIndicator(isAutoCorrection);
        setSuggestionStripShown(isSuggestionsStripVisible());
    }

    /**
     * Flushes any queued suggestion update so the latest auto-correction is used, then commits it
     * with commit type 2. When it differs from the typed word, the editor gets a CorrectionInfo at
     * the cursor offset minus the typed length; for example cursor 10 with "teh" gives offset 7.
     */
    private void commitCurrentAutoCorrection(int separatorCodePoint,
            final InputConnection ic) {
        // Complete any pending suggestions query first
        if (mHandler.hasPendingUpdateSuggestions()) {
            mHandler.cancelUpdateSuggestions();
            updateSuggestions();
        }
        final CharSequence autoCorrection = mWordComposer.getAutoCorrectionOrNull();
        if (autoCorrection != null) {
            final String typedWord = mWordComposer.getTypedWord();
            if (TextUtils.isEmpty(typedWord)) {
                throw new RuntimeException("We have an auto-correction but the typed word "
                        + "is empty? Impossible! I must commit suicide.");
            }
            Utils.Stats.onAutoCorrection(typedWord, autoCorrection.toString(), separatorCodePoint);
            mExpectingUpdateSelection = true;
            commitChosenWord(autoCorrection,
                    2, separatorCodePoint);
            if (!typedWord.equals(autoCorrection) && ic != null) {
                // Report the correction to the editor.
                ic.commitCorrection(new CorrectionInfo(mLastSelectionEnd - typedWord.length(),
                        typedWord, autoCorrection));
            }
        }
    }

    // Called when the user picks one of the suggested words.
    @Override
    public void pickSuggestionManually(final int index, final CharSequence suggestion, int x, int y) {
        // A single character picked from the punctuation list is committed like a typed separator
        // instead of a chosen word.
        final InputConnection ic = getCurrentInputConnection();
        if (suggestion.length() == 1 && isShowingPunctuationList())  {
            final int primaryCode = suggestion.charAt(0);
            commitTyped(ic, primaryCode);
            sendKeyChar((char)primaryCode);
        } else {
            if(ic != null)
                ic.beginBatchEdit();
            pickSuggestionManuallyWhileInBatchEdit(index, suggestion, x, y, ic);
            mKeyboardSwitcher.updateShiftState();
            if(ic != null)
                ic.endBatchEdit();
        }
    }

    /**
     * App completions are committed as the editor's own completion objects. Other picks are
     * logged, committed with commit type 1 and followed by a space when suggestions are on. When
     * the pick at index 0 is not a valid main-dictionary word, the add-to-dictionary hint is shown
     * if a user dictionary exists.
     */
    public void pickSuggestionManuallyWhileInBatchEdit(final int index,
            final CharSequence suggestion, final int x, final int y, InputConnection ic) {
        final SuggestedWords suggestedWords = mSuggestionsView.getSuggestions();
        if (mInputAttributes.mApplicationSpecifiedCompletionOn
                && mApplicationSpecifiedCompletions != null
                && index >= 0 && index < mApplicationSpecifiedCompletions.length) {
            if (mSuggestionsView != null) mSuggestionsView.clear();
            mKeyboardSwitcher.updateShiftState();
            resetComposingState(true /* alsoResetLastComposedWord */);
            if (ic != null) {
                final CompletionInfo completionInfo = mApplicationSpecifiedCompletions[index];
                ic.commitCompletion(completionInfo);
            }
            return;
        }

        // We need to log before we commit, because the word composer will store away the user
        // typed word.
        final String replacedWord = mWordComposer.getTypedWord().toString();
        SkyImeLogger.logOnManualSuggestion(replacedWord, suggestion.toString(), index, suggestedWords);
        mExpectingUpdateSelection = true;
        commitChosenWord(suggestion, 1, LastComposedWord.NOT_A_SEPARATOR);
        // A manual pick is never reverted by backspace.
        mLastComposedWord.deactivate();
        mKeyboardSwitcher.updateShiftState();

        if (isSuggestionsRequested()) {
            sendKeyChar(' ');
        }

        final boolean showingAddToDictionaryHint = index == 0 && mSuggest != null
                // If the suggestion is not in the dictionary, the hint should be shown.
                && !(mSuggest.hasMainDictionary()
                && AutoCorrection.isValidWord(mSuggest.getUnigramDictionaries(), suggestion, true));

        Utils.Stats.onSeparator(' ', NOT_A_CURSOR_POSITION,
                NOT_A_CURSOR_POSITION);

        if (!showingAddToDictionaryHint) {
            updateBigramPredictions();
        } else if (mIsUserDictionaryAvailable) {
            // Show a hint to suggest the user to add this word to the dictionary.
            final String hintHeader = mSettingsValues.mHintToSaveText;
            mSuggestionsView.showAddToDictionaryHint(suggestion, hintHeader);
        } else {
            // Go ahead and just reload the suggestions.
            mHandler.postUpdateSuggestions();
        }
    }

    /**
     * The chosen word is committed with suggestion spans when enabled, recorded in the user
     * history and saved as the last composed word with the given commit type and separator; the
     * automata are reset afterwards.
     */
    private void commitChosenWord(final CharSequence chosenWord, final int commitType,
            final int separatorCode) {
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            if (mSettingsValues.mEnableSuggestionSpanInsertion && mSuggestionsView != null) {
                final SuggestedWords suggestedWords = mSuggestionsView.getSuggestions();
                ic.commitText(SuggestionSpanUtils.getTextWithSuggestionSpan(
                        this, chosenWord, suggestedWords, mIsMainDictionaryAvailable),
                        1);
            } else {
                ic.commitText(chosenWord, 1);
            }
        }
        CharSequence prevWord = addToUserHistoryDictionary(chosenWord);
        mLastComposedWord = mWordComposer.commitWord(commitType, chosenWord.toString(),
                separatorCode, prevWord);
        initAutomata();
    }

    /**
     * Predictions are fetched only in correction mode 2, using the word at the cursor; bigrams
     * turned off show punctuation, and no result clears the strip.
     */
    public void updateBigramPredictions() {
        if (mSuggest == null || !isSuggestionsRequested())
            return;

        if (!mSettingsValues.mBigramPredictionEnabled) {
            setPunctuationSuggestions();
            return;
        }

        SuggestedWords suggestedWords = null;
        if (mCorrectionMode == 2) {
            final CharSequence prevWord = EditingUtils.getThisWord(
                    getCurrentInputConnection(),
                    mSettingsValues.mWordSeparators);
            if (!TextUtils.isEmpty(prevWord)) {
                suggestedWords = mSuggest.getBigramPredictions(prevWord);
            }
        }
        if (suggestedWords != null && suggestedWords.size() > 0) {
            showSuggestions(suggestedWords, "");
        } else {
            clearSuggestions();
        }
    }

    /**
     * With bigrams enabled the strip is cleared instead of showing the punctuation list.
     */
    public void setPunctuationSuggestions() {
        if (mSettingsValues.mBigramPredictionEnabled) {
            clearSuggestions();
        } else {
            setSuggestions(mSettingsValues.mSuggestPuncList, false);
        }
        setAutoCorrectionIndicator(false);
        setSuggestionStripShown(isSuggestionsStripVisible());
    }

    /**
     * Records the word in the user history only in correction modes 1 and 2 and returns the
     * previous word used, or null when nothing is recorded.
     */
    private CharSequence addToUserHistoryDictionary(final CharSequence suggestion) {
        if (TextUtils.isEmpty(suggestion)) return null;

        // Only record the usage when correction mode 1 or 2 is active.
        if (mCorrectionMode != 1
                && mCorrectionMode != 2) return null;

        CharSequence prevWord = null;
        if (mUserHistoryDictionary != null) {
            final InputConnection ic = getCurrentInputConnection();
            if (ic != null)
                prevWord = EditingUtils.getPreviousWord(ic, mSettingsValues.mWordSeparators);

            final String secondWord;
            // An auto-capitalised word that is not mostly capitals is stored in lower case, so
            // "Hello" at a sentence start is learned as "hello".
            if (mWordComposer.isAutoCapitalized() && !mWordComposer.isMostlyCaps()) {
                secondWord = suggestion.toString().toLowerCase(Locale.ENGLISH);
            } else {
                secondWord = suggestion.toString();
            }
            // Words with frequency 0 are not added; negative frequency marks them invalid.
            final int maxFreq = AutoCorrection.getMaxFrequency(
                    mSuggest.getUnigramDictionaries(), suggestion);
            // A word with frequency 0 is skipped and null returned; a negative frequency still
            // records it, flagged as not valid.
            if (maxFreq == 0) return null;

            mUserHistoryDictionary.addToUserHistory(null == prevWord ? null : prevWord.toString(),
                    secondWord, maxFreq > 0);
        }
        return prevWord;
    }

    /**
     * True when the character just before or after the cursor is neither a word separator nor an
     * excluded symbol, so typing there would join an existing word.
     */
    public boolean isCursorTouchingWord() {
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            final CharSequence toLeft = ic.getTextBeforeCursor(1, 0);
            final CharSequence toRight = ic.getTextAfterCursor(1, 0);
            if (!TextUtils.isEmpty(toLeft)
                    && !mSettingsValues.isWordSeparator(toLeft.charAt(0))
                    && !mSettingsValues.isSymbolExcludedFromWordSeparators(toLeft.charAt(0))) {

                return true;
            } else if (!TextUtils.isEmpty(toRight)
                    && !mSettingsValues.isWordSeparator(toRight.charAt(0))
                    && !mSettingsValues.isSymbolExcludedFromWordSeparators(toRight.charAt(0))) {

                return true;
            }
        }
        return false;
    }

    /**
     * Compares the exact text before the cursor with the given text, using the same length.
     */
    private static boolean sameAsTextBeforeCursor(final InputConnection ic, CharSequence text) {
        final CharSequence beforeText = ic.getTextBeforeCursor(text.length(), 0);
        return TextUtils.equals(text, beforeText);
    }

    /**
     * Undoes the last commit: the committed word and its separator are deleted and the
     * user-history entry cancelled. If a separator was typed and the commit had changed the word,
     * the original word and separator are put back; otherwise the original word becomes the
     * composing word again. For example "teh" corrected to "the" plus a space deletes 4 characters
     * and recommits "teh ".
     */
    private void revertCommit(final InputConnection ic) {
        final CharSequence previousWord = mLastComposedWord.mPrevWord;
        final String originallyTypedWord = mLastComposedWord.mTypedWord;
        final CharSequence committedWord = mLastComposedWord.mCommittedWord;
        final int cancelLength = committedWord.length();
        final int separatorLength = LastComposedWord.getSeparatorLength(
                mLastComposedWord.mSeparatorCode);
        final int deleteLength = cancelLength + separatorLength;
        if (DEBUG) {
            if (mWordComposer.isComposingWord()) {
                throw new RuntimeException("revertCommit, but we are composing a word");
            }
            final String wordBeforeCursor =
                    ic.getTextBeforeCursor(deleteLength, 0)
                    .subSequence(0, cancelLength).toString();
            if (!TextUtils.equals(committedWord, wordBeforeCursor)) {
                throw new RuntimeException("revertCommit check failed: we thought we were "
                        + "reverting \"" + committedWord
                        + "\", but before the cursor we found \"" + wordBeforeCursor + "\"");
            }
        }
        ic.deleteSurroundingText(deleteLength, 0);
        if (!TextUtils.isEmpty(previousWord) && !TextUtils.isEmpty(committedWord)) {
            mUserHistoryDictionary.cancelAddingUserHistory(
                    previousWord.toString(), committedWord.toString());
        }
        if (separatorLength != 0 && !mLastComposedWord.didCommitTypedWord()) {
            // Put back the typed word followed by its separator.
            ic.commitText(originallyTypedWord, 1);
            sendKeyCodePoint(mLastComposedWord.mSeparatorCode);
            Utils.Stats.onSeparator(mLastComposedWord.mSeparatorCode,
                    NOT_A_CURSOR_POSITION, NOT_A_CURSOR_POSITION);
        } else {
            // Resume composing the originally typed word.
            mWordComposer.resumeSuggestionOnLastComposedWord(mLastComposedWord);
            ic.setComposingText(originallyTypedWord, 1);
        }
        // The record is consumed, so a second backspace deletes normally.
        mLastComposedWord = LastComposedWord.NOT_A_COMPOSED_WORD;
        mHandler.cancelUpdateBigramPredictions();
        mHandler.postUpdateSuggestions();
    }

    /**
     * Turns ". " back into two spaces; any other text before the cursor leaves it unchanged and
     * returns false.
     */
    private boolean revertDoubleSpaceWhileInBatchEdit(final InputConnection ic) {
        mHandler.cancelDoubleSpacesTimer();
        final CharSequence textBeforeCursor = ic.getTextBeforeCursor(2, 0);
        if (!". ".equals(textBeforeCursor)) {
            if (DEBUG) {
                Log.d(TAG, "Tried to revert double-space combo but we didn't find "
                        + "\". \" just before the cursor.");
            }
            return false;
        } else {
            ic.deleteSurroundingText(2, 0);
            ic.commitText("  ", 1);
            return true;
        }
    }

    private static boolean revertSwapPunctuation(final InputConnection ic) {
        // Here we check whether we indeed have a space before the cursor.
        final CharSequence lastTwo = ic.getTextBeforeCursor(2, 0);
        if (!TextUtils.isEmpty(lastTwo) && ' ' == lastTwo.charAt(1)) {
            ic.beginBatchEdit();
            ic.deleteSurroundingText(2, 0);
            ic.commitText(" " + lastTwo.subSequence(0, 1), 1);
            ic.endBatchEdit();
            return true;
        } else {
            if (DEBUG) {
                Log.d(TAG, "Tried to revert a swap of punctuation but we didn't "
                        + "find a space just before the cursor.");
            }
            return false;
        }
    }

    public boolean isWordSeparator(int code) {
        return mSettingsValues.isWordSeparator(code);
    }

    public boolean preferCapitalization() {
        return mWordComposer.isFirstCharCapitalized();
    }

    /**
     * Reloads the keyboard when a view exists, rebuilds the suggestion engine, then recomputes
     * correction mode and settings; afterwards suggestions or bigrams are queued depending on
     * whether the cursor touches a word.
     */
    public void onRefreshKeyboard() {
        if (DEBUG)
            Log.i(TAG, "onRefreshKeyboard");

        if (mKeyboardSwitcher.getKeyboardView() != null) {
            mKeyboardSwitcher.loadKeyboard(getCurrentInputEditorInfo(), mSettingsValues);
        }
        initSuggest();
        updateCorrectionMode();
        loadSettings();
        if (isCursorTouchingWord()) {
            mHandler.postUpdateSuggestions();
        } else {
            mHandler.postUpdateBigramPredictions();
        }
    }

    /**
     * In portrait, swipes turn symbol and emoji pages; in landscape they go to the floating layout
     * when split gestures are on.
     */
    @Override
    public void swipeRight(final int inputMode) {
		if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    if (mKeyboardSwitcher.isSymOrEmoOrEmojiMode()) {
		        mKeyboardSwitcher.switchSymbolsPage(-110);
		    }
	    } else {
            // Floating mode
	        if (mSettingsValues.useGestureSplitKeyboard()) {
		        mKeyboardSwitcher.swipeRightForFloating(inputMode);
	        }
        }
    }

    @Override
    public void swipeLeft(final int inputMode) {
        if (mResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		    if (mKeyboardSwitcher.isSymOrEmoOrEmojiMode()) {
		        mKeyboardSwitcher.switchSymbolsPage(-111);
		    }
	    } else {
            // Floating mode
	        if (mSettingsValues.useGestureSplitKeyboard()) {
		        mKeyboardSwitcher.swipeLeftForFloating(inputMode);
	        }
        }
    }
    
    /**
     * Ignored in floating mode or when nothing changes. The switcher is updated here only when
     * disabling, while the preference is written either way.
     */
    private void enableOneHandMode(boolean enabled) {
		if (!mKeyboardSwitcher.isFloatingMode() && mOneHand != enabled) {

			mOneHand = enabled;

			if(! enabled){
				mKeyboardSwitcher.enableOneHandMode(enabled);
			}
			if(mPrefs != null){
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean("one_hand_layout", enabled);
				editor.commit();
			}
		}
	}
    
    /**
     * The close gesture works only when enabled and not in floating mode.
     */
    @Override
    public void swipeDown() {
        if (mSettingsValues.useGestureSwipeDownClose() && !mKeyboardSwitcher.isFloatingMode()) {
            handleClose();
        }
    }

    /**
     * Edit mode is offered only for keyboards other than phone and number, and only while in
     * keyboard input mode; the composing word is committed after switching.
     */
    @Override
    public void swipeUp() {
    	if (mKeyboardSwitcher.getKeyboardMode() != KeyboardId.MODE_PHONE  &&
    		mKeyboardSwitcher.getKeyboardMode() != KeyboardId.MODE_NUMBER &&
    		mSettingsValues.useGestureSwipeUpChangeEditMode() && 
    		mKeyboardSwitcher.isKeyboardInputMode()) {
    		mKeyboardSwitcher.switchEditMode();
    		InputConnection ic = getCurrentInputConnection();
            if (ic != null)
            	commitTyped(ic, LastComposedWord.NOT_A_SEPARATOR);
    	}
    }

    public int getHeightType() {
        return mHeightIndex;
    }

    /**
     * Key feedback plays on press. A multitouch shift press cancels the multitap timeout, resets
     * the automata on the English keyboard and hands the press to the switcher; any other key
     * tells the switcher that another key is down.
     */
    @Override
    public void onPress(int primaryCode, boolean withSliding) {
        final KeyboardSwitcher switcher = mKeyboardSwitcher;
        if (switcher.isVibrateAndSoundFeedbackRequired()) {
            playKeyEffect(primaryCode);
        }
        final boolean distinctMultiTouch = switcher.hasDistinctMultitouch();
        if (distinctMultiTouch
                && primaryCode == -1
                && switcher.useMultitouchShift()) {
            mHandler.cancelMultitapTimeout();
            if (mKeyboardSwitcher.getKeyboardLanguage() == KeyboardId.LANG_ENG)
                initAutomata();
            switcher.onPressShift(withSliding);
        } else {
            switcher.onOtherKeyPressed();
        }
    }

    /**
     * Only a multitouch shift release needs handling; other releases are ignored.
     */
    @Override
    public void onRelease(int primaryCode, boolean withSliding) {
        final KeyboardSwitcher switcher = mKeyboardSwitcher;
        final boolean distinctMultiTouch = switcher.hasDistinctMultitouch();
        if (distinctMultiTouch
                && primaryCode == -1
                && switcher.useMultitouchShift()) {
            switcher.onReleaseShift(withSliding);
        }
    }

    /**
     * Any ringer mode other than normal, including vibrate, counts as silent; the flag is also
     * written to preferences.
     */
    private void updateRingerMode() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager == null) {
                return;
            }
        }

        mRingerMode = mAudioManager.getRingerMode();
        mSilentModeOn = (mRingerMode != AudioManager.RINGER_MODE_NORMAL);
        if(mPrefs != null){
        	SharedPreferences.Editor editor = mPrefs.edit();
        	editor.putBoolean("silent_mode_on", mSilentModeOn);
        	editor.commit();
        }
    }

    /**
     * Qwerty layouts always use the fixed simple-qwerty duration and ignore the configured
     * timeout.
     */
    private int getMultitapDuration() {
        int duration = SkySettingsValues.getMultitapTimeout(mPrefs, mResources);
        if (mKeyboardSwitcher.isSimpleQwertyKeyboard() || mKeyboardSwitcher.isQwertyKeyboard())
            duration = SkyIMEData.MULTITAP_DURATION_SIMPLE_QWERTY;
        return duration;
    }

    /**
     * The audio manager is fetched lazily on the first click; delete, space and return get their
     * own sound effects.
     */
    private void playKeyClick(int primaryCode) {
        if ((mAudioManager == null) && (mKeyboardSwitcher.getKeyboardView() != null)) {
            updateRingerMode();
        }

        if (isSoundOn()) {
            int sound = AudioManager.FX_KEYPRESS_STANDARD;
            switch (primaryCode) {
                case -5: sound = AudioManager.FX_KEYPRESS_DELETE; break;
                case ' ': sound = AudioManager.FX_KEYPRESS_SPACEBAR; break;
                case '\n': sound = AudioManager.FX_KEYPRESS_RETURN; break;
            }

            if (mAudioManager != null) {
                mAudioManager.playSoundEffect(sound);
            }
        }
    }

    /**
     * Does nothing while vibration is off; an editor-supplied level takes precedence over the
     * system level.
     */
    public void vibrate() {
        if (!mVibrateOn || mVibrator == null) {
            return;
        }

        if (mPrivateVibLevel != -1) {   // private IME option first.
            mVibrator.vibratePattern(mPrivateVibLevel);
        } else mVibrator.vibratePattern(mVibLevel);

    }

    public WordComposer getCurrentWord() {
        return mWordComposer;
    }

    /**
     * Sound needs the loaded setting, a normal ringer and the system sound settings, which are
     * queried again on every call.
     */
    boolean isSoundOn() {
        boolean querySoundEffectsEnabled = querySoundEffectsEnabled();
        return (mSoundOn && !mSilentModeOn && querySoundEffectsEnabled);
    }

    public boolean querySoundEffectsEnabled() {
        return Settings.System.getInt(getContentResolver(),
                Settings.System.SOUND_EFFECTS_ENABLED, 0) != 0
                && Settings.System.getInt(getContentResolver(),
                        "index_of_keyboard_feedback_sound", 0) != 0;
    }

    /**
     * Auto-correction gives mode 1, and with bigram suggestions also on, mode 2; for example
     * auto-correct on and bigrams off gives 1.
     */
    private void updateCorrectionMode() {
        final boolean shouldAutoCorrect = mSettingsValues.mAutoCorrectEnabled
                && !mInputAttributes.mInputTypeNoAutoCorrect;
        mCorrectionMode = shouldAutoCorrect ? 1 : 0;
        mCorrectionMode = (mSettingsValues.mBigramSuggestionEnabled && shouldAutoCorrect)
                ? 2 : mCorrectionMode;
    }

    protected void launchSettings() {
        launchSettingsClass(SkySettingsActivity.class);
    }
    
    /**
     * Closes the keyboard first, then starts the settings screen; a service context needs
     * FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    private void launchSettingsClass(Class<? extends PreferenceActivity> settingsClass) {
        handleClose();
        Intent intent = new Intent();
        intent.setClass(SkyIME.this, settingsClass);
        intent.putExtra("vita_mode", mVitaMode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("show_home_as_up", false);
        startActivity(intent);
    }

    private void showSubtypeSelectorAndSettings() {
        final CharSequence title = getString(R.string.english_ime_input_options);
        final CharSequence[] items = new CharSequence[] {
                getString(R.string.language_selection_title),
                getString(R.string.skyime_settings),
        };
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int position) {
                di.dismiss();
                switch (position) {
                case 0:
                    final Intent intent = CompatUtils.getInputLanguageSelectionIntent(
                            mInputMethodId, Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case 1:
                    launchSettings();
                    break;
                }
            }
        };
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(this).setItems(items, listener).setTitle(title);
        showOptionDialogInternal(
                builder.create());
    }

    /**
     * Adds keyboard mode, suggestion and correction settings to the service dump; keyboard mode is
     * -1 when no keyboard is loaded.
     */
    @Override
    protected void dump(FileDescriptor fd, PrintWriter fout, String[] args) {
        super.dump(fd, fout, args);

        final Printer p = new PrintWriterPrinter(fout);
        p.println("LatinIME state :");
        final Keyboard keyboard = mKeyboardSwitcher.getLatinKeyboard();
        final int keyboardMode = keyboard != null ? keyboard.mId.mMode : -1;
        p.println("  Keyboard mode = " + keyboardMode);
        p.println("  mIsSuggestionsRequested=" + mInputAttributes.mIsSettingsSuggestionStripOn);
        p.println("  mCorrectionMode=" + mCorrectionMode);
        p.println("  isComposingWord=" + mWordComposer.isComposingWord());
        p.println("  mAutoCorrectEnabled=" + mSettingsValues.mAutoCorrectEnabled);
        p.println("  mKeyPreviewPopupOn=" + mSettingsValues.mKeyPreviewPopupOn);
        p.println("  mInputAttributes=" + mInputAttributes.toString());
    }

    //Initial_Hangul_Core
    private void createHangulCore() {
		// Any previous automaton is destroyed before it is replaced; the new one has no input type
		// set here.
		if (mSkyAutomata != null) {
			mSkyAutomata.destory();
			mSkyAutomata = null;
		}

		mSkyAutomata = new AutomataKor();
	}
    
    // Updates the Hangul automata input type from the Korean keyboard settings
	private void updateHangulType() {
		// Sets the Korean automaton's input type from settings. Landscape uses only the
		// double-qwerty choice, 6 or 0; portrait maps the keyboard type, for example the chunjiin
		// type to 2, and unknown types are logged and fall back to 0.
		if (mSkyAutomata == null)
			createHangulCore();

		if (mSkyAutomata != null) {
			int inputType = SkySettingsValues.getKorKeyboardType(mPrefs, mResources);
			mSkyAutomata.init();

			if (mDisplayOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (SkySettingsValues.isDoubleKorQwerty(mPrefs, mResources))
					mSkyAutomata.setInputType(6);
				else
					mSkyAutomata.setInputType(0);
			} else {
			    int korType = 0;
			    switch (inputType) {
			    case KeyboardId.TYPE_KOR_SKY: korType = 1; break;
			    case KeyboardId.TYPE_KOR_QWERTY1:
			        korType = SkySettingsValues.isDoubleKorQwerty(mPrefs, mResources) 
			                ? 6 : 0;
			        break;
			    case KeyboardId.TYPE_KOR_CHUNJIIN: korType = 2; break;
			    case KeyboardId.TYPE_KOR_NARATGUL: korType = 3; break;
			    case KeyboardId.TYPE_KOR_QWERTY2: korType = 4; break;
			    default: SkyImeLogger.logOnException(TAG, new Throwable());
			    }
			    mSkyAutomata.setInputType(korType);
			}
		}
	}

	private void createHangulCoreHW() {
		// Rebuilt at every input start with input type 0, and the qwerty map is refilled each
		// time.
		if (mSkyAutomataHW != null) {
			mSkyAutomataHW.destory();
			mSkyAutomataHW = null;
		}

		mSkyAutomataHW = new AutomataKor();

		if (mSkyAutomataHW != null)
			mSkyAutomataHW.setInputType(0);

		createQwertyMap();
	}

    private void createEnglishCore() {
        // Replaces any earlier English automaton and sets its input type to 10.
        if (mEngAutomata != null) {
            mEngAutomata.destory();
            mEngAutomata = null;
        }
        
        mEngAutomata = new AutomataEng();
        if (mEngAutomata != null)
            mEngAutomata.setInputType(10);
        else
            SkyImeLogger.logOnException(TAG, new Throwable());
    }

    /**
     * Ends any multitap cycle: the timer is cancelled and both automata dropped their pending
     * repeat. In English mode a word held outside suggestion composing is committed, and a
     * separator waiting in the cycle is committed as well.
     */
    private void resetMultitap() {
        if (DEBUG)
            Log.d(TAG,"resetMultitap()");

        mHandler.cancelMultitapTimeout();
        if (mSkyAutomata != null) {
            mSkyAutomata.resetMultitap();
        }
        if (mEngAutomata != null) {
            mEngAutomata.resetMultitap();
            mKeyboardSwitcher.updateShiftState();
        }
        if (!mIsHWInputType && mKeyboardSwitcher.isEnglishMode()
                && mWordComposer.isComposingWord() && !mWordComposer.isComposing())
            commitTyped(getCurrentInputConnection(), LastComposedWord.NOT_A_SEPARATOR);
        if (mMultitapCount != -1) {
            commitTyped(getCurrentInputConnection(), LastComposedWord.NOT_A_SEPARATOR);
            mMultitapCount = -1;
        }
    }

    /**
     * Resets all three automata, commits a word held outside suggestion composing, clears
     * automaton ownership of the composer and ends any multitap; callers that reset the composer
     * first commit nothing here.
     */
    private void initAutomata() {
        if (mSkyAutomata != null)
            mSkyAutomata.init();
        if (mEngAutomata != null)
            mEngAutomata.init();
        if (mSkyAutomataHW != null)
            mSkyAutomataHW.init();
        
        if (mWordComposer.isComposingWord() && !mWordComposer.isComposing())
            commitTyped(getCurrentInputConnection(), LastComposedWord.NOT_A_SEPARATOR);
        
        mWordComposer.setAutomataComposingCount(0);
        resetMultitap();
    }
    
    /**
     * Asks the automaton of the current language; other keyboards are never considered composing.
     */
    private boolean isAutomataComposing() {
        return mKeyboardSwitcher.isKoreanMode() 
                ? mSkyAutomata.isMultitapActive()
                : mKeyboardSwitcher.isEnglishMode() 
                ? mEngAutomata.isMultitapActive() 
                : false;
    }

    public int getOrientation() {
        return mDisplayOrientation;
    }

    /**
     * Picks the status icon from the keyboard language; the number language shows the number icon
     * only for phone and number keyboards, and an unknown language is logged without changing the
     * icon.
     */
    private void showStatusIcon () {
    	if(DEBUG){
    	Log.d(TAG, "showStatusIcon");
    	Log.d(TAG, "mKeyboardSwitcher.getKeyboardLanguage() : "+mKeyboardSwitcher.getKeyboardLanguage());
    	}
    	int retID = 0;
    	int language = mKeyboardSwitcher.getKeyboardLanguage();
    	
    	if (language == KeyboardId.LANG_KOR)
    		retID = R.drawable.status_kor;
    	else if (language == KeyboardId.LANG_ENG) {
    		retID = R.drawable.status_eng;
    	} else if(language == KeyboardId.LANG_NUM) {
    	    if (mKeyboardSwitcher.getKeyboardMode() == KeyboardId.MODE_PHONE ||
    	            mKeyboardSwitcher.getKeyboardMode() == KeyboardId.MODE_NUMBER) {
    	        retID = R.drawable.status_num;
    	    } else {
    	        retID = R.drawable.status_emoji;
    	    }
        } else if(language == KeyboardId.LANG_EMO 
                || language == KeyboardId.LANG_EMOJI) {
        	retID = R.drawable.status_emoji;
        } else 
        	SkyImeLogger.logOnException(TAG, new Throwable());
        		    	
    	if (retID != 0) 
    		showStatusIcon(retID);
    }

	public boolean isDefaultLocaleKorean() {
		return Locale.getDefault().equals(Locale.KOREA)
				|| Locale.getDefault().equals(Locale.KOREAN);
	}
    
    /**
     * korArray must be at least as long as engArray, since each English entry is paired with the
     * Korean entry at the same index.
     */
    private void createQwertyMap(){
    	int[] engArray = getResources().getIntArray(R.array.qwerty_eng_char_array);
    	int[] korArray = getResources().getIntArray(R.array.qwerty_kor_char_array);
    	
    	for(int i=0; i < engArray.length; i++)
    		mQwertyMap.put(engArray[i], korArray[i]);
    }
    
    /**
     * Saves the keyboard state before reloading with the current editor, so the reloaded keyboard
     * keeps its mode.
     */
    private void refreshKeyboard(){
    	mKeyboardSwitcher.saveKeyboardState();
        if (mKeyboardSwitcher.getKeyboardView() != null) {
            mKeyboardSwitcher.loadKeyboard(getCurrentInputEditorInfo(), mSettingsValues,false);
        }
    }
    
    /**
     * Left-hand mode shows only the button to the right and right-hand mode only the button to the
     * left; any other mode hides both.
     */
    public void setOneHandButtonsShown(int mode) {
    	if (DEBUG)
    		Log.i(TAG, "setOneHandButtonsShown");
        if ( mOneHandToLeftBtn == null || mOneHandToRightBtn == null)
    		return;

        switch (mode) {
	        case KeyboardId.MODE_LEFTHAND:
	        	mOneHandToLeftBtn.setVisibility(View.GONE);
	        	mOneHandToRightBtn.setVisibility(View.VISIBLE);
	        	break;
	        case KeyboardId.MODE_RIGHTHAND:
	        	mOneHandToLeftBtn.setVisibility(View.VISIBLE);
	        	mOneHandToRightBtn.setVisibility(View.GONE);
	        	break;
	        default:
	        	mOneHandToLeftBtn.setVisibility(View.GONE);
	        	mOneHandToRightBtn.setVisibility(View.GONE);
	        	break;
        }
    }
    
    private void showHanjaDialog(ListAdapter adapter, int checkedItem, 
            String title, String message, String positiveBtn,
            String negativeBtn, DialogInterface.OnClickListener listener) {
        InputMethodServiceCompatWrapper wrapper = new InputMethodServiceCompatWrapper();

        mHanjaChoosingDialog = new AlertDialog.Builder(this, 16975583)
                .setAdapter(adapter, listener)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveBtn, null)
                .setNegativeButton(negativeBtn, null)
                .create();

        wrapper.showOptionDialogInternal(mHanjaChoosingDialog);
    }
    
    /**
     * Looks up Hanja for the character before the cursor, first in table 0 and then in table 1. A
     * missing, empty or space character, or no match, shows an information dialog instead of a
     * list.
     */
    private void showHanjaPicker() {
        final HanjaDictionary hanjaDictionary = HanjaDictionary.getInstance();
        final InputConnection ic = getCurrentInputConnection();
        CharSequence keyword = ic.getTextBeforeCursor(1, 0);
        
        if (keyword == null || (keyword.length() == 0) 
                || (keyword.toString().charAt(0) == ' ')) {
            final String title = getString(R.string.hanja_title);
            final String message = getString(R.string.hanja_toast_input_not_found_word_message);
            final String okBtnText = getString(R.string.custom_popup_dialog_ok);
            showHanjaDialog(null, 0, title, message, okBtnText, 
                    null, null);
            return;
        }
        
        // Look up the Hanja table first, then the secondary table.
        mItems = hanjaDictionary.getHanja(keyword.charAt(0), 0);
        if (mItems == null) {
            final String[] result = hanjaDictionary.getHanja(keyword.charAt(0), 1);
            if (result == null) {
                final String title = getString(R.string.hanja_title);
                final String message = getString(R.string.hanja_toast_not_found_word_message);
                final String okBtnText = getString(R.string.custom_popup_dialog_ok);
                showHanjaDialog(null, 0, title, message, okBtnText, 
                        null, null);
                return;
            }
            mItems = result;
        }
        
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(this, R.layout.simple_hanja_list, mItems);
        final String title = getString(R.string.hanja_title);
        final String cancelBtnText = getString(R.string.custom_popup_dialog_cancel);
        showHanjaDialog(adapter, 0, title, 
                        null, null, cancelBtnText, listener);
    }

    
    // Dialog Listener Object
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        // Replaces the character before the cursor with the first character of the chosen entry,
        // after committing any composing word, in one batch edit.
        @Override
        public void onClick(DialogInterface dlg, int which) {
            final InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.beginBatchEdit();
                commitTyped(ic, LastComposedWord.NOT_A_SEPARATOR);
                ic.deleteSurroundingText(1, 0);
                ic.commitText(mItems[which].substring(0, 1), 1);
                ic.endBatchEdit();
            }
            dlg.cancel();
        }
    };
    private String[] mItems;
    
    /**
     * Starts a load unless one is already running, with the check done under mUpdatingLock.
     */
    public void loadTouchEffectInfo() {
        synchronized (mUpdatingLock) {
            startTouchEffectInfoLoadingTaskLocked();
        }
    }

    public void startTouchEffectInfoLoadingTaskLocked() {
        if (!mUpdatingTouchEffectInfo) {
            mUpdatingTouchEffectInfo = true;
            new LoadTouchEffectInfoTask().execute();
        }
    }

    /**
     * Sound is on only when system sound effects are enabled and the feedback sound index is above
     * 0; a missing vibration setting leaves mVibLevel unchanged.
     */
    public void loadTouchEffectInfoAsync() {
        int index = 0;
        try {
            index = Settings.System.getInt(getContentResolver(), "index_of_keyboard_feedback_sound");
        }  catch (Settings.SettingNotFoundException e) { e.printStackTrace(); }
        if (Settings.System.getInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0) == 0) {
            mSoundOn = false;
        } else if (index > 0) {
            mSoundOn = true;
        } else {
            mSoundOn = false;
        }

        try {
            mVibLevel = Settings.System.getInt(getContentResolver(), "touch_vibration_level");
        } catch (Settings.SettingNotFoundException e) { e.printStackTrace(); }

        if (DEBUG)
            Log.i(TAG, "loadTouchEffectInfo: soundIndex="+index+" mSoundOn="+mSoundOn+" mVibLevel="+mVibLevel);
    }

    /**
     * While the phone rings no click plays, and vibration happens only in normal ringer mode when
     * the ring itself does not vibrate.
     */
    @Override
    public void playKeyEffect(int primaryCode) {
        boolean playSound = true;
        boolean vibrate = true;
        if(mCallState == TelephonyManager.CALL_STATE_RINGING) {
            // While ringing: no sound; vibrate only in normal ringer mode when the ring does not vibrate
            if(mRingerMode == AudioManager.RINGER_MODE_NORMAL && !mVibrateWhenRinging) {
                vibrate = true;
            } else {
                vibrate = false;
            }
            playSound = false;
        } else {
            vibrate = true;
            playSound = true;
        }

        if (vibrate) {
            vibrate();
        }

        if (playSound)
            playKeyClick(primaryCode);            
    }

    /**
     * The composer is reset before the automata, so initAutomata commits nothing.
     */
    private void initAllComposing() {
        resetComposingState(true);
        initAutomata();
    }

    public boolean enableModeChange() {
        return mEnableModeChage;
    }

    /**
     * With navigation flags, Tab moves to the next field, while manual temporary upper case moves
     * to the previous one; if the matching flag is missing, nothing happens. Without flags, a Tab
     * key event is sent.
     */
    private void handleTab() {
        EditorInfo ei = getCurrentInputEditorInfo();
        int imeOptions = ei.imeOptions;
        if (EditorInfoCompatUtils.hasFlagNavigateNext(imeOptions)
                || EditorInfoCompatUtils.hasFlagNavigatePrevious(imeOptions)) {
            final InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                final boolean isManualTemporaryUpperCase =
                        mKeyboardSwitcher.isManualTemporaryUpperCase();
                if (EditorInfoCompatUtils.hasFlagNavigateNext(imeOptions)
                        && !isManualTemporaryUpperCase) {
                    EditorInfoCompatUtils.performEditorActionNext(ic);
                } else if (EditorInfoCompatUtils.hasFlagNavigatePrevious(imeOptions)
                        && isManualTemporaryUpperCase) {
                    EditorInfoCompatUtils.performEditorActionPrevious(ic);
                }
            }
        } else {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_TAB);
        }
    }
    
    /**
     * A hardware key from a real device that produces a character or DEL commits the soft
     * composition and switches to hardware mode. Back first goes to the suggestion strip and
     * keyboard popups. DEL deletes through the hardware automaton. Toggle keys flip Korean mode,
     * mapped letters feed the Hangul automaton, and web fields commit characters directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event == null)
        	return false;

        final InputConnection ic = getCurrentInputConnection();
        if (event != null && event.getDeviceId() > 0
                && (event.getUnicodeChar() > 0 || keyCode == KeyEvent.KEYCODE_DEL)
                && !mIsHWInputType) {
            if (ic != null) { 
                commitTyped(ic, LastComposedWord.NOT_A_SEPARATOR);
            }
            mIsHWInputType = true;
        }

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (event.getRepeatCount() == 0) {
            	if (mSuggestionsView != null && mSuggestionsView.handleBack()) {
            		return true;
            	}
                final LatinKeyboardView keyboardView = mKeyboardSwitcher.getKeyboardView();
            	if (keyboardView != null && keyboardView.handleBack()) {
            		return true;
            	}
            }
            break;
        // Alt+Del goes to the system, which leaves composing untouched.
        case KeyEvent.KEYCODE_DEL:
            if ((event.getMetaState() & KeyEvent.META_ALT_ON) != 0)
                return super.onKeyDown(keyCode, event);
            handleBackspace(mSkyAutomataHW, SPACE_STATE_NONE);
            return true;
        default:
            // Key 282, Tab, right Alt and Shift+Space toggle the hardware Korean mode.
            if (keyCode == 282 || keyCode == KeyEvent.KEYCODE_TAB
                    || keyCode == KeyEvent.KEYCODE_ALT_RIGHT
                    || (keyCode == KeyEvent.KEYCODE_SPACE
                    && (event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0)) {
                // Toggling commits the current composition so that no syllable spans both modes;
                // Tab and right Alt still go on to the system after toggling.
                initAutomata();
                if (mWordComposer.isComposingWord())
                    commitTyped(ic, LastComposedWord.NOT_A_SEPARATOR);
                mIsHWKoreanMode = !mIsHWKoreanMode;

                if (keyCode == KeyEvent.KEYCODE_ALT_RIGHT || keyCode == KeyEvent.KEYCODE_TAB)
                    return super.onKeyDown(keyCode, event);
                return true;
            }

            // Ctrl combinations are excluded so shortcuts still reach the app; shift maps codes as
            // on the on-screen qwerty, for example 1004 becomes 1005.
            if (mIsHWKoreanMode && keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z
                    && (event.getMetaState() & KeyEvent.META_CTRL_ON) == 0) {
                int korCode = mQwertyMap.get(keyCode);
                if ((event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
                    switch(korCode) {
                    case 1001:    korCode = 1002; break;
                    case 1004:    korCode = 1005; break;
                    case 1008:    korCode = 1009; break;
                    case 1010:    korCode = 1011; break;
                    case 1013:    korCode = 1014; break;
                    case 1021:    korCode = 1023; break;
                    case 1025:    korCode = 1027; break;
                    }
                }
                handleKorCharacter(mSkyAutomataHW, korCode, 0, 0, SPACE_STATE_NONE);
                mExpectingUpdateSelection = true;
                return true;
            }

            if (DEBUG) {
                Log.i(TAG, "onKeyDown: mIsHWKoreanMode="+mIsHWKoreanMode+" mIsWebInputType="+mIsWebInputType);
            }
            // In web fields an unmapped character ends any composition and is committed directly,
            // instead of going to the system as a key event.
            if (mIsWebInputType && ic != null) {
                final int uniChar = event.getUnicodeChar();
                if (DEBUG) {
                    Log.i(TAG, "onKeyDown: WebInput, uniChar=0x"+Integer.toHexString(uniChar));
                }
                if (uniChar > 0) {
                    if (mWordComposer.size() > 0) {
                        resetComposingState(true);
                        ic.finishComposingText();
                        initAutomata();
                    }
                    final String text = new String(new int[] { uniChar }, 0, 1);
                    ic.commitText(text, text.length());
                    mExpectingUpdateSelection = true;
                    return true;
                }
            }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * D-pad releases end composing so that the cursor moves over committed text. While the
     * on-screen keyboard is shifted, the event is resent to the editor with shift meta state and
     * consumed; other keys go to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean retVal = true;
    	
    	switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        	if (mWordComposer.size() > 0) {
        		if (DEBUG) Log.i(TAG, "onKeyUp: down/up/left/right initComposing");
        		resetComposingState(true);
        		updateSuggestions();
    			final InputConnection ic = getCurrentInputConnection();
                if(ic != null)
                	ic.finishComposingText();
    			initAutomata();
        	}

        	if (mKeyboardSwitcher.isInputViewShown() && mKeyboardSwitcher.isShiftedOrShiftLocked()) {
        		KeyEvent newEvent = new KeyEvent(event.getDownTime(), event.getEventTime(),
        				event.getAction(), event.getKeyCode(), event.getRepeatCount(),
        				event.getDeviceId(), event.getScanCode(),
        				KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON);
            	final InputConnection ic = getCurrentInputConnection();
                if(ic != null)
                	ic.sendKeyEvent(newEvent);
                
                retVal = true;
        	} else {
        		retVal = super.onKeyUp(keyCode, event);
        	}
        		
        	break;
        default:
        	retVal = super.onKeyUp(keyCode, event);
        }
    	
    	return retVal;
    }
    
    @Override
    public void onTargetApplicationKnown(ApplicationInfo info) {
        mTargetApplicationInfo = info;
    }

    /**
     * The main dictionary is English for the English keyboard and Korean for every other language,
     * and it is reloaded only when suggestions are requested.
     */
    private void resetMainDict() {
        if (isSuggestionsRequested()) {
            final Locale locale = (mKeyboardSwitcher.getKeyboardLanguage() == KeyboardId.LANG_ENG
                    ? Locale.ENGLISH : Locale.KOREA);
            if (mSuggest != null)
                mSuggest.InitMainDict(this, locale); 
        }
    }

    /**
     * Password fields and a disabled setting both turn off the double-space period.
     */
    private boolean isEnableDoubleSpace() {
        boolean password = InputTypeCompatUtils.isPasswordInputType(mInputType)
                                    || InputTypeCompatUtils.isVisiblePasswordInputType(mInputType);
        if (password || !mSettingsValues.isDoubleSpace2Perid())
            return false;
        else
            return true;
    }

    /**
     * Segmentation needs a shown Korean keyboard in a non-password field with a real input type,
     * and either a qwerty Korean type or landscape orientation.
     */
    public boolean isPhonemeSegmentation() {
    	boolean usesSegmentation = false;

        if(isInputViewShown() && mInputType != 0 &&
        		!InputTypeCompatUtils.isPasswordInputType(mInputType) &&
        		mKeyboardSwitcher.isKoreanMode()) {
			int type = SkySettingsValues.getKorKeyboardType(mPrefs, mResources);
			if (type == KeyboardId.TYPE_KOR_QWERTY1 || type == KeyboardId.TYPE_KOR_QWERTY2)
        		usesSegmentation = true;
        	else if(mResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        		usesSegmentation = true;
        	}
        }

    	return usesSegmentation;
    }

    /**
     * Covers the Unicode Hangul Syllables block, U+AC00 to U+D7AF.
     */
    private boolean isHangulSyllables(char ch) {
    	return ((ch >= 0xAC00 && ch <= 0xD7AF));
    }

    /**
     * Covers the compatibility jamo consonants from U+3131 to U+314E.
     */
    private boolean isHangulConsonant(char jamo) {
    	return (jamo >= 0x3131 && jamo <= 0x314e);
    }

    private boolean isLockKeyEvent(){
        return mLockKeyEvent;
    }

    /**
     * The keyboard is closed before the popup settings screen starts in a new task.
     */
    private void launchCustomPopupSetting() {
        handleClose();
        Intent intent = new Intent(this, CustomPopupSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    private KeyboardHeightControlPreference mKeyboardHeightControlPreference;
    /**
     * After closing the keyboard and starting the height control screen, any open settings screen
     * is finished.
     */
    private void launchKeyboardHeightControlSetting() {
        handleClose();
        Intent intent = new Intent(this, KeyboardHeightControlPreference.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        
        // Close the settings activity when the height control screen starts.
        if (SkySettingsActivity.activity != null)
            SkySettingsActivity.activity.finish();
    }
}
