/*
 * Draws and drives a horizontal slider built on SeekBar: it paints its own title, an "Lv." level
 * readout, the bar background, step dividers, a clipped foreground, the handle, and a popup box
 * that shows the value while dragging. resetLayout fills class-wide static pixel dimensions scaled
 * from a 240 dpi base. The constructors then apply optional style flags, and init creates the
 * paints and drawables. On each changed layout, initLayout derives the bar width and the
 * pixels-per-step interval that Value2Position and Position2Value use to map between progress and
 * handle x. The touch and D-pad handlers update progress and the handle position, swap handle
 * images, and forward changes to three optional listener interfaces.
 */
package com.almero.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.almero.res.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The layout dimensions below are static, so every instance shares them, and each constructor's
 * resetLayout call rewrites them for all instances at once.
 */
public class SkySlide_Simple extends SeekBar {

    // ----------------------------------------------------------
    // [1] Constant Variable Area
    // ----------------------------------------------------------
    private final static String TAG = "SkySlide_Simple";
    /**
     * Compile-time switch for every Log.d call in the class; while it is true, constructor,
     * layout, measure, focus, key and touch steps are all logged.
     */
    private final static boolean DEBUG = true;
    // ----------------------------------------------------------
    private final static int default_dpi = 240;

    /**
     * Heights picked by getSlideMinHeight: MAX when the popup box is on, MID when only a title or
     * level is shown, MIN for a bare bar. resetLayout sets them by scaling 172, 167 and 86 by
     * densityDpi/240.
     */
    public static int H_SLIDE_MAX; // Max Type
    public static int H_SLIDE_MID; // MId Type
    public static int H_SLIDE_MIN; // Min SeekBar
    private static int X_TITLE = 0; // Title Box X
    private static int Y_TITLE = 0;
    private static int S_TITLE = 0;	// Title Size
    private static int S_LV_TEXT = 0;
    private static int S_LV_NUM = 0;
    /**
     * Extra gap per digit that drawLevel leaves between the level number and the "Lv." text.
     */
    private static int W_LV_MARGIN; // Level Text Avg Width
    /**
     * This value plus half the popup image width becomes the left and right padding in init, so a
     * popup centred on the handle still fits inside the view when the handle sits at either end.
     */
    private static int X_POPUP_BOX; // Popup Box X
    private static int Y_POPUP_BOX; // Popup Box Y
    private static int H_IMG_POPUP_BOX = 0;
    private static int W_IMG_POPUP_BOX = 0;
    private static int Y_POPUP_BOX_TEXT = 0;
    private static int S_POPUP_BOX; // Popup Box Text Size
    private static final int C_POPUP_BOX = Color.rgb(255, 255, 255);
    private static int H_IMG_OUTPROG = 0;
    private static int W_IMG_HANDLE = 0;
    private static int H_IMG_HANDLE = 0;
    private static int X_OUTPROG = 0; // OutProgress X
    private static int Y_OUTPROG = 0; // OutProgress Y
    private static int W_OUTPROG_MAX = 0; // OutProgress Max Width
    private static int W_OUTPROG_MIN = 0; // OutProgress Min Width
    private static int W_PROG_MARGIN; // InProgress X Margin
    private static int H_PROG_MARGIN; // InProgress Y Margin
    /**
     * These take the zero defaults at class load; resetLayout recomputes both from the
     * density-scaled margins.
     */
    private static int X_INPROG = X_OUTPROG + W_PROG_MARGIN; // InProgress X
    private static int Y_INPROG = Y_OUTPROG + H_PROG_MARGIN; // InProgress Y
    /**
     * Width of each divider tick drawn by drawBarDivider: 2 px at 240 dpi, 4 px at 480 dpi.
     */
    private static int W_DIVIDER; // Divider Width

    // ----------------------------------------------------------
    // [2] 멤버변수 선언 영역
    // ----------------------------------------------------------
    private Context mContext;

    /**
     * Colour pairs for the enabled and disabled (suffix _D) text. The setters only store them;
     * drawTitle and drawLevel copy them into the paints on every draw, choosing by isEnabled.
     */
    private int C_TITLE = Color.rgb(0, 0, 0);
    private int C_TITLE_D = Color.rgb(124, 124, 124);
    private int C_LV_TEXT = Color.rgb(120, 160, 160);
    private int C_LV_TEXT_D = Color.rgb(120, 160, 160);
    private int C_LV_NUM = Color.rgb(120, 160, 160);
    private int C_LV_NUM_D = Color.rgb(120, 160, 160);

    /**
     * Last progress value reported to listeners. Touch handling compares each new step against it,
     * so repeated events on the same step send no callback.
     */
    private int mPrevValue = 0;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Distance the handle may travel: view width minus left and right padding, set in initLayout.
     */
    private int mSlideWidth = 0;
    private int mBarWidth = 0;
    private int mBarHeight = 0;
    /**
     * Pixels per progress step, equal to mSlideWidth / max. The value -1 means initLayout has not
     * run yet, and setProgress checks for it before moving the handle.
     */
    private float mDividerInterval = -1;
    private boolean mIsPopupBox = false;
    private boolean mIsDivider = false;
    private boolean mIsTitle = false;
    private boolean mIsLevel = false;
    /**
     * Set by an accepted ACTION_DOWN and cleared by UP, CANCEL or loss of window focus; drawPopup
     * shows the box only while it is set.
     */
    private boolean mIsDragging = false;
    private boolean mIsUsingTouchFB = false;
    /**
     * Read by shouldFeedback together with mIsDragging; the task scheduled by startTimer sets it
     * to false after the given delay.
     */
    private boolean mIsTouchFBPlaying = true;
    private boolean mIsRevitalized = true;
    /**
     * When true, an ACTION_DOWN is accepted only within half a handle width of the current handle
     * position.
     */
    private boolean mIsOnlyHandleTouch = false;
    private CharSequence mTitleText;
    /**
     * Bar rectangle, in view coordinates, that an ACTION_DOWN must fall inside; updateTouchArea
     * rebuilds it.
     */
    private Rect mSlideRect;
    private Paint mTitlePaint;
    private Paint mLevelStrPaint;
    private Paint mLevelNumPaint;
    private Paint mPopupBoxPaint;
    /**
     * Handle centre x, measured from the left padding. During a drag it follows the finger;
     * otherwise it sits on Value2Position(progress).
     */
    private int mSlidePosX;
    /**
     * Enabled-state images; the _d set below is drawn in their place while the view is disabled.
     */
    private Drawable mBg;
    private Drawable mFg;
    private Drawable mHandle;
    private Drawable mBg_d;
    private Drawable mFg_d;
    private Drawable mHandle_d;
    private Drawable mDivider;
    private Drawable mPopupBox;

