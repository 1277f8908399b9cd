/*
 * Turns touch strokes into recognized text and reports each result by broadcasting a "commit_char"
 * intent to its own package. init must run first: it creates the paint, the path and the
 * DHWRService, and it sets mContext. setCanvas or drawHwrPath must also supply mCanvas before the
 * first touchUp. Each stroke flows from onTouchEvent through touchStart, touchMove and touchUp,
 * which draw into mPath and feed every point to the service. touchUp then either recognizes at
 * once in unit mode (RecognizeStartUnit, then mHwrHandler, then a worker thread) or arms
 * mUpdateTimeTask so that RecognizeStart runs after mRecogTime ms with no new stroke. A separate
 * PopupWindow mode hosts a FullHwrView that mFullHwrHandler switches between a small draggable
 * square and a full-width writing area.
 */
package com.cylazo.ime.dhwr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylazo.dhwr.DHWR;

import java.util.ArrayList;

public class HandWritingView extends View {
	/**
	 * Extra key sent with an empty value when the result string is null or empty, or when
	 * MSG_RECOGNIZE_FAIL is handled.
	 */
	public static final String NULL_CODE = "key_null";
	/**
	 * Extra key that carries the first token of the engine result as the chosen candidate.
	 */
	public static final String ALTENATIVE_CODE = "key_code";
	/**
	 * Extra key sent with an empty value to clear pending input; the literal "clear_code" used
	 * further down carries the same value.
	 */
	public static final String CLEAR_CODE = "clear_code";
	private Context mContext;
	View mView;
	
	final private int[] Draw_Color = { 0xFF808000, Color.CYAN, 0xFF008000,
			Color.YELLOW, Color.GREEN, Color.LTGRAY, Color.MAGENTA, Color.GRAY };

	/**
	 * Values for mCurrnetLang, set by setRecogLanguage and used to choose the language icon and
	 * whether heart recognition is tried.
	 */
	private final int HWR_MODE_KOR = 0, HWR_MODE_ENG = 1, HWR_MODE_NUM = 2,
			HWR_MODE_ALL = 3;

	private static final int LEFT_TOP_PADDING = 1;
	/**
	 * what codes handled by mFullHwrHandler: OFF shrinks the popup back to the small square and ON
	 * expands it.
	 */
	private static final int MSG_OFF_FULL_HWR = -99;
	private static final int MSG_ON_FULL_HWR = -98;

	/**
	 * Static, so one popup is shared by every instance; initFullHwrMode creates it only when null,
	 * and dismissFullHwrPanelWindow keeps it for reuse.
	 */
	private static PopupWindow mFullHwrPanel;
	private FullHwrView mFullHwrView;
	private RelativeLayout mFullHwrLayout;
	private ImageView mFullLangImage;
	private ImageView mFullSmallLangImage;
	private ImageView mFullHwrPenImage;
	private ImageView mFullCenterPenImage;
	private ImageButton mFullHwrMoveButton;
	private TextView mPopupTextView;

	/**
	 * Sizes of the full-mode popup: the Min values are the small square from getFullPopupWidth,
	 * and MaxWidth is the display width.
	 */
	private int mFullHwrPopupMaxPositionY;
	private int mFullHwrPopupMaxWidth;
	private int mFullHwrPopupMinHeight;
	private int mFullHwrPopupMinWidth;
	/**
	 * Bottom-left offset of the small popup, set by setFullHwrPopUpLocation and by the end of a
	 * move-button drag.
	 */
	private int mFullPopupLocationX;
	private int mFullPopupLocationY;
	private int mScreenHeight;

	private int mLanguageIconLeftPaddingForFullMode;
	private int mLanguageIconTopPaddingForFullMode;
	private int mLanguageIconLeftPaddingForPopupMode;
	private int mLanguageIconTopPaddingForPopupMode;

	/**
	 * Drag state of the move button: mOld* holds the raw touch point at ACTION_DOWN, and mLast*
	 * holds the last clamped position, copied into mFullPopupLocation* on ACTION_UP.
	 */
	private int mLastMoveX;
	private int mLastMoveY;
	private float mOldMoveX;
	private float mOldMoveY;
	
	/**
	 * Runs the three timed Runnables (mUpdateTimeTask, mOffFullMode, mClearUnitRecog) on the
	 * looper of the thread that built the view.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Latest raw engine output, tokens separated by ", "; written both by the worker thread and by
	 * the handler paths.
	 */
	private String mResultString = null;
	private DHWRService mDHWRService = null;

	private ArrayList<Short> mSavePoint = new ArrayList<Short>();
	/**
	 * Up to MAX_CANDIDATE_NUM candidates from the last setString or setStringDot call;
	 * getHWRSuggestion reads it.
	 */
	private ArrayList<CharSequence> mResultArray = new ArrayList<CharSequence>();

	/**
	 * When true, RecognizeStart keeps the ink and the drawn path after recognizing instead of
	 * clearing them.
	 */
	private boolean mStrokeRecogMode = false;
	private boolean mRecogMode = true;
	private boolean mRecognizeRunned = false;
	/**
	 * While true, onTouchEvent ignores touches but still reports them as consumed.
	 */
	private boolean mLock = false;
	/**
	 * Height of the full writing area; stays 500 until setFullHwrKeyboardHeight replaces it.
	 */
	private int mFullHwrPopupMaxHeight = 500;
	private int mFullHwrScreenViewPositionY = 0;

	private int mFullHwrKeyboarHeight;
	private boolean mIsMove = false;
	private boolean mIsLandscape = false;
	private Typeface sDefaultFont;
	private Typeface sBoldFont;
	
	private KeyboardView.OnKeyboardActionListener mKeyboardActionListener;

	private ArrayList<Language> mode = new ArrayList<Language>();

	/**
	 * Pen settings are -1 until init loads them from preferences (defaults: 3, 0xFF00B4FF and 500
	 * ms).
	 */
	public int mPenThickness = -1;

	public int mPenColor = -1;

	public int mRecogTime = -1;
	
	public static final String INTENT_ACTION_COMMIT_CHAR = "commit_char";

	public static final String COMMIT_CODE = "commit";
	/**
	 * Strokes since the last reset; the single-stroke backspace gesture is checked only while this
	 * is at most 1.
	 */
	private int mStrokeCount = 0;
	private int mCurrnetLang = 0;
	/**
	 * In unit mode touchUp recognizes right away; mIsUnitStorkeUpdate marks a finished unit, so
	 * the next pen-down broadcasts a commit.
	 */
	public boolean mIsUnitMode = true;
	public boolean mIsUnitStorkeUpdate = false;
	public boolean mIsHeartWord = false;
	private int mStatusBarHeight = 50;
	
	private int mFullStrokeCount = 0;
	
	/**
	 * Delay in ms before the full area collapses after a pen-down on the small panel.
	 */
	private int mFullModeOffTime = 1000;
	
	/**
	 * Square from the origin with side getFullPopupWidth(); a pen-down on the pen image counts
	 * only inside it.
	 */
	private Rect mFullPenRectArea = new Rect();
	