    /**
     * Timer that startTimer schedules its flag-clearing task on.
     */
    private Timer mTouchFBTimer;
    /**
     * Receives touch start and stop, plus progress changes from both touch and the D-pad keys.
     */
    private OnSkySlideListener mOnSkySlideListener = null;
    /**
     * Receives focus gain and loss as start and stop of key tracking, plus D-pad progress changes.
     */
    private OnSkySlideKeyListener mOnSlideKeyListener = null;
    /**
     * Receives touch start and stop and touch progress changes, alongside the main listener.
     */
    private OnSkySlideTouchListener mOnSlideTouchListener = null;

    // ==========================================================================================
    // [3] 생성자 함수 영역
    // ==========================================================================================
    /**
     * <일반Slide 생성자함수1>
     * <pre>
     *
     * &lt;Slide Class의 생성자함수1&gt;.
     *
     * AttributeSet이 있으면 SkyDialogStyle 속성에서 Title, Level, PopupBox, Divider 설정값을 읽어 적용한다.
     *
     * @param context - Slide가 위치할 Class가 가진 Context.
     * @param attrs - 다양한 Attribute의 집합체(collection).
     * @param defStyle - 기본 Style 속성.
     * </pre>
     */
    public SkySlide_Simple(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> SkySlide(Context context, AttributeSet attrs, int defStyle)");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + context = [" + context + "]");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + attrs = [" + attrs + "]");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + defStyle = [" + defStyle + "]");
        // Must be stored before resetLayout, which reads display metrics through this context.
        mContext = context;
        resetLayout();
        // ----------------------------------------------------------
        if (attrs != null) {
            // If a title is present, the level readout and popup box default to on; explicit level
            // or popup attributes still override that default.
            boolean isLevel = false;
            // Attribute indices read below: 3 is the title, 1 the level flag, 2 the popup flag, 0
            // the divider flag.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkyDialogStyle);
            CharSequence title = a.getText(3);

            if (title != null) {
                setTitle(title);
                isLevel = true;
            }

            setLevel(a.getBoolean(1, isLevel));
            setPopupBox(a.getBoolean(2, isLevel));
            setDivider(a.getBoolean(0, false));

            // Hands the TypedArray back to the framework; it must not be read after this call.
            a.recycle();
        }
        // ----------------------------------------------------------
        init();
    }

    /**
     * <일반Slide 생성자함수2>
     * <pre>
     *
     * &lt;Slide Class의 생성자함수2&gt;.
     * 일반 Slide Class의 생성자함수로서, 위에서 선언한 생성자함수와 유사한 과정을 수행한다.
     *
     * @param context - Slide가 위치할 Class가 가진 Context.
     * @param attrs - 다양한 Attribute의 집합체.
     * </pre>
     */
    public SkySlide_Simple(Context context, AttributeSet attrs) {
        // Passes the platform seekBar style attribute as the default style. Attribute parsing and
        // init therefore happen in the three-argument constructor; the lines after it only log and
        // rerun resetLayout.
        this(context, attrs, android.R.attr.seekBarStyle);

        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> SkySlide(Context context, AttributeSet attrs)");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + context = [" + context + "]");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + attrs = [" + attrs + "]");
        mContext = context;
        resetLayout();
    }

    /**
     * <일반Slide 생성자함수3>
     * <pre>
     *
     * &lt;Slide Class의 생성자함수3&gt;.
     * 일반 Slide Class의 생성자함수로서, 위에서 선언한 생성자함수1과 유사한 과정을 수행한다.
     *
     * @param context - Slide가 위치할 Class가 가진 Context.
     * </pre>
     */
    public SkySlide_Simple(Context context) {
        // Delegates with null attributes, so no title, level, popup or divider flag is set and the
        // view measures to the bare MIN height.
        this(context, null);

        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> SkySlide(Context context)");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + context = [" + context + "]");
        mContext = context;
        resetLayout();
    }

    /**
     * <최대값 지정 생성자함수>
     * <pre>
     *
     * &lt;최대값 지정 생성자함수&gt;.
     * 최대값을 지정하여 Slide를 생성한다.
     *
     * @param context - Slide가 위치할 Class가 가진 Context.
     * @param max - Slide의 최대값.
     *
     * </pre>
     */
    public SkySlide_Simple(Context context, int max) {
        // Bypasses the attribute constructors, so every flag stays off until a setter is called.
        // The max set here is only turned into a step interval later, in initLayout.
        super(context);

        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> SkySlide(Context context, int max)");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + context = [" + context + "]");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + max = [" + max + "]");
        mContext = context;
        resetLayout();
        setMax(max);
        init();
    }

    // ==========================================================================================
    // [4] 초기설정함수 영역
    // ------------------------------------------------------------------------------------------
    // - init(), initPaint(), createImage() 조합범주
    // ==========================================================================================
    /**
     * <init(), initPaint(), createImage()함수 조합범주-초기화 함수>
     * <pre>
     *
     * &lt;init(), initPaint(), createImage() 함수 조합범주-초기화 함수&gt;.
     * Popup Box 크기에 맞춰 좌우 padding을 설정하고 focusable을 켠 뒤,
     * Paint 정보 및 각종 이미지를 셋팅하는 함수들을 호출한다.
     * </pre>
     */
    private void init() {
        // ----------------------------------------------------------
        // Set Popup Box Padding
        // ----------------------------------------------------------
        setPadding(X_POPUP_BOX+W_IMG_POPUP_BOX/2, 0, X_POPUP_BOX+W_IMG_POPUP_BOX/2, 0);
        // Being focusable lets D-pad keys reach onKeyDown and lets onFocusChanged notify the key
        // listener.
        setFocusable(true);
        // ----------------------------------------------------------
        // Init Paint and Image
        // ----------------------------------------------------------
        initPaint();
        // createImage loads only the drawables that are still null, so any image already present
        // is kept.
        createImage();
    }

    /**
     * <init(), initPaint(), createImage()함수 조합범주-Paint 초기화 함수>
     * <pre>
     *
     * &lt;init(), initPaint(), createImage() 함수 조합범주-Paint 초기화 함수&gt;.
     *
     * Title, Level, PopupBox 텍스트를 그릴 Paint가 null일 때만 생성하여
     * 색상, 정렬, 크기 등을 설정한다.
     * </pre>
     */
    private void initPaint() {
        // ----------------------------------------------------------
        // Title Paint
        // ----------------------------------------------------------
        if(mTitlePaint == null) {
            // Each paint is built only when its field is null, so a repeat call keeps existing
            // paints. Text sizes come from the static values resetLayout has already filled.
            mTitlePaint = new Paint();
            mTitlePaint.setColor(C_TITLE);
            mTitlePaint.setTextAlign(Paint.Align.LEFT);
            mTitlePaint.setAntiAlias(true);
            mTitlePaint.setTextSize(S_TITLE);
        }
        // ----------------------------------------------------------
        // Level Paint
        // ----------------------------------------------------------
        if(mLevelStrPaint == null) {
            mLevelStrPaint = new Paint();
            mLevelStrPaint.setColor(C_LV_TEXT);
            mLevelStrPaint.setColor(C_LV_TEXT_D);
            // Right alignment makes the x given to drawText the right edge of the text, which
            // drawLevel relies on to lay the number and "Lv." out leftwards from the view's right
            // side.
            mLevelStrPaint.setTextAlign(Paint.Align.RIGHT);
            mLevelStrPaint.setAntiAlias(true);
            mLevelStrPaint.setTextSize(S_LV_TEXT);
        }
        // ----------------------------------------------------------
        if(mLevelNumPaint == null) {
            mLevelNumPaint = new Paint();
            mLevelNumPaint.setColor(C_LV_NUM);
            mLevelNumPaint.setColor(C_LV_NUM_D);
            mLevelNumPaint.setTextAlign(Paint.Align.RIGHT);
            mLevelNumPaint.setAntiAlias(true);
            mLevelNumPaint.setTextSize(S_LV_NUM);
        }
        // ----------------------------------------------------------
        // PopupBox Paint
        // ----------------------------------------------------------
        if(mPopupBoxPaint == null) {
            mPopupBoxPaint = new Paint();
            // Centre alignment lets drawPopup pass the horizontal middle of the popup box as the
            // text x.
            mPopupBoxPaint.setTextAlign(Paint.Align.CENTER);
            mPopupBoxPaint.setAntiAlias(true);
            mPopupBoxPaint.setColor(C_POPUP_BOX);
            mPopupBoxPaint.setTextSize(S_POPUP_BOX);
            mPopupBoxPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * <Slide :Progress-Drawable Setting Method>
     * <pre>
     *
     * &lt;Slide:Progress Drawable 적용 함수&gt;.
     *
     * Slide의 Background, Foreground, Handle 및 각각의 disable 상태 이미지와
     * Divider, Popup Box 이미지를 아직 없을 때만 불러온다.
     * </pre>
     */
    private void createImage() {
        // ----------------------------------------------------------
        // Progress Image
        // ----------------------------------------------------------
        if (mBg == null) {
            // The handle loaded here is the resting image; touch handling later swaps mHandle
            // between selected, pressed and normal images.
            mBg = RR.getDrawable(R.drawable.progress_bg_holo_dark);
        }
        if (mFg == null) {
            mFg = RR.getDrawable(R.drawable.progress_primary_holo_light);

        }
        if (mHandle == null) {
            mHandle = RR.getDrawable(R.drawable.seek_thumb_normal_easy);
        }
        // ----------------------------------------------------------
        // Progress Disable Image
        // ----------------------------------------------------------
        if (mBg_d == null) {
            mBg_d = RR.getDrawable(R.drawable.seek_progress_bg_default_disable);
        }
        if (mFg_d == null) {
            mFg_d = RR.getDrawable(R.drawable.seek_progress_bg_selected_disable);
        }
        if (mHandle_d == null) {
            mHandle_d = RR.getDrawable(R.drawable.seek_thumb_disable);
        }
        // ----------------------------------------------------------
        // Divider Image & Popup Box
        // ----------------------------------------------------------
        if(mDivider == null) {
            mDivider = RR.getDrawable(R.drawable.slide_divider);

        }
        if(mPopupBox == null) {
            mPopupBox = RR.getDrawable(R.drawable.seek_thumb_level_bg);
        }
    }

    // ==========================================================================================
    // [5] 멤버변수 Get/Setting 함수 영역
    // ------------------------------------------------------------------------------------------
    // - Listener, Progress, Title/Level/Popup/Divider, 색상 및 Paint 조합범주
    // ==========================================================================================

    public void setOnSkySlideListener(OnSkySlideListener onSkySlideListener) {
        this.mOnSkySlideListener = onSkySlideListener;
    }

    public void setOnSkySlideKeyListener(OnSkySlideKeyListener onSkySlideKeyListener) {
        this.mOnSlideKeyListener = onSkySlideKeyListener;
    }

    public void setOnSkySlideTouchListener(OnSkySlideTouchListener onSkySlideTouchListener) {
        this.mOnSlideTouchListener = onSkySlideTouchListener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // SeekBar clamps the value to 0..max. mPrevValue is set to the requested value so the next
        // touch is compared against this programmatic change.
        super.setProgress(progress);
        mPrevValue = progress;
        // Before the first layout the interval is still -1, so the handle is moved only after
        // initLayout has run; initLayout itself places the handle from the stored progress.
        // Reading progress back from super ensures a clamped value is used.
        if (Float.compare(mDividerInterval, -1) != 0) {
            mSlidePosX = Value2Position(super.getProgress());
            invalidate();
        }
    }

    @Override
    public synchronized int getProgress() {
        return super.getProgress();
    }

    public void setOnlyHandleTouch(boolean fIsUse) {
        mIsOnlyHandleTouch = fIsUse;
    }

    public boolean getOnlyHandleTouch() {
        return mIsOnlyHandleTouch;
    }

    /**
     * Turning the title on switches the view to the MID height and raises the bar in getBarPosY,
     * so the touch rectangle must be recomputed; nothing in this method turns mIsTitle off.
     */
    public void setTitle(CharSequence title) {
        mTitleText = title;
        mIsTitle = true;
        updateTouchArea();
    }

    /**
     * The popup flag changes both the minimum height and the bar's Y position, so the touch
     * rectangle follows it.
     */
    public void setPopupBox(boolean popup) {
        mIsPopupBox = popup;
        updateTouchArea();
    }

    /**
     * Dividers are only drawn and change neither the height nor the bar position, so the touch
     * area is left alone.
     */
    public void setDivider(boolean divider) {
        mIsDivider = divider;
    }

    public void setLevel(boolean level) {
        mIsLevel = level;
        updateTouchArea();
    }

    public Paint getTitlePaint() {
        return mTitlePaint;
    }

    /**
     * The colour setters take 0-255 channels and do not invalidate; a new colour appears on the
     * next draw.
     */
    public void setTitleColor(int r, int g, int b) {
        C_TITLE = Color.rgb(r, g, b);
    }

    public void setTitleDColor(int r, int g, int b) {
        C_TITLE_D = Color.rgb(r, g, b);
    }

    public void setLvTextColor(int r, int g, int b) {
        C_LV_TEXT = Color.rgb(r, g, b);
    }

    public void setLvNumColor(int r, int g, int b) {
        C_LV_NUM = Color.rgb(r, g, b);
    }

    public void setLvDTextColor(int r, int g, int b) {
        C_LV_TEXT_D = Color.rgb(r, g, b);
    }

    public void setLvDNumColor(int r, int g, int b) {
        C_LV_NUM_D = Color.rgb(r, g, b);
    }

    /**
     * Only gates the doTouchFBDrag call during ACTION_MOVE.
     */
    public void setUsingTouchFB(boolean isUse) {
        mIsUsingTouchFB = isUse;
    }

    public boolean getUsingTouchFB() {
        return mIsUsingTouchFB;
    }

    public Paint getLevelStrPaint() {
        return mLevelStrPaint;
    }

    public Paint getLevelNumPaint() {
        return mLevelNumPaint;
    }

    public Paint getPopupBoxPaint() {
        return mPopupBoxPaint;
    }

    /**
     * Enables or disables the view and all its focusability together. With everything off, the
     * touch handlers reject events because the view is neither enabled nor focusable, and the draw
     * methods switch to the _d images and the disabled colours.
     */
    public void setRevitalized(boolean fStatus) {
        mIsRevitalized = fStatus;
        setFocusableInTouchMode(fStatus);
        setEnabled(fStatus);
        setFocusable(fStatus);
        invalidate();
    }

    public boolean isRevitalized() {
        return mIsRevitalized;
    }

    // ==========================================================================================
    // [7] OnMeasure함수 관련 영역
    // ------------------------------------------------------------------------------------------
    // - measureWidth(), measureHeight() 조합범주
    // ==========================================================================================
    /**
     * <onMeasure()함수 조합범주-View Width Measuring 함수>
     * <pre>
     *
     * &lt;onMeasure() 함수 조합범주-View Width Measuring 함수&gt;.
     * measureSpec의 크기를 그대로 Slide의 Width로 사용한다.
     *
     * @param measureSpec - View의 width에 대한 명세. 특정 방식으로 기록된 값 자체를 가진다.
     * @return measureSpec에 기록된 크기.
     * </pre>
     */
    public int measureWidth(int measureSpec) {
        // The width follows the parent's size in every measure mode, including wrap_content.
        return MeasureSpec.getSize(measureSpec);
    }

    /**
     * <onMeasure()함수 조합범주-View Height Measuring 함수>
     * <pre>
     *
     * &lt;onMeasure() 함수 조합범주-View Height Measuring 함수&gt;.
     * Slide(View Measuring) 의 Height 결정하기 위한 함수로서,
     * Type에 따라 그 값을 다르게 갖는 멤버변수를 이용한다.
     *
     * @param measureSpec - View의 height에 대한 명세. 특정 방식으로 기록된 값 자체를 가진다.
     * @return Slide의 Height값을 결정하기 위해 위의 measureSpec의 값을 고려하여 얻어진 값.
     * </pre>
     */
    public int measureHeight(int measureSpec) {
        int result = 0;
        int specSize = MeasureSpec.getSize(measureSpec);
        // Under AT_MOST (wrap_content) the spec size is dropped and the minimum is used; otherwise
        // the spec size is kept unless it is smaller. At 240 dpi with the popup on: AT_MOST 500
        // gives 172, EXACTLY 100 is raised to 172, and EXACTLY 300 stays 300.
        result = (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) ? 0 : specSize;

        int iMinHeight = getSlideMinHeight();

        if (result < iMinHeight ) {
            result = iMinHeight;
        }
        return result;
    }

    // ==========================================================================================
    // [8] ETC-Method 함수 영역
    // ==========================================================================================

    public void clearAll() {
        // Listener Object
        mOnSkySlideListener = null;
        // Drops the listeners, title text, paints, touch rectangle and all drawables, and sets the
        // divider interval to 0.
        mOnSlideKeyListener = null;
        mOnSlideTouchListener = null;
        // Text Object
        mTitleText = null;
        // Paint Object
        mTitlePaint = null;
        mLevelStrPaint = null;
        mLevelNumPaint = null;
        mPopupBoxPaint = null;
        // Float Object
        mDividerInterval = 0;
        // Rect Object
        mSlideRect = null;
        // Drawable Object
        mBg = null;
        mFg = null;
        mHandle = null;
        mBg_d = null;
        mFg_d = null;
        mHandle_d = null;
        mDivider = null;
        mPopupBox = null;
    }

    // ==========================================================================================
    // [10] OnKey Event function 영역
    // ------------------------------------------------------------------------------------------
    // - onFocusChanged(), onKeyDown() 조합범주
    // ==========================================================================================
    /**
     * <onFocusChanged() 포커스 변화 함수>
     * <pre>
     *
     * 포커스를 얻거나 잃을 때 KeyListener에 Tracking 시작/종료를 알린다.
     * </pre>
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + gainFocus = [" + gainFocus + "]");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + direction = [" + direction + "]");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + previouslyFocusedRect = [" + previouslyFocusedRect + "]");
        // super runs first so SeekBar's own focus handling completes before the listener hears of
        // the change.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Focus gain and loss are reported as the start and stop of key tracking.
        if (gainFocus) {
            if (DEBUG) Log.d(TAG, "++++++++++ FOCUS ON ++++++++++");

            if(mOnSlideKeyListener!= null) {
                mOnSlideKeyListener.onStartTrackingKey(this);
            }
        } else {
            if (DEBUG) Log.d(TAG, "++++++++++ FOCUS OFF ++++++++++");

            if(mOnSlideKeyListener!= null) {
                mOnSlideKeyListener.onStopTrackingKey(this);
            }
        }
    }

    /**
     * <onKeyDown() 방향키 동작 함수>
     * <pre>
     *
     * 좌/우 방향키로 progress를 1 Level씩 감소/증가시키고 Listener에 알린다.
     * 그 외의 키는 super함수로 넘긴다.
     * </pre>
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (DEBUG) Log.d(TAG, "@@@@@@@@@@ UP @@@@@@@@@@");
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (DEBUG) Log.d(TAG, "@@@@@@@@@@ DOWN @@@@@@@@@@");
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (DEBUG) Log.d(TAG, "@@@@@@@@@@ LEFT @@@@@@@@@@");

                // At 0 the key is still consumed by the return true below, without any change or
                // notification.
                if (getProgress() > 0) {
                    // The overridden setProgress updates mPrevValue and, after layout, mSlidePosX,
                    // so a later touch on the same step counts as unchanged.
                    setProgress(getProgress() - 1);
                    // The pressed state set here stays on until touch UP or CANCEL, or loss of
                    // window focus, clears it.
                    setPressed(true);
                    mSlidePosX = Value2Position(getProgress());
                    invalidate();

                    if(mOnSlideKeyListener!= null) {
                        mOnSlideKeyListener.onProgressChangedKey(this, getProgress(), true);
                    }
                    if (mOnSkySlideListener != null) {
                        mOnSkySlideListener.onProgressChanged(this, getProgress(), true);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (DEBUG) Log.d(TAG, "@@@@@@@@@@ RIGHT @@@@@@@@@@");

                // Mirrors the left key: at max the key is consumed with no change, otherwise the
                // value steps up by 1 and both listeners are told.
                if (getProgress() < getMax()) {
                    setProgress(getProgress() + 1);
                    setPressed(true);
                    mSlidePosX = Value2Position(getProgress());
                    invalidate();

                    if(mOnSlideKeyListener!= null) {
                        mOnSlideKeyListener.onProgressChangedKey(this, getProgress(), true);
                    }
                    if (mOnSkySlideListener != null) {
                        mOnSkySlideListener.onProgressChanged(this, getProgress(), true);
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (DEBUG) Log.d(TAG, "@@@@@@@@@@ CENTER @@@@@@@@@@");
                break;
        }
        // UP, DOWN and CENTER only log, then fall through to SeekBar's default key handling.
        return super.onKeyDown(keyCode, event);
    }

    // ==========================================================================================
    // [12] Touch Event function 영역
    // ------------------------------------------------------------------------------------------
    // - onTouch() 조합범주
    // ==========================================================================================
    /**
     * <onTouchEvent() onTouch 동작 조합범주 - ProgressBar-Slide & Handle 의의 Touch-Event 동작 함수>
     * <pre>
     *
     * &lt;onTouchEvent() onTouch 동작 조합범주 - ProgressBar-Slide & Handle 의의 Touch-Event 동작 함수&gt;.
     *
     * Touch 위치를 Slide 위치 및 progress 값으로 변환하고, 값이 바뀌면 Listener에 알린다.
     * mIsOnlyHandleTouch가 true이면 Handle 영역 밖에서 시작한 touch는 무시한다.
     *
     * @param event - Slide의 Touch이벤트 동작을 확인하기 위해 사용된다.
     * @return 이벤트를 처리했으면 true.
     * </pre>
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are relative to the view; subtracting the left padding gives the slide
        // coordinate that mSlidePosX uses.
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down is rejected only when the view is both disabled and unfocusable.
                // Returning false from ACTION_DOWN means the rest of that gesture is not delivered
                // to this view.
                if (DEBUG) Log.d(TAG, "========== ACTION_DOWN ==========");

                // SeekBar must be enabled or focusable before receive touch event
                if (!isEnabled() && !isFocusable()) {
                    return false;
                }

                // Handle-only mode, for example with a 40 px handle sitting at slide x 300: a down
                // at 279 or 321 is rejected, while one from 280 to 320 goes on.
                if(mIsOnlyHandleTouch) {
                    int iPosXTemp = x - getPaddingLeft();
                    if ((iPosXTemp < Value2Position(this.getProgress()) - (W_IMG_HANDLE/2)) ||
                        (iPosXTemp > Value2Position(this.getProgress()) + (W_IMG_HANDLE/2))) {
                        return false;
                    }
                }

                // Raw view coordinates are tested against the bar rectangle, so touches on the
                // title or popup area above the bar are ignored.
                if (mSlideRect.contains(x, y) == false) {
                    return false;
                }

                if (mIsUsingTouchFB) {
                }

                // The handle jumps straight to the finger rather than to a step; UP later snaps it
                // onto the step.
                mSlidePosX = x - getPaddingLeft();
                invalidate();

                // Tracking starts before the value check, so start callbacks fire even when the
                // tap lands on the current step.
                mIsDragging = true;
                super.setPressed(true);

                if (mOnSkySlideListener != null) {
                    mOnSkySlideListener.onStartTrackingTouch(this);
                }

                if (mOnSlideTouchListener != null) {
                    mOnSlideTouchListener.onStartTrackingTouch(this);
                }

                // The tap is converted to a step; if it equals the last reported value, the method
                // returns before any progress callback.
                int iDownValue = Position2Value(mSlidePosX);

                if (DEBUG) Log.d(TAG, "mPrevValue = [" + mPrevValue + "]");
                if (DEBUG) Log.d(TAG, "iDownValue = [" + iDownValue + "]");

                if (mPrevValue == iDownValue) {
                    return true;
                }
                mPrevValue = iDownValue;
                // super.setProgress bypasses the override, so mSlidePosX stays at the finger
                // instead of snapping, which is why mPrevValue is updated by hand above.
                super.setProgress(Position2Value(mSlidePosX));

                if (mOnSkySlideListener != null) {

                    // The handle switches to the selected image only when a listener is
                    // registered; without one it keeps its previous image.
                    mHandle = RR.getDrawable(R.drawable.seek_thumb_selected_easy);

                    mOnSkySlideListener.onProgressChanged(this, getProgress(), true);
                }

                if (mOnSlideTouchListener != null) {

                    mHandle = RR.getDrawable(R.drawable.seek_thumb_selected_easy);

                    mOnSlideTouchListener.onProgressChangedTouch(this, getProgress(), true);
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (DEBUG) Log.d(TAG, "========== ACTION_MOVE ==========");

                if (DEBUG) Log.d(TAG, "========== ACTION_MOVE isFocused ==========");

                // SeekBar must be enabled or focusable before receive touch event
                if (!isEnabled() && !isFocusable()) {
                    if (DEBUG) Log.d(TAG, "========== ACTION_MOVE not is Enabled ==========");
                    return false;
                }

                // Same finger-following position as on down, with no step snapping during the
                // move.
                mSlidePosX = x - getPaddingLeft();
                if (DEBUG) Log.d(TAG, "========== ACTION_MOVE mSlidePosX="+ mSlidePosX +" ==========");
                invalidate();

                if (mIsUsingTouchFB) {
                    doTouchFBDrag();
                }

                // Bypasses the override for the same reason as on ACTION_DOWN, keeping the handle
                // under the finger.
                super.setProgress(Position2Value(mSlidePosX));

                // Asks ancestors such as scroll containers not to intercept, so a drag stays with
                // the slider.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                int iNowProgressValue = getProgress();

                if (DEBUG) Log.d(TAG, "mPrevValue = [" + mPrevValue + "]");
                if (DEBUG) Log.d(TAG, "iNowProgressValue = [" + iNowProgressValue + "]");

                // Only step changes reach the listeners. With an interval of 60, moving from x 100
                // to 110 stays on step 2 (remainders 40 and 50 are both over 30), so no callback
                // is sent.
                if (mPrevValue == iNowProgressValue) {
                    return true;
                }
                mPrevValue = iNowProgressValue;

                if (mOnSkySlideListener != null) {

                    // The pressed image is shown while moving, again only when a listener is set.
                    mHandle = RR.getDrawable(R.drawable.seek_thumb_pressed_easy);

                    mOnSkySlideListener.onProgressChanged(this, iNowProgressValue, true);
                }

                if (mOnSlideTouchListener != null) {

                    mHandle = RR.getDrawable(R.drawable.seek_thumb_pressed_easy);

                    mOnSlideTouchListener.onProgressChangedTouch(this, iNowProgressValue, true);
                }

                break;

            case MotionEvent.ACTION_UP:
                if (DEBUG) Log.d(TAG, "========== ACTION_UP ==========");

                // SeekBar must be enabled or focusable before receive touch event
                if (!isEnabled() && !isFocusable()) {
                    return false;
                }

                // The resting image comes back on release when a listener is set.
                if(mOnSkySlideListener != null) {

                    mHandle = RR.getDrawable(R.drawable.seek_thumb_normal_easy);

                    mOnSkySlideListener.onStopTrackingTouch(this);
                }

                if(mOnSlideTouchListener != null) {

                    mHandle = RR.getDrawable(R.drawable.seek_thumb_normal_easy);

                    mOnSlideTouchListener.onStopTrackingTouch(this);
                }

                // Snaps the handle onto the exact position of the final step, for example step 2
                // at interval 60 gives x 120.
                mSlidePosX = Value2Position(getProgress());
                invalidate();

                mIsDragging = false;
                super.setPressed(false);
                break;

            // Ends tracking and snaps the handle as UP does, but without the enabled check or any
            // image swap.
            case MotionEvent.ACTION_CANCEL:
                if (DEBUG) Log.d(TAG, "========== ACTION_CANCEL ==========");

                if(mOnSkySlideListener != null) {
                    mOnSkySlideListener.onStopTrackingTouch(this);
                }

                if(mOnSlideTouchListener != null) {
                    mOnSlideTouchListener.onStopTrackingTouch(this);
                }

                mSlidePosX = Value2Position(getProgress());
                invalidate();

                mIsDragging = false;
                super.setPressed(false);
                break;

            default:
                // Other actions, such as extra pointers, go to SeekBar.
                return super.onTouchEvent(event);
        }

        return true;
    }

    // ==========================================================================================
    // [13] Layout initialize function 영역
    // ------------------------------------------------------------------------------------------
    // - onLayout() 조합범주
    // ==========================================================================================
    /**
     * <OnLayout()함수 조합범주-Layout 레이아웃 설정 함수>
     * <pre>
     *
     * &lt;onLayout() 함수 조합범주-Layout 레이아웃 설정 함수&gt;.
     *
     * Layout이 바뀌었을 때 initLayout() 메소드를 이용해 각 사이즈 변수를 다시 계산한다.
     *
     * @see initLayout()
     * </pre>
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> onLayout(boolean changed, int left, int top, int right,int bottom)");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + changed = [" + changed + "]");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + left = [" + l + "]");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + top = [" + t + "]");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + right = [" + r + "]");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + bottom = [" + b + "]");

        // Bar sizes and the step interval are recomputed only when the bounds changed, before
        // SeekBar performs its own layout.
        if (changed) {
            // ----------------------------------------------------------
            initLayout();
        }
        super.onLayout(changed, l, t, r, b);
    }

    // ==========================================================================================
    // [-] ETC-Method For Function 영역
    // ==========================================================================================
    private int getSlideMinHeight() {
        int iReturn = 0;
        // Popup takes precedence over title or level. For example, title plus popup gives MAX,
        // title alone gives MID, and neither gives MIN.
        if (mIsPopupBox) {
            iReturn = H_SLIDE_MAX;
        }
        else if (!mIsPopupBox && (mIsTitle || mIsLevel)){
            iReturn = H_SLIDE_MID;
        }
        else {
            iReturn = H_SLIDE_MIN;
        }
        return iReturn;
    }

    private int getBarPosY() {
        int iReturn = 0;
        // With a title or level but no popup, the view is H_SLIDE_MAX - H_SLIDE_MID shorter (5 px
        // at 240 dpi), so the bar moves up by that amount. A bare bar is centred vertically: with
        // MIN 86 and a 20 px bar it starts at y 33.
        if (mIsPopupBox) {
            iReturn = Y_OUTPROG;
        }
        else if (!mIsPopupBox && (mIsTitle || mIsLevel)){
            iReturn = Y_OUTPROG - (H_SLIDE_MAX - H_SLIDE_MID);
        }
        else {
            iReturn = (H_SLIDE_MIN - mBarHeight) / 2;
        }
        return iReturn;
    }

    /**
     * The bar's x origin is the left padding, the same origin mSlidePosX is measured from.
     */
    private int getBarPosX() {
        int iReturn = 0;
        iReturn = getPaddingLeft();
        return iReturn;
    }

    /**
     * The result truncates toward zero: with an interval of 60.5, step 3 gives (int) 181.5 = 181.
     */
    private int Value2Position(int iValue) {
        return (int) (mDividerInterval * iValue);
    }

    /**
     * Rounds a position to the nearest step, with ties going down, then clamps it to 0..max. With
     * an interval of 60: 95 gives quotient 1 and remainder 35, which is over 30, so step 2; 80
     * leaves remainder 20, so step 1; -10 gives 0; and 700 with max 10 clamps to 10.
     */
    private int Position2Value(int iPosition) {
        int iReturn = 0;
        int iMax = getMax();
        int iQuotient = (int) (iPosition / mDividerInterval);
        int iRemainder  = (int) (iPosition % mDividerInterval);
        if (iRemainder > (mDividerInterval / 2f)) {
            iReturn = iQuotient + 1;
        } else {
            iReturn = iQuotient;
        }
        // The clamps cover a finger dragged past either end of the bar.
        if (iReturn < 0) {
            iReturn = 0;
        }
        if (iReturn > iMax) {
            iReturn = iMax;
        }
        return iReturn;
    }

    /**
     * The rectangle spans mBarWidth from X_OUTPROG. Before initLayout, mBarWidth is 0, so the
     * rectangle is empty and no down is accepted.
     */
    private void updateTouchArea() {
        if (mSlideRect == null) {
            mSlideRect = new Rect();
        }
        mSlideRect.set(X_OUTPROG, getBarPosY(), X_OUTPROG+mBarWidth, getBarPosY() + mBarHeight);

    }

    /**
     * Returns true only while dragging and while no feedback is marked as playing.
     */
    private boolean shouldFeedback() {
        if (mIsTouchFBPlaying == false && mIsDragging == true) {
            return true;
        }
        return false;
    }

    private void doTouchFBDrag() {
        if (shouldFeedback() == false) {
            return;
        }
    }

    /**
     * run executes on the Timer's background thread, not the UI thread.
     */
    private void startTimer(long duration) {
        mTouchFBTimer.schedule(new TimerTask() {
            public void run() {
                mIsTouchFBPlaying = false;
            }
        }, duration);
    }

    /**
     * Main listener: the touch handlers and the D-pad keys both report through it, and its
     * progress calls always pass fromUser true.
     */
    public interface OnSkySlideListener {
        void onStartTrackingTouch(SeekBar seekBar);

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    /**
     * Touch-only listener, called alongside the main listener at every touch stage.
     */
    public interface OnSkySlideTouchListener {
        void onStartTrackingTouch(SeekBar seekBar);

        void onProgressChangedTouch(SeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    /**
     * Key listener: focus changes map to start and stop, and D-pad steps map to progress changes.
     */
    public interface OnSkySlideKeyListener {
        void onStartTrackingKey(SeekBar seekBar);

        void onProgressChangedKey(SeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingKey(SeekBar seekBar);
    }

    // ==========================================================================================
    // [-] Measure / Draw / Layout Method Area
    // ==========================================================================================
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> onMeasure(int widthMeasureSpec, int heightMeasureSpec)");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + widthMeasureSpec = [" + widthMeasureSpec + "]");
        if (DEBUG) Log.d(TAG, "<<CLASS INFO>> + heightMeasureSpec = [" + heightMeasureSpec + "]");
        // Width comes straight from the spec, and height is at least the type's minimum from
        // getSlideMinHeight.
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing order sets the layering: text first, then the bar background, dividers over it,
        // the foreground and handle, and the popup last so it covers the handle.
        drawTitle(canvas);
        drawLevel(canvas);
        drawBarBg(canvas);
        drawBarDivider(canvas);
        drawBarFg(canvas);
        drawPopup(canvas);
    }

    private void drawTitle(Canvas canvas) {
        if (mIsTitle) {
            // The colour is chosen on every draw, so enabling or disabling the view changes it
            // without any other step.
            if (isEnabled()) {
                mTitlePaint.setColor(C_TITLE);
            }
            else {
                mTitlePaint.setColor(C_TITLE_D);
            }
            if (DEBUG) Log.d(TAG, "drawTitle");
            // The baseline sits at Y_TITLE + S_TITLE, so Y_TITLE acts as the top of the text.
            canvas.drawText(mTitleText.toString(), X_TITLE, Y_TITLE + S_TITLE, mTitlePaint);
        }
    }

    private void drawLevel(Canvas canvas) {
        if (mIsLevel) {
            if (isEnabled()) {
                mLevelStrPaint.setColor(C_LV_TEXT);
                mLevelNumPaint.setColor(C_LV_NUM);
            }
            else {
                mLevelStrPaint.setColor(C_LV_TEXT_D);
                mLevelNumPaint.setColor(C_LV_NUM_D);
            }

            if (DEBUG) Log.d(TAG, "drawLevel");
            // Both texts are right-aligned. With mWidth 720 and X_TITLE 30, the number ends at
            // 690; if "7" measures 20 px and the margin is 0, "Lv." ends at 670.
            int   numX = mWidth - X_TITLE;
            String levelNum = Integer.toString(getProgress());
            canvas.drawText(levelNum, numX, Y_TITLE + S_TITLE, mLevelNumPaint);

            String levelText = "Lv.";
            float  numWidth = mLevelNumPaint.measureText(levelNum);
            float  strX = numX - numWidth - (W_LV_MARGIN * levelNum.length());

            canvas.drawText(levelText, strX, Y_TITLE + S_TITLE, mLevelStrPaint);
        }
    }

    private void drawBarBg(Canvas canvas) {
        if (isEnabled()) {
            // The background covers the whole bar from X_OUTPROG, while handle travel starts at
            // the left padding.
            mBg.setBounds(X_OUTPROG, getBarPosY(), X_OUTPROG + mBarWidth, getBarPosY() + mBarHeight);
            mBg.draw(canvas);
        }
        else {
            mBg_d.setBounds(X_OUTPROG, getBarPosY(), X_OUTPROG + mBarWidth, getBarPosY() + mBarHeight);
            mBg_d.draw(canvas);
        }
    }

    private void drawBarDivider(Canvas canvas) {
        if (mIsDivider) {
            // Draws max+1 ticks, one per step including both ends. With max 10 and an interval of
            // 60, ticks sit at offsets 0, 60, ... 600 from the left padding.
            for (int iIdx = 0; iIdx <= getMax(); iIdx++) {
                mDivider.setBounds(getBarPosX() + Value2Position(iIdx), getBarPosY(), getBarPosX() + W_DIVIDER + Value2Position(iIdx), getBarPosY() + mBarHeight);
                mDivider.draw(canvas);
            }
        }
    }

    private void drawBarFg(Canvas canvas) {
        // sx is the bar's left edge, while x is the padding origin that the handle position is
        // added to.
        int sx = X_OUTPROG;
        int x = getBarPosX();
        int y = getBarPosY() + H_PROG_MARGIN;
        int dx_max = mBarWidth - (W_PROG_MARGIN * 2);
        int dy = mBarHeight - (H_PROG_MARGIN * 2);

        // Clamps the stored handle position to the travel range, overwriting the field, so a
        // finger past either end draws the handle at the limit.
        if (mSlidePosX < 0) {
            mSlidePosX = 0;
        }
        if (mSlidePosX > mSlideWidth) {
            mSlidePosX = mSlideWidth;
        }

        // ----------------------------------------------------------
        // Draw Fg
        // ----------------------------------------------------------
        canvas.save();
        // The foreground keeps fixed full bounds, and the clip reveals it only up to the handle,
        // so the fill grows without the image being stretched.
        canvas.clipRect(W_PROG_MARGIN+sx, y, mSlidePosX+x, y+dy);
        if (isEnabled()) {
            mFg.setBounds(W_PROG_MARGIN+sx, y, x+dx_max, y+dy);
            mFg.draw(canvas);
        } else {
            mFg_d.setBounds(W_PROG_MARGIN+sx, y, x+dx_max, y+dy);
            mFg_d.draw(canvas);
        }
        canvas.restore();

        // ----------------------------------------------------------
        // Draw Handler
        // ----------------------------------------------------------
        int handleX = mSlidePosX + x - (W_IMG_HANDLE / 2);
        // The handle is centred on the slide position. For example, mSlidePosX 120, padding 65 and
        // a 40 px handle give handleX 165. Vertically, H_PROG_MARGIN cancels out, so the handle
        // centres on the bar.
        int handleY = y - H_PROG_MARGIN + (mBarHeight / 2) - (H_IMG_HANDLE / 2);
        if (isEnabled()) {
            mHandle.setBounds(handleX, handleY, W_IMG_HANDLE + handleX, H_IMG_HANDLE + handleY);
            mHandle.draw(canvas);
        } else {
            mHandle_d.setBounds(handleX, handleY, W_IMG_HANDLE + handleX, H_IMG_HANDLE + handleY);
            mHandle_d.draw(canvas);
        }
    }

    private void drawPopup(Canvas canvas) {
        // The popup appears only while dragging and only when the popup flag is on.
        if ( (mIsDragging == false) || (mIsPopupBox == false) ) {
            return;
        }

        // The box is centred over the handle, and the padding set in init keeps it inside the view
        // at both ends.
        int popupX = getBarPosX() + mSlidePosX - (W_IMG_POPUP_BOX / 2);
        int popupY = Y_POPUP_BOX;
        mPopupBox.setBounds(popupX, popupY, popupX + W_IMG_POPUP_BOX, popupY + H_IMG_POPUP_BOX);
        mPopupBox.draw(canvas);

        int textX = popupX + (W_IMG_POPUP_BOX / 2);
        String level = Integer.toString(getProgress());

        int iTextLen = level.length();
        int textY = 0;

        // Values with three or more digits shrink the text. With S_POPUP_BOX 40 (240 dpi), 3
        // digits give 40 - 18 = 22 and 4 digits give 40 - 15*2 = 10; the baseline is then shifted
        // so the smaller text stays centred where the full-size text would be.
        if (iTextLen >= 3) {
            int iTextSize = S_POPUP_BOX - (18 - ((iTextLen - 3) * 3)) * (iTextLen - 2);

            if (DEBUG) Log.d(TAG, "iTextSize = [" + iTextSize + "]");

            mPopupBoxPaint.setTextSize(iTextSize);
            // The baseline moves down by half the full size plus half the reduced size, keeping
            // the smaller text vertically centred.
            textY = Y_POPUP_BOX_TEXT + popupY + (S_POPUP_BOX / 2) + (iTextSize / 2);
        }
        else {
            mPopupBoxPaint.setTextSize(S_POPUP_BOX);
            textY = Y_POPUP_BOX_TEXT + popupY + S_POPUP_BOX;
        }
        canvas.drawText(level, textX, textY, mPopupBoxPaint);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing window focus mid-drag ends the drag, snapping the handle to its step and clearing
        // the pressed state and the popup.
        if (!hasFocus) {
            mSlidePosX=Value2Position(getProgress());
            invalidate();

            mIsDragging = false;
            super.setPressed(false);
        }
    }

    /**
     * Needs the final view size, so it runs from onLayout once bounds are known.
     */
    private void initLayout() {
        int iMax = getMax();
        mWidth = this.getWidth();
        mHeight = this.getHeight();

        if (DEBUG) Log.d(TAG, "mWidth = [" + mWidth + "]");
        if (DEBUG) Log.d(TAG, "mHeight = [" + mHeight + "]");

        // The bar is inset by X_OUTPROG on each side, while handle travel is inset by the padding,
        // so the two widths can differ.
        mBarWidth = mWidth - (X_OUTPROG * 2);
        mSlideWidth = mWidth - getPaddingLeft() - getPaddingRight();
        mBarHeight = H_IMG_OUTPROG;

        if (DEBUG) Log.d(TAG, "mSlideWidth = [" + mSlideWidth + "]");
        if (DEBUG) Log.d(TAG, "mBarHeight = [" + mBarHeight + "]");
        if (DEBUG) Log.d(TAG, "iMax = [" + iMax + "]");

        // Float division, for example width 720 with 65 px padding each side gives 590, and with
        // max 10 the interval is 59.0. The max must be above 0 for the interval to be finite.
        mDividerInterval = (float) mSlideWidth / iMax;

        if (DEBUG) Log.d(TAG, "mDividerInterval = [" + mDividerInterval + "]");

        // Places the handle from the current progress, which also covers a value set before the
        // first layout.
        mSlidePosX = Value2Position(getProgress());

        updateTouchArea();
    }

    private void resetLayout() {

        float density = mContext.getResources().getDisplayMetrics().density;
        // The density-scaled values below are base value * densityDpi / 240, truncated. At 480 dpi
        // H_SLIDE_MAX is 344; at 160 dpi it is 172 * 2/3 = 114.67, giving 114.
        int densityDpi = mContext.getResources().getDisplayMetrics().densityDpi;

        // ----------------------------------------------------------
        H_SLIDE_MAX = (int) (densityDpi / (float) default_dpi * 172);
        // MID and MIN follow the same scaling as MAX, and getBarPosY uses their difference.
        H_SLIDE_MID = (int) (densityDpi / (float) default_dpi * 167);
        H_SLIDE_MIN = (int) (densityDpi / (float) default_dpi * 86);

        // ----------------------------------------------------------
        X_TITLE = RR.getDimension(R.dimen.slide_x_title);
        // The title's top-left position, which drawTitle uses for the title and drawLevel mirrors
        // from the right edge.
        Y_TITLE = RR.getDimension(R.dimen.slide_y_title);
        W_LV_MARGIN = (int) (densityDpi / (float) default_dpi * 0);

        // ----------------------------------------------------------
        X_OUTPROG = RR.getDimension(R.dimen.slide_x_outprog);
        // Bar origin and width bounds come from dimension resources rather than the dpi formula.
        Y_OUTPROG = RR.getDimension(R.dimen.slide_y_outprog);
        W_OUTPROG_MAX = RR.getDimension(R.dimen.slide_w_outprog_max);
        W_OUTPROG_MIN = RR.getDimension(R.dimen.slide_w_outprog_min);
        W_PROG_MARGIN = (int) (densityDpi / (float) default_dpi * 0);
        H_PROG_MARGIN = (int) (densityDpi / (float) default_dpi * 0);
        X_INPROG = X_OUTPROG + W_PROG_MARGIN;
        Y_INPROG = Y_OUTPROG + H_PROG_MARGIN;

        // ----------------------------------------------------------
        X_POPUP_BOX = (int) (densityDpi / (float) default_dpi * 15);
        // Popup box top is 0, so the popup sits at the top of the view.
        Y_POPUP_BOX = (int) (densityDpi / (float) default_dpi * 00);
        Y_POPUP_BOX_TEXT = RR.getDimension(R.dimen.slide_y_popup_box_text1);

        // ----------------------------------------------------------
        W_DIVIDER = (int) (densityDpi / (float) default_dpi * 2);

        // ----------------------------------------------------------
        S_TITLE = RR.getDimension(R.dimen.slide_title);
        // Level text sizes are applied by initPaint only when it creates the paints.
        S_LV_TEXT = RR.getDimension(R.dimen.slide_lv_text1);
        S_LV_NUM = RR.getDimension(R.dimen.slide_lv_num1);
        S_POPUP_BOX = (int) (densityDpi / (float) default_dpi * 40);

        // ----------------------------------------------------------
        H_IMG_OUTPROG = RR.getDimension(R.dimen.slide_h_img_outprog1);
        // Image sizes set the handle and popup bounds. The popup width also feeds the padding set
        // in init, so it must be ready before init runs.
        W_IMG_HANDLE = RR.getDimension(R.dimen.slide_w_img_handle1);
        H_IMG_HANDLE = RR.getDimension(R.dimen.slide_h_img_handle1);
        W_IMG_POPUP_BOX = RR.getDimension(R.dimen.slide_w_img_popup_box1);
        H_IMG_POPUP_BOX = RR.getDimension(R.dimen.slide_h_img_popup_box1);
    }
}