	private final int mRecogWaitTime = 700;
	
	private int mKoreanRecogType = 0;
	
	/**
	 * When true, showFullHwrPanelWindow opens straight into full mode and offFullHwrMode does
	 * nothing.
	 */
	public boolean mIsFullModeScreen = false;
	
	private boolean mIsShowingFullScreen = false;

	/**
	 * Set while the move button is held, so the pen image ignores touches during a drag.
	 */
	private boolean mIsMoveButtonTouch = false;

	public String mKey = "3651464933555146493345514649338099608292498756493305975649331597564933";


	/**
	 * The callers hide views first; the geometry change happens here, one message later.
	 */
	Handler mFullHwrHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ON_FULL_HWR:
				// dismissFullHwrPanelWindow nulls mFullHwrView, so an ON message still queued
				// after dismissal changes nothing.
				if(mFullHwrView != null){
					// Expands to the full display width at x 0 and the screen-view top, with the
					// height set by setFullHwrKeyboardHeight.
					mFullHwrPanel.update(0,
							mFullHwrScreenViewPositionY,
							mFullHwrPopupMaxWidth,
							mFullHwrPopupMaxHeight);
					mFullHwrView.setVisibility(View.VISIBLE);
					mFullLangImage.setVisibility(View.VISIBLE);
					mIsShowingFullScreen = true;
				}
				break;
			case MSG_OFF_FULL_HWR:
				// Returns to the small square at the stored popup location and shows the
				// small-panel controls again.
				mFullHwrPanel.update(mFullPopupLocationX, mFullPopupLocationY,
						mFullHwrPopupMinWidth, mFullHwrPopupMinHeight);
				mFullHwrPenImage.setVisibility(View.VISIBLE);
				mFullHwrMoveButton.setVisibility(View.VISIBLE);
				mFullCenterPenImage.setVisibility(View.VISIBLE);
				mPopupTextView.setVisibility(View.VISIBLE);
				mFullSmallLangImage.setVisibility(View.VISIBLE);
				mIsShowingFullScreen = false;
				break;
			}
		}
	};
	
	/**
	 * Only MSG_RECOGNIZE_THREAD is sent within this view; SUCCESS broadcasts the stored result,
	 * and FAIL broadcasts an empty NULL_CODE.
	 */
	Handler mHwrHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECOGNIZE_THREAD:
				runRecognizeThread();
				break;
			case MSG_RECOGNIZE_SUCCESS:
				setString(mResultString);
				break;
			case MSG_RECOGNIZE_FAIL:
				Intent code = new Intent();
				code.setPackage(mContext.getPackageName());
				code.setAction(INTENT_ACTION_COMMIT_CHAR);
				code.putExtra(NULL_CODE, "");
				mContext.sendBroadcast(code);
			}
		}
	};
	
	public static final int MSG_RECOGNIZE_THREAD = 0;
	public static final int MSG_RECOGNIZE_SUCCESS = 1;
	public static final int MSG_RECOGNIZE_FAIL = 2;

	/**
	 * At most five tokens are looked at; gesture tokens among them use up a slot but are not
	 * stored.
	 */
	private static final int MAX_CANDIDATE_NUM = 5;
	private Canvas mCanvas;
	/**
	 * Stores only the context; the paint, path and service do not exist until init.
	 */
	public HandWritingView(Context context) {
		super(context);

		 WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
         Display dsp = wm.getDefaultDisplay();
         int mScreenWidth = 0;
         
         if (dsp.getWidth() > dsp.getHeight()) {
       	  mScreenWidth = dsp.getWidth();
            	}else {
       	  mScreenWidth = dsp.getHeight();
         		}
         
		mContext = context;

	}

	/**
	 * mContext stays null here until init sets it, so getContextIME and the broadcasts depend on
	 * init.
	 */
	public HandWritingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		 WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
         Display dsp = wm.getDefaultDisplay();
         int mScreenWidth = 0;
         
         if (dsp.getWidth() > dsp.getHeight()) {
       	  mScreenWidth = dsp.getWidth();
            	}else {
       	  mScreenWidth = dsp.getHeight();
         		}
         
	}

	/**
	 * Reads a private (mode 0) int preference and returns defalutValue when the key is absent.
	 */
	private int getIntSharedPreference(String prefName, String prefKey,
			int defalutValue) {
		SharedPreferences mySharedPref = mContext.getSharedPreferences(prefName,
				0); // 객체 생성
		return mySharedPref.getInt(prefKey, defalutValue);
	}

	public void init(Context context, View mainView, String external_resource_path) {
		int screenWidth;
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display dsp = wm.getDefaultDisplay();
        screenWidth = 0;
        
        if (dsp.getWidth() > dsp.getHeight()) {
      	  screenWidth = dsp.getWidth();
           	}else {
      	  screenWidth = dsp.getHeight();
        		}
         
        
		mContext = context;
		mView = mainView;
		// Preferences are read before initialize because initialize copies mPenColor and
		// mPenThickness into the new paint.
		mPenThickness = getIntSharedPreference("HandWritingSetting",
				"Pen_Thickness", 3);
		mPenColor = getIntSharedPreference("HandWritingSetting", "Pen_Color",
				0xFF00B4FF);
		mRecogTime = getIntSharedPreference("HandWritingSetting", "ReCog_Time",
				500);
		initialize(screenWidth,screenWidth);

		mode.add(Language.TYPE_KOREAN);

		// A null path falls back to the system dictionary directory.
		if(external_resource_path == null) {
			external_resource_path = "/system/usr/hdic/";
		}

		// The service starts with Korean only, and mCurrnetLang is set to match so the icons
		// agree.
		mDHWRService = new DHWRService(external_resource_path);
		mDHWRService.setMode(mode);
		mCurrnetLang = HWR_MODE_KOR;
		setDHWRService(mDHWRService);

		mStrokeCount = 0;
		
		mIsMoveButtonTouch = false;
		// The default Korean type joins two DHWR flags with a bitwise OR.
		mKoreanRecogType = DHWR.DTYPE_WANSUNG | DHWR.DTYPE_AUTO_SPACE;
		mLanguageIconLeftPaddingForFullMode = 16;
		mLanguageIconTopPaddingForFullMode = 12;
		mLanguageIconLeftPaddingForPopupMode = 0;
		mLanguageIconTopPaddingForPopupMode = 0;
		// Loaded from system font files; sDefaultFont styles the help text of the small panel.
		sDefaultFont = Typeface.createFromFile("/system/fonts/DroidSans.ttf");
		sBoldFont = Typeface.createFromFile("/system/fonts/DroidSans-Bold.ttf");
	}
	

	/**
	 * Round joins and caps keep the smoothed quadratic strokes free of corners, and STROKE draws
	 * outlines only.
	 */
	private void initialize(int screenWidth, int screenHeight) {

		mPath = new Path();

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(mPenColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mPenThickness);

		mFullHwrPopupPosition = new PointF();
		mFullHwrPopupPosition.x = 0.15f;
		mFullHwrPopupPosition.y = 0.7f;

		
	}

	
	/**
	 * Needs init first, since it forwards to mDHWRService.
	 */
	public void setKoreanRecogType(int recogType) {
		mKoreanRecogType = recogType;
		mDHWRService.setKoreanRecogType(recogType);
	}
	
	public void setKExternalResourcePath(String hdicPath) {
		mDHWRService.setKExternalResourcePath(hdicPath);
	}

	/**
	 * The first entry with a known code decides the mode: 101 gives KOR, 0 gives ENG, 131 or 133
	 * gives NUM. More than two entries forces ALL. Example: codes [0, 131] give ENG, and [101, 0,
	 * 131] give KOR and then ALL. With no known code and at most two entries the mode stays
	 * unchanged. The service receives the whole list either way.
	 */
	public void setRecogLanguage(ArrayList<Language> language) {
		for(int i = 0; i < language.size() ; i++) {
			if(language.get(i).lang == 101) {
				mCurrnetLang = HWR_MODE_KOR;
				break;
			} else if(language.get(i).lang == 0) {
				mCurrnetLang = HWR_MODE_ENG;
				break;
			} else if(language.get(i).lang == 131 || language.get(i).lang == 133) {
				mCurrnetLang = HWR_MODE_NUM;
				break;
			}
		}
		if(language.size() > 2)
			mCurrnetLang = HWR_MODE_ALL;
		updateLanguageImageView();
		mDHWRService.setMode(language);
	}

	/**
	 * Works only after setFullHwrImage has created both images; ALL passes resource 0, so no icon
	 * is shown.
	 */
	private void updateLanguageImageView() {
		if (mFullLangImage != null && mFullSmallLangImage != null) {
			if (mCurrnetLang == HWR_MODE_KOR) {
				mFullSmallLangImage.setImageResource(getPopupHwrPanelLangKor());
				mFullLangImage.setImageResource(getPopupHwrPanelLangKor());
			} else if (mCurrnetLang == HWR_MODE_ENG) {
				mFullSmallLangImage.setImageResource(getPopupHwrPanelLangEng());
				mFullLangImage.setImageResource(getPopupHwrPanelLangEng());
			} else if (mCurrnetLang == HWR_MODE_NUM) {
				mFullSmallLangImage.setImageResource(getPopupHwrPanelLangNum());
				mFullLangImage.setImageResource(getPopupHwrPanelLangNum());
			} else if (mCurrnetLang == HWR_MODE_ALL) {
				mFullSmallLangImage.setImageResource(0);
				mFullLangImage.setImageResource(0);
			} else {
				mFullSmallLangImage.setImageResource(getPopupHwrPanelLangKor());
				mFullLangImage.setImageResource(getPopupHwrPanelLangKor());
			}
		}
	}

	/**
	 * Reloads all three preferences and applies the pen values to the paint; needs init because
	 * mPaint is created there.
	 */
	public void setHwrSetting() {
		mPenThickness = getIntSharedPreference("HandWritingSetting",
				"Pen_Thickness", 3);
		mPenColor = getIntSharedPreference("HandWritingSetting", "Pen_Color",
				0xFF00B4FF);
		mRecogTime = getIntSharedPreference("HandWritingSetting", "ReCog_Time",
				500);
		mPaint.setStrokeWidth(mPenThickness);
		mPaint.setColor(mPenColor);
	}

	/**
	 * The whole current path is drawn with mPaint, so the new width also applies to strokes
	 * already in mPath.
	 */
	public void setPenThickness(int thickness) {
		mPenThickness = thickness;
		mPaint.setStrokeWidth(mPenThickness);
	}

	public void setPenColor(int color) {
		mPenColor = color;
		mPaint.setColor(mPenColor);
	}

	/**
	 * Used as the delay of mUpdateTimeTask and of the unit-mode clear.
	 */
	public void setRecogTime(int time) {
		mRecogTime = time;
	}
	
	public void setUserCharSet(String charSet) {
		mDHWRService.SetUserCharSet(charSet);
	}
	
	public void setFullModeOffTime(int time) {
		mFullModeOffTime = time;
	}

	public void setUnitStrokeMode(boolean isUnitMode) {
		mIsUnitMode = isUnitMode;
	}
	
	
	/**
	 * Must run before any resource getter below, since they all look up names through
	 * CustomResource.
	 */
	public void setPackageName(String packageName) {
		Resources res = getResources();
		CustomResource.init(res, packageName);
	}
	
	public void setFullScreenFlag(boolean isFullModeScreen){
		mIsFullModeScreen = isFullModeScreen;
	}
	
	/**
	 * Caches the canvas, because touchUp draws on mCanvas directly.
	 */
	public void drawHwrPath(Canvas canvas) {
		mCanvas = canvas ;
		mCanvas.drawPath(mPath, mPaint);
	}
	
	public Context getContextIME() {
		return mContext;
	}

	public boolean isShowingFullScreen() {
		return mIsShowingFullScreen;
	}
	
	public void setLanguageIconPaddingForFullMode(int left, int top) {
		mLanguageIconLeftPaddingForFullMode = left;
		mLanguageIconTopPaddingForFullMode = top;
	}

	public void setLanguageIconPaddingForPopupMode(int left, int top) {
		mLanguageIconLeftPaddingForPopupMode = left;
		mLanguageIconTopPaddingForPopupMode = top;
	}
	
	public void setFullHwrPopUpLocation(int PopupLocationX, int PopupLocationY) {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		
		if (d.getWidth() > d.getHeight()) {
			mFullPopupLocationX = PopupLocationX;
			// Y is given in landscape terms and scaled by height/width, then lowered by 50.
			// Example: a 1280x720 display with Y 400 gives 720*400/1280 - 50 = 175.
			mFullPopupLocationY = d.getHeight() * PopupLocationY / d.getWidth() - 50; // PopupLocationY 값은 LandScape 기준값으로 Portrait 사이즈로 변경
		} else {
			mFullPopupLocationX = PopupLocationX;
			mFullPopupLocationY = PopupLocationY;
		}
	}
	
	private boolean isLandScapeMode() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		
		if (d.getWidth() > d.getHeight()) {
			return true;
		}
		return false;
	}

	/**
	 * Clears the engine's ink and state and the drawn path, so the next stroke starts a new
	 * character.
	 */
	public void clearScreenAndInk() {
		mDHWRService.clearInk();
		mDHWRService.setEngineState(false);
		clearScreen();
	}

	void clearScreen() {
		mPath.reset();
		invalidate();
	}
	
	private void setString(String data) {
		setString(data, true);
	}
	/**
	 * Splits on ", ", stores up to five non-gesture tokens and broadcasts token 0 as the candidate
	 * even when it is a gesture name. Example: "a, b, Gesture Space" stores [a, b] and sends "a".
	 * Input ", " splits into zero tokens and sends CLEAR_CODE. On null or empty input the old
	 * candidates are kept and NULL_CODE is sent.
	 */
	private void setString(String data, boolean convertHex) {
		Intent code = new Intent();
		code.setPackage(mContext.getPackageName());
		if (data != null && !data.isEmpty()) {
			String resultTokens[] = data.split(", ");
			mResultArray.clear();

			int convertDataIndex = 0;

			for (int i = 0; i < resultTokens.length; i++) {
				if (i >= MAX_CANDIDATE_NUM) { // 추천어 5 개 이하로 조절
					break;
				}
				String currentValue = resultTokens[i];
				if (currentValue.equals("Gesture BackSpace")
						|| currentValue.equals("Gesture Return")
						|| currentValue.equals("Gesture Space")) {
					continue;
				}
				mResultArray.add(currentValue);

			}
			if (resultTokens.length > 0) {
				code.setAction(INTENT_ACTION_COMMIT_CHAR);
				code.putExtra(ALTENATIVE_CODE, resultTokens[convertDataIndex]);
				mContext.sendBroadcast(code);
			} else {
				code.setAction(INTENT_ACTION_COMMIT_CHAR);
				code.putExtra(CLEAR_CODE, "");
				mContext.sendBroadcast(code);
			}
		} else {
			code.setAction(INTENT_ACTION_COMMIT_CHAR);
			code.putExtra(NULL_CODE, "");
			mContext.sendBroadcast(code);
		}
	}

	/**
	 * Fills mResultArray the same way but keeps gesture tokens and broadcasts nothing; it returns
	 * true only when the first token is ".".
	 */
	private boolean setStringDot(String data, boolean convertHex) {
		boolean isPeriod = false;
		if (data != null && !data.isEmpty()) {
			String resultTokens[] = data.split(", ");
			mResultArray.clear();

			for (int i = 0; i < resultTokens.length; i++) {
				if (i >= MAX_CANDIDATE_NUM) { // 추천어 5 개 이하로 조절
					break;
				}
				String currentValue = resultTokens[i];
				mResultArray.add(currentValue);
			}
			
			if(resultTokens.length > 0 && resultTokens[0].equals(".")){
				isPeriod = true;
			}
		}
		return isPeriod;
	}
	
	/**
	 * Appends to the caller's list without clearing it, so a list reused across calls keeps older
	 * entries.
	 */
	public int getHWRSuggestion(ArrayList<CharSequence> suggestion) {
		int result[] = new int[1];

		if (mResultArray.size() > 0) {
			for (int i = 0; i < mResultArray.size(); i++) {
				suggestion.add(mResultArray.get(i));
			}
		}
		return result[0];
	}
	
	public void startFullHwr() {
		initFullHwrMode();
	}
	
	/**
	 * On later calls, while the view exists, only the icons are refreshed. The first call after
	 * dismissal rebuilds the view, wires the shared service and listener, and builds the layout.
	 */
	private void initFullHwrMode() {
		if(mFullHwrView != null){
			if (mCurrnetLang == HWR_MODE_KOR) {
				mFullSmallLangImage.setImageResource(getPopupHwrPanelLangKor());
				mFullLangImage.setImageResource(getPopupHwrPanelLangKor());
			} else if (mCurrnetLang == HWR_MODE_ENG) {
				mFullSmallLangImage.setImageResource(getPopupHwrPanelLangEng());
				mFullLangImage.setImageResource(getPopupHwrPanelLangEng());
			} else if (mCurrnetLang == HWR_MODE_NUM) {
				mFullSmallLangImage.setImageResource(getPopupHwrPanelLangNum());
				mFullLangImage.setImageResource(getPopupHwrPanelLangNum());
			} else if (mCurrnetLang == HWR_MODE_ALL) {
				mFullSmallLangImage.setImageResource(0);
				mFullLangImage.setImageResource(0);
			} else {
				mFullSmallLangImage.setImageResource(getPopupHwrPanelLangKor());
				mFullLangImage.setImageResource(getPopupHwrPanelLangKor());
			}
		}else{
			if (mFullHwrPanel == null) {
				mFullHwrPanel = new PopupWindow(mContext);
			}
			mFullHwrPanel.setBackgroundDrawable(null);

			if (mFullHwrView == null) {
				mFullHwrView = new FullHwrView(mContext);
			}
			mFullHwrView.setHwrService(mDHWRService);
			mFullHwrView.setHwrPanelAttribute(this);
			mFullHwrView.updataHwrSetting();
			mFullHwrView.setOnKeyboardActionListener(mKeyboardActionListener);
			// Both sides use the popup width, so the touch area is square.
			mFullPenRectArea.set(0, 0, (int)getFullPopupWidth(), (int)getFullPopupWidth()); 
			
			setFullHwrImage();
			// The small popup is a square of the same side.
			mFullHwrPopupMinWidth = (int)getFullPopupWidth();
			mFullHwrPopupMinHeight = (int)getFullPopupWidth(); // 대칭위해 높이 동일 하게 처리
		
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			
			mFullHwrPopupMaxWidth = d.getWidth();
			mScreenHeight = d.getHeight();

			mFullHwrPopupMaxPositionY = d.getHeight() - mFullHwrKeyboarHeight + mFullHwrKeyboarHeight;

			// The writing area covers the full width and the configured height, but it stays
			// hidden until onFullHwrMode.
			mFullHwrView.setHwrArea(0, 0, mFullHwrPopupMaxWidth, mFullHwrPopupMaxHeight);
			
			mFullHwrView.setVisibility(View.GONE);
			mFullLangImage.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Does nothing before initFullHwrMode or while the popup is already shown; it first opens the
	 * small square, then switches to full mode if mIsFullModeScreen is set.
	 */
	public void showFullHwrPanelWindow(boolean bCandidateViewShown) {
		if (mFullHwrPanel != null && mFullHwrView != null) {
			if (!mFullHwrPanel.isShowing()) {
				mFullHwrView.measure(MeasureSpec.makeMeasureSpec(mFullHwrPopupMaxWidth, MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(mFullHwrPopupMaxHeight, MeasureSpec.AT_MOST));
				mFullHwrPanel.setContentView(mFullHwrLayout);
				mFullHwrPanel.setWidth(mFullHwrPopupMinWidth);
				mFullHwrPanel.setHeight(mFullHwrPopupMinHeight);
				// With BOTTOM|LEFT gravity the y offset is measured up from the bottom of the
				// window of mView.
				mFullHwrPanel.showAtLocation(mView, Gravity.BOTTOM | Gravity.LEFT, mFullPopupLocationX, mFullPopupLocationY);
				mFullHwrView.setOnKeyboardActionListener(mKeyboardActionListener);
				mFullHwrView.clearCanvasBuffer(mFullHwrPopupMaxWidth, mFullHwrPopupMaxHeight);
				mIsShowingFullScreen = false;
				if(mIsFullModeScreen){
					mIsShowingFullScreen = true;
					onFullHwrMode();
				}
			}
		}
	}

	/**
	 * Nulling the view makes the next initFullHwrMode rebuild every child, while the static popup
	 * is reused.
	 */
	public void dismissFullHwrPanelWindow() {
		if (mFullHwrPanel != null) {
			mFullHwrPanel.dismiss();
		}

		clearScreenAndInk();

		mFullHwrView = null;
	}
	
	/**
	 * Hides the small-panel controls now and expands the popup one message later through
	 * MSG_ON_FULL_HWR.
	 */
	public void onFullHwrMode() {
		mFullHwrPenImage.setVisibility(View.GONE);
		mFullHwrMoveButton.setVisibility(View.GONE);
		mFullCenterPenImage.setVisibility(View.GONE);
		mPopupTextView.setVisibility(View.GONE);
		mFullSmallLangImage.setVisibility(View.GONE);
		mFullHwrHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ON_FULL_HWR), 1);
	}

	public void offFullHwrMode() {
		if(mIsFullModeScreen){
			return;
		}
		if (mFullHwrView != null) {
			// If the writing view is already hidden only the icon is hidden, so no second shrink
			// message is queued.
			if (mFullHwrView.getVisibility() == View.GONE) {
				mFullLangImage.setVisibility(View.GONE);
			}else{
				mFullHwrView.setVisibility(View.GONE);
				mFullLangImage.setVisibility(View.GONE);
				mFullHwrHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_OFF_FULL_HWR), 1);
			}
		}
	}
	
	/*
	 * Checks whether the stroke segment, widened by the pen thickness, lies inside the area.
	 */
	private boolean isInsideCheckArea(float startX,float startY, float endX, float endY, int penThinkness,Rect checkArea){
		// The segment's bounding box, grown by half the pen width on each side, must fit in
		// checkArea. Example: the point (10,10) with thickness 3 gives the box (8,8)-(11,11) after
		// the casts truncate 8.5 and 11.5.
		float dimetion = (float)penThinkness / (float)2;
		Rect srcRect = new Rect();
		srcRect.left = startX < endX ? (int)(startX - dimetion) : (int)(endX - dimetion);
		srcRect.right = startX < endX ? (int)(endX + dimetion) : (int)(startX + dimetion);
		srcRect.top = startY < endY ? (int)(startY - dimetion) : (int)(endY - dimetion);
		srcRect.bottom = startY < endY ? (int)(endY + dimetion) : (int)(startY + dimetion);

		return checkArea.contains(srcRect);
	}
	
	/**
	 * Children are added in this order, so later ones are drawn over earlier ones and the move
	 * button ends up on top.
	 */
	private void setFullHwrImage() {
		if(mFullHwrView != null){
			mFullHwrLayout = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			mFullHwrLayout.setLayoutParams(rllp1);
			mFullHwrLayout.addView(mFullHwrView);
	
			mFullLangImage = new ImageView(mContext);
			if(mCurrnetLang == HWR_MODE_KOR){
				mFullLangImage.setImageResource(getPopupHwrPanelLangKor());
			} else if (mCurrnetLang == HWR_MODE_ENG) {
				mFullLangImage.setImageResource(getPopupHwrPanelLangEng());
			} else if (mCurrnetLang == HWR_MODE_NUM) {
				mFullLangImage.setImageResource(getPopupHwrPanelLangNum());
			} else if (mCurrnetLang == HWR_MODE_ALL) {
				mFullLangImage.setImageResource(0);
			} 	else {
				mFullLangImage.setImageResource(getPopupHwrPanelLangKor());
			}
			// Ids come from string hash codes, which gives each view a fixed id without resources.
			mFullLangImage.setId("mFullLangImage".hashCode());
			mFullHwrLayout.addView(mFullLangImage);
			ViewGroup.MarginLayoutParams mlp4= (ViewGroup.MarginLayoutParams) mFullLangImage
					.getLayoutParams();
			mlp4.setMargins(mLanguageIconLeftPaddingForFullMode,mLanguageIconTopPaddingForFullMode, 0, 0);
			mFullLangImage.setLayoutParams(mlp4);
	
	
			mFullHwrPenImage = new ImageView(mContext);
			mFullHwrPenImage.setBackgroundResource(getColorWhite());
			mFullHwrPenImage.setLayoutParams(new LinearLayout.LayoutParams((int)getFullPopupWidth(),(int)getFullPopupWidth()));
			mFullHwrPenImage.setId("mFullHwrPenImage".hashCode());
			mFullHwrPenImage.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A pen-down inside the square switches to full mode, schedules the collapse
					// after mFullModeOffTime, and may broadcast a commit. Every other action is
					// mapped into FullHwrView coordinates and forwarded, so the view gets the
					// moves and the lift but not the down.
					if (mFullHwrView != null && !mIsMoveButtonTouch) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// A pen-down outside the square is consumed without any effect.
							if (!isInsideCheckArea(event.getX(), event.getY(), event.getX(), event.getY(), mPenThickness, mFullPenRectArea)) {
								return true;
							} else {
								Intent code = new Intent();
								code.setPackage(getContextIME().getPackageName());
								onFullHwrMode();
								resetFullModeoffHandler(mFullModeOffTime);
		
								// A commit is sent when unit mode has a finished unit pending, or
								// in any case when unit mode is off.
								if (mIsUnitMode && mFullHwrView.mIsFullModeUnitStorkeUpdate) {
									code.setAction("commit_char");
									code.putExtra("commit", "");
									getContextIME().sendBroadcast(code);
								} else if (mIsUnitMode == false) {
									code.setAction("commit_char");
									code.putExtra("commit", "");
									getContextIME().sendBroadcast(code);
								}
								
								return true;
							}
						} else {
							// Moves the raw Y to the top of the full area. Example: screen 1920,
							// height 800, position 0 gives 1500 - 1120 = 380 for raw Y 1500; raw X
							// is used unchanged.
							event.setLocation(event.getRawX(), event.getRawY() - (mScreenHeight - mFullHwrPopupMaxHeight - mFullHwrScreenViewPositionY));
							if (mFullHwrView != null) {
								mFullHwrView.onTouchEvent(event);
							}
							return true;
						}
					}
					return false;
				}
			});
			mFullHwrLayout.addView(mFullHwrPenImage);
	
	
			mFullCenterPenImage = new ImageView(mContext);
			mFullCenterPenImage.setBackgroundResource(getBtnFullHwrCenterPen());
			mFullHwrLayout.addView(mFullCenterPenImage);
	
			ViewGroup.MarginLayoutParams mlp3 = new ViewGroup.MarginLayoutParams(mFullHwrView.getLayoutParams());
			
			// Centers the pen image horizontally; the top margin also uses the intrinsic width.
			// Example: 300 - 60 gives 150 - 30 = 120.
			int leftMargin_pen = (int)getFullPopupWidth() / 2 - mFullCenterPenImage.getBackground().getIntrinsicWidth() / 2;
			int topMargin_pen = (int)getFullPopupWidth() / 2 - mFullCenterPenImage.getBackground().getIntrinsicWidth() / 2;
			
			if (isLandScapeMode()) { // Landscape 일때
				mlp3.setMargins(leftMargin_pen, topMargin_pen - 30,0,0);
			} else {
				mlp3.setMargins(leftMargin_pen, 120, 0, 0);
			}
			mFullCenterPenImage.setLayoutParams(new RelativeLayout.LayoutParams(mlp3));
	

			mPopupTextView = new TextView(mContext);
			mPopupTextView.setText(getHelpString());
			mPopupTextView.setTextColor(0xFF969696);
			mPopupTextView.setTypeface(sDefaultFont, Typeface.NORMAL);
			mFullHwrLayout.addView(mPopupTextView);
			
			ViewGroup.MarginLayoutParams mlp5 = new ViewGroup.MarginLayoutParams(mFullHwrView.getLayoutParams());
			
			// Landscape uses a smaller font and tighter margins so the help text fits under the
			// centered pen.
			if (isLandScapeMode()) { // Landscape 일때
				mPopupTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12); 
				mlp5.setMargins(47, (int)getFullPopupWidth() / 2 + 35,0,0);
			} else {
				mPopupTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16); 
				mlp5.setMargins(75, (int)getFullPopupWidth() / 2 + 48,0,0);
			}
			mPopupTextView.setLayoutParams(new RelativeLayout.LayoutParams(mlp5));
			
			mFullSmallLangImage = new ImageView(mContext);
			if (mCurrnetLang == HWR_MODE_KOR) {
				mFullSmallLangImage.setImageResource(getPopupHwrPanelLangKor());
			} else if (mCurrnetLang == HWR_MODE_ENG) {
				mFullSmallLangImage.setImageResource(getPopupHwrPanelLangEng());
			} else if (mCurrnetLang == HWR_MODE_NUM) {
				mFullSmallLangImage.setImageResource(getPopupHwrPanelLangNum());
			} else if (mCurrnetLang == HWR_MODE_ALL) {
				mFullSmallLangImage.setImageResource(0);
			} else {
				mFullSmallLangImage.setImageResource(getPopupHwrPanelLangKor());
			}
			mFullHwrLayout.addView(mFullSmallLangImage);
			// The icon's params come from the RelativeLayout it was just added to, so they can be
			// cast and given margins.
			ViewGroup.MarginLayoutParams mlp5_2 = (ViewGroup.MarginLayoutParams) mFullSmallLangImage.getLayoutParams();
			mlp5_2.setMargins(mLanguageIconLeftPaddingForPopupMode, mLanguageIconTopPaddingForPopupMode, 0, 0);
			mFullSmallLangImage.setLayoutParams(mlp5_2);
	
	
			mFullHwrMoveButton = new ImageButton(mContext);
			mFullHwrMoveButton.setBackgroundResource(getBtnFullHwrMove());
			mFullHwrMoveButton.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mIsMoveButtonTouch = true;
						mFullHwrMoveButton.setBackgroundResource(getBtnFullHwrMovePress());
						mOldMoveX = event.getRawX();
						mOldMoveY = event.getRawY();
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						mIsMoveButtonTouch = true;
						// The gap is measured from the drag's start point, because the stored
						// location changes only on ACTION_UP.
						float gapX = mOldMoveX - event.getRawX();
						float gapY = mOldMoveY - event.getRawY();
						
						int moveX = (int)(mFullPopupLocationX - gapX);
						// Y adds the gap because the offset grows upward from the bottom gravity:
						// dragging up 40 px raises the offset by 40.
						int moveY =	(int)(mFullPopupLocationY + gapY);

						// Keeps the square on screen horizontally. Example: max width 1080 and min
						// 300 give a range of 0..780.
						if(moveX <= 0) {
							moveX = 0;
						}else if (moveX >= mFullHwrPopupMaxWidth - mFullHwrPopupMinWidth) {
							moveX = mFullHwrPopupMaxWidth - mFullHwrPopupMinWidth;
						}

						// Keeps the square inside the vertical band of the full area.
						if (moveY <= mFullHwrScreenViewPositionY ) {
							moveY = mFullHwrScreenViewPositionY ;
						} else if (moveY >= mFullHwrScreenViewPositionY + mFullHwrPopupMaxHeight - (int)getFullPopupWidth()) {
							moveY = mFullHwrScreenViewPositionY + mFullHwrPopupMaxHeight - (int)getFullPopupWidth();
						}

						mLastMoveX = moveX;
						mLastMoveY = moveY;
						
						mFullHwrPanel.update(moveX, moveY,	mFullHwrPopupMinWidth, mFullHwrPopupMinHeight);
						
					} else if(event.getAction() == MotionEvent.ACTION_UP){
						mIsMoveButtonTouch = false;
						mFullHwrMoveButton.setBackgroundResource(getBtnFullHwrMove());
						mFullPopupLocationX = mLastMoveX;
						mFullPopupLocationY = mLastMoveY;
					}

					// Returning false lets the button keep its own default touch handling.
					return false;
				}
			});
			mFullHwrLayout.addView(mFullHwrMoveButton);
	
			// Puts the move button in the bottom-right corner of the square, 1 px in.
			int leftMargin = (int)getFullPopupWidth() - (mFullHwrMoveButton.getBackground().getIntrinsicWidth() + 1); 
			int topMargin = (int)getFullPopupWidth() - (mFullHwrMoveButton.getBackground().getIntrinsicHeight() + 1);
	
			ViewGroup.MarginLayoutParams mlp2 = new ViewGroup.MarginLayoutParams(mFullHwrView.getLayoutParams());
			mlp2.setMargins(leftMargin, topMargin,	0, 0);
	
			mFullHwrMoveButton.setLayoutParams(new RelativeLayout.LayoutParams(mlp2));
		}
	}
	
	/**
	 * Recognition for one unit: a single-stroke backspace gesture wins first, then a heart shape
	 * in NUM or ALL mode; otherwise the full recognition is scheduled on mHwrHandler.
	 */
	public void RecognizeStartUnit() {
		if (mStrokeCount <= 1) {
			mResultString = mDHWRService.gestureRecognize();
			if(!mResultString.isEmpty() && mResultString.equals("Gesture BackSpace")){
				clearUnitRecogType(-1);
				clearScreenAndInk();
				mStrokeCount =0 ;
				// Gesture tokens are kept out of the candidate list but are still broadcast as
				// token 0, so "Gesture BackSpace" reaches the receiver, followed by a clear code.
				setString(mResultString, false);
				invalidate();
				mRecognizeRunned = true;
				mIsUnitStorkeUpdate = true;
				sendClearCode();
				return;
			}
		}
		if (mCurrnetLang == HWR_MODE_NUM || mCurrnetLang == HWR_MODE_ALL) {
			mResultString = mDHWRService.heartRecognize();
			if (!mResultString.isEmpty()) {
				clearUnitRecogType(-1);
				clearScreenAndInk();
				mStrokeCount =0 ;
				setString(mResultString, false);
				invalidate();
				mRecognizeRunned = true;
				mIsHeartWord = true;
				mIsUnitStorkeUpdate = true;
				sendClearCode();
				return;
			} else {
				mIsHeartWord = false;
			}
		}
		
		// Reset here too, for the modes that skip the heart check.
		mIsHeartWord = false;
		
		int mHWRAttribute = 1;
		if (!mDHWRService.setAttribute(mHWRAttribute)) {
			// The failure text goes through setString, so it is broadcast as the candidate.
			setString("Language is not selected");
			return;
		}else {
			// Dropping any queued request keeps only one pending recognition; a busy engine gets
			// 300 ms instead of 50.
			mHwrHandler.removeMessages(MSG_RECOGNIZE_THREAD);
			Message msg = mHwrHandler.obtainMessage(MSG_RECOGNIZE_THREAD, Integer
					.valueOf(0));

			if(mDHWRService.isBusyEngine()) {
				mHwrHandler.sendMessageDelayed(msg, 300);				
			}else {
				mHwrHandler.sendMessageDelayed(msg, 50);
			}
		}		
	}
	
	public boolean isBusyEngine() {
		return mDHWRService.isBusyEngine();
	}
	/**
	 * Clears all queued handler work and starts a fresh thread on each call.
	 */
	private void runRecognizeThread() {
		mHwrHandler.removeMessages(MSG_RECOGNIZE_SUCCESS);
		mHwrHandler.removeMessages(MSG_RECOGNIZE_FAIL);
		mHwrHandler.removeMessages(MSG_RECOGNIZE_THREAD);
		
		Thread t = new Thread(runRecongnize);
		t.start();
	}
	
	/**
	 * Runs on the worker thread: it cancels a pending clear, recognizes, broadcasts, then posts
	 * mClearUnitRecog through mHandler, so the clear itself runs on the handler's looper.
	 */
	private Runnable runRecongnize = new Runnable() {
		public void run() {
			clearUnitRecogType(-1);
			
			mResultString = null;
			mResultString = mDHWRService.recognize();
			
			setString(mResultString);
			clearUnitRecogType(mRecogTime);

		}
	};
	
	/**
	 * Shares the instance lock with RecognizeStart; mRecognizeRunned ends up true on both paths.
	 */
	public synchronized boolean RecognizeDot() {
		mRecognizeRunned = false;
		mResultString = mDHWRService.recognize();
		if (setStringDot(mResultString, true)) {
			mRecognizeRunned = true;
			return true;
		} else {
			mRecognizeRunned = true;
		}
		return false;
	}

	/**
	 * Checks in this order: any non-empty gesture result, then a heart in NUM or ALL mode, then
	 * full recognition; mStrokeRecogMode decides whether the ink survives.
	 */
	public synchronized void RecognizeStart() {
		mResultString = mDHWRService.gestureRecognize();
		if (!mResultString.isEmpty()) {
			if (!mStrokeRecogMode) {
				clearScreenAndInk();
			}
			setString(mResultString, false);
			invalidate();
			mRecognizeRunned = true;
		} else {
			if (mCurrnetLang == HWR_MODE_NUM || mCurrnetLang == HWR_MODE_ALL) {
				mResultString = mDHWRService.heartRecognize();
				if (!mResultString.isEmpty()) {
					if (!mStrokeRecogMode) {
						clearScreenAndInk();
					}
					setString(mResultString, false);
					invalidate();
					mRecognizeRunned = true;
					return;
				}
			}
			int mHWRAttribute = 1;
			if (!mDHWRService.setAttribute(mHWRAttribute)) {
				setString("Language is not selected");
				return;
			} else {
				// False while the engine runs, so other threads calling isRecognizeRunned see the
				// recognition as unfinished.
				mRecognizeRunned = false;
				mResultString = mDHWRService.recognize();
				if (!mStrokeRecogMode) {
					clearScreenAndInk();
				}
				setString(mResultString);
				invalidate();
				mRecognizeRunned = true;
			}
		}
	}

	
	/**
	 * Requests a redraw for the touch point.
	 */
	private void onHWRDrawTouchPoint(float sx, float sy, float x, float y,
			int pointSize) {
		invalidate();
	}

	private static final float TOUCH_TOLERANCE = 1;
	private Path mPath;
	protected Paint mPaint;
	private float mX;
	private float mY;
	float drawXUP;
	float drawYUP;
	
	private PointF mFullHwrPopupPosition;

	/**
	 * Cancels the timed recognition and the pending clear, so strokes written within mRecogTime of
	 * each other are recognized together.
	 */
	public void touchStart(float x, float y) {
		float drawX = x;
		float drawY = y;

		mIsMove = false;
		resetHandler(-1);
		clearUnitRecogType(-1);
		
		mPath.moveTo(x, y);
		mX = x;
		mY = y;

		// A unit finished earlier is confirmed by a commit broadcast before the new stroke begins.
		if (mIsUnitMode && mIsUnitStorkeUpdate) {
			Intent code = new Intent();
			code.setPackage(this.mContext.getPackageName());
			code.setAction("commit_char");
			code.putExtra("commit", "");
			this.mContext.sendBroadcast(code);
		}
		mIsUnitStorkeUpdate = false;
		mPaint.setColor(mPenColor);
		mRecognizeRunned = false;
		mStrokeCount++;

		mHwrDrawingPosX = drawX;
		mHwrDrawingPosY = drawY;

		// The float-to-short cast drops the fraction, and values beyond the short range wrap.
		mDHWRService.addPoint((short) x, (short) y);
		onHWRDrawTouchPoint(mHwrDrawingPosX, mHwrDrawingPosY, drawX, drawY,
				mPenThickness);
	}


	private float mHwrDrawingPosX = 0;
	private float mHwrDrawingPosY = 0;

	public void touchMove(float x, float y) {
		clearUnitRecogType(-1);

		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// The path grows only after a move of at least 1 px, but the engine receives every point.
		// Example: last (10,10) and new (14,12) give control (10,10) and end (12,11).
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mIsMove = true;
			mX = x;
			mY = y;
		}

		float drawX = x;
		float drawY = y;
		mDHWRService.addPoint((short) drawX, (short) drawY);
		onHWRDrawTouchPoint(mHwrDrawingPosX, mHwrDrawingPosY, drawX, drawY,
				mPenThickness);

		mHwrDrawingPosX = drawX;
		mHwrDrawingPosY = drawY;
	}

	public void touchUp(float x, float y) {
		float drawX = x;
		float drawY = y;
		
		// Ends at the last tracked point, not the lift point; a stroke with no movement gets a 1
		// px line so a tap shows as a dot.
		mPath.lineTo(mX, mY);
		if (!mIsMove) {
			mPath.lineTo(mX, mY + 1); // It's possible to draw a dot by add a
			// small line.
		}

		mCanvas.drawPath(mPath, mPaint);

		mDHWRService.addPoint((short) drawX, (short) drawY);
		mDHWRService.endStroke();
		
		// An idle engine in unit mode recognizes at once; otherwise recognition waits for the
		// pause timer.
		if (mIsUnitMode && !isBusyEngine()) {
			DHWR.SetParam(32, "1".getBytes());
			RecognizeStartUnit();
		} else {

			if (mStrokeCount <= 1) {
				mResultString = mDHWRService.gestureRecognize();
				if (!mResultString.isEmpty() && mResultString.equals("Gesture BackSpace")) {
					clearScreenAndInk();
					mStrokeCount =0 ;
					setString(mResultString, false);
					invalidate();
					mRecognizeRunned = true;					
					return;
				}
			}
			// RecognizeStart fires only if no stroke begins within mRecogTime.
			resetHandler(mRecogTime);
			 if (mIsUnitMode && isBusyEngine()) { 
				 // A busy engine in unit mode clears after twice the delay; 500 ms gives 1000 ms.
				 clearUnitRecogType(mRecogTime * 2); 
			}
		}
	}

	/**
	 * A negative delay only cancels; the three helpers below work the same way, each on its own
	 * Runnable.
	 */
	void resetHandler(int delay) {
		mHandler.removeCallbacks(mUpdateTimeTask);
		if (delay >= 0) {
			mHandler.postDelayed(mUpdateTimeTask, delay);
		}
	}
	public void resetFullModeoffHandler(int delay) {
		mHandler.removeCallbacks(mOffFullMode);
		if (delay >= 0) {
			mHandler.postDelayed(mOffFullMode, delay);
		}

	}
	public void clearUnitRecogType(int delay) {
		mHandler.removeCallbacks(mClearUnitRecog);
		if (delay >= 0) {
			mHandler.postDelayed(mClearUnitRecog, delay);
		}

	}
	
	/**
	 * Resets the count before recognizing so the next stroke is checked again for the
	 * single-stroke gesture.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			mStrokeCount = 0;
			RecognizeStart();
		}
	};

	private Runnable mOffFullMode = new Runnable() {
		@Override
		public void run() {
			offFullHwrMode();
		}
	};

	/**
	 * Sets mIsUnitStorkeUpdate so the next pen-down commits the unit, then clears the ink and
	 * broadcasts a clear.
	 */
	private Runnable mClearUnitRecog = new Runnable() {
		@Override
		public void run() {
			mStrokeCount = 0;
			mIsUnitStorkeUpdate = true;
			clearScreenAndInk();
			Intent code = new Intent();
			code.setPackage(mContext.getPackageName());
			code.setAction("commit_char");
			code.putExtra("clear_code", "");
			mContext.sendBroadcast(code);
		}
	};
	
	/**
	 * Cancels only the timed recognition, not a pending unit clear.
	 */
	public void resetRecogSentence() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		clearScreenAndInk();
		Intent code = new Intent();
		code.setPackage(mContext.getPackageName());
		code.setAction("commit_char");
		code.putExtra("clear_code", "");
		mContext.sendBroadcast(code);
	}

	public void sendClearCode() {
		Intent code = new Intent();
		code.setPackage(mContext.getPackageName());
		code.setAction("commit_char");
		code.putExtra("clear_code", "");
		mContext.sendBroadcast(code);
	}
	
	public void updateStatusBarHeight(int statusBarHeight) {		
		mStatusBarHeight = statusBarHeight;
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Only DOWN, MOVE and UP are handled; the method returns true even while locked, so touches
	 * never reach views behind it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(mLock != true)
		{
	
		float x = event.getX();
		float y = event.getY();
	
	
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStart(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touchUp(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(x, y);
			invalidate();
			break;
		}
		}
		return true;
	}

	public boolean isRecognizeRunned() {
		return mRecognizeRunned;
	}

	public void setStrokeRecogMode(boolean type) {
		mStrokeRecogMode = type;
	}

	public void setRecogMode(boolean type) {
		mRecogMode = type;
	}

	public void setDHWRService(DHWRService s) {
		mDHWRService = s;
	}

	/**
	 * Sets the band that full mode fills and that the drag clamp uses; call it before
	 * initFullHwrMode so setHwrArea gets the real height.
	 */
	public void setFullHwrKeyboardHeight(int screenViewPositionY, int screenViewHeight, int keyboarHeight) {
		mFullHwrScreenViewPositionY = screenViewPositionY;
		mFullHwrPopupMaxHeight = screenViewHeight;
		mFullHwrKeyboarHeight = keyboarHeight;
	}

	ArrayList<Short> getSavePoints() {
		return mSavePoint;
	}

	String getResultString() {
		return mResultString;
	}

	void setLock()
	{
		mLock = true;
	}
	void setUnLock()
	{
		mLock = false;
	}

	/**
	 * Falls back to 300 when the dimension is not found.
	 */
	public float getFullPopupWidth() {
		float mWidth = 300;
		try {
			mWidth = CustomResource.getDimension("full_popup_width");
		} catch (NotFoundException e) {
		}
				
		return mWidth;
	}
	/**
	 * Every drawable getter returns 0 when the resource is not found, which leaves the image
	 * empty.
	 */
	public int getPopupHwrPanelMiniEng() {		
		int mImageID = 0;
		try {
			mImageID = CustomResource.getDrawableID("keypad_write_default_eng");
		} catch (NotFoundException e) {
		}
		return mImageID;
	}
	public int getPopupHwrPanelMiniNum() {
		int mImageID = 0;
		try {
			mImageID = CustomResource.getDrawableID("keypad_write_default_num");
		} catch (NotFoundException e) {
		}
		
		return mImageID;		
	}
	public int getPopupHwrPanelLangKor() {
		int mImageID = 0;
		try {
			mImageID = CustomResource.getDrawableID("keyboard_write_kor");
		} catch (NotFoundException e) {
		}
		
		return mImageID;
	}
	public int getPopupHwrPanelLangEng() {
		int mImageID = 0;
		try {
			mImageID = CustomResource.getDrawableID("keyboard_write_eng");
		} catch (NotFoundException e) {
		}
		
		return mImageID;		
	}
	public int getPopupHwrPanelLangNum() {
		int mImageID = 0;
		try {
		mImageID = CustomResource.getDrawableID("keyboard_write_num");
			} catch (NotFoundException e) {
		}
		
		return mImageID;
	}
	public int getBtnFullHwrMove() {
		int mImageID = 0;
		try {
		mImageID = CustomResource.getDrawableID("keypad_write_btn_normal");
		} catch (NotFoundException e) {
		}
		
		return mImageID;
	}
	public int getBtnFullHwrMovePress() {
		int mImageID = 0;
		try {
		mImageID = CustomResource.getDrawableID("keypad_write_btn_pressed");
			} catch (NotFoundException e) {
		}
		
		return mImageID;
	}
	public int getBtnFullHwrCenterPen() {
		int mImageID = 0;
		try {
		mImageID = CustomResource.getDrawableID("keyboard_write_default");
		} catch (NotFoundException e) {
		}
		
		return mImageID;
	}
	public int getColorWhite() {
		int mImageID = 0;
		try {
		mImageID = CustomResource.getDrawableID("keypad_write_default");
		} catch (NotFoundException e) {
		}
		
		return mImageID;
	}
	/**
	 * Falls back to "Write" when the string resource is not found.
	 */
	public String getHelpString() {
		String mString = "Write";
		try {
			mString = CustomResource.getString("hwr_Panel_help");
		} catch (NotFoundException e) {
		}
		return mString;		
	} 	
	
	/**
	 * Resetting makes the next stroke eligible again for the single-stroke backspace check.
	 */
	public void resetStrokeCount() {
		mStrokeCount = 0;
	}
	public void setCanvas(Canvas mCanvas) {
		this.mCanvas = mCanvas;
	}
}
