/*
 * Implements a SeekBar that paints its own track, filled part, handle, optional title, level
 * readout, dB bound labels, step dividers and a popup value box, and handles D-pad keys and
 * touches itself. resetLayout fills static layout values from display density and dimension
 * resources, and init uses them for padding, paints and drawables. When bounds change, onLayout
 * runs initLayout, which sets the bar size and mDividerInterval, the pixels per step.
 * Value2Position and Position2Value use mDividerInterval to convert between progress and the
 * handle offset mSlidePosX. Key and touch handlers update progress, mSlidePosX and the handle
 * drawable, then notify up to three listener types; onDraw paints everything from that state. In
 * positive/negative mode the public progress is the base SeekBar value plus mNegativeValue.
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
 * onDraw never calls super.onDraw, so only the layers painted by this class appear. Likewise
 * onMeasure sets its size directly without the base measurement.
 */
public class SkySlideBlue extends SeekBar {
    private static final String TAG = "SkySlideBlue";
    /**
     * DEBUG is a compile-time true, so every guarded Log.d call in this class runs.
     */
    private static final boolean DEBUG = true;

    private Context mContext;
    private OnSkySlideListener mOnSkySlideListener = null;
    private OnSkySlideKeyListener mOnSlideKeyListener = null;
    private OnSkySlideTouchListener mOnSlideTouchListener = null;
    
    // 해상도 관련    
    private static final int default_dpi = 240;    
    /**
     * These three heights are public and static, so each instance's resetLayout rewrites them for
     * all instances. getSlideMinHeight picks one of them per display mode for measureHeight.
     */
    public static int H_SLIDE_MAX;    /** Height of Slide Max Mode */
    public static int H_SLIDE_MID;    /** Height of Slide Medium Mode */
    public static int H_SLIDE_MIN;    /** Height of Slide MINIMUM MODE */ 
    private static int X_TITLE;        /** TITLE Text X position */
    private static int Y_TITLE;        /** TITLE Text Y position */ 
    private static int W_LV_MARGIN;    /** Margin of the number and Lv. String */ 
    private static int X_OUTPROG;    /** X Position of OUT: Progressbar */
    private static int Y_OUTPROG;    /** Y Position of OUT: Progressbar */
    private static int W_OUTPROG_MAX; /** Maximum width of OUT: Progressbar */
    private static int W_OUTPROG_MIN; /** Minimum width of OUT: Progressbar */
    private static int W_PROG_MARGIN;    /** Margin width between OUT: and IN: Progressbar */
    private static int H_PROG_MARGIN;    /** Margin height between OUT: and IN: Progressbar */
    /**
     * At class load X_OUTPROG and W_PROG_MARGIN are still 0, so this starts at 0. The same holds
     * for Y_INPROG. resetLayout recomputes both.
     */
    private static int X_INPROG = X_OUTPROG + W_PROG_MARGIN;                    /** X Position of IN:  Progressbar */
    private static int Y_INPROG = Y_OUTPROG + H_PROG_MARGIN;                    /** Y Position of IN:  Progressbar */
    private static int X_POPUP_BOX;                /** X Position of popup box */
    private static int Y_POPUP_BOX;                /** Y Position of popup box */
    private static int Y_POPUP_BOX_TEXT; /** Y Position of popup box Text */
    /**
     * Raw dimension value; resetLayout scales it by the dpi ratio into S_POPUP_BOX, which is what
     * the popup paint uses.
     */
    private static int POPUP_BOX_TEXT_SIZE;
    private static int W_DIVIDER;    
    private static int S_TITLE;    /** Size of TITLE Text */
    private static int S_LV_TEXT;    /** Size of LV Text */
    private static int S_LV_NUM;        /** Size of LV number */
    private static int S_POPUP_BOX;    /** Size of popup box Text */ 

    private static int H_IMG_OUTPROG;   /** OUTPROG 이미지의 높이 */
    private static int W_IMG_HANDLE;     /** slide_handle 이미지의 길이 */
    private static int H_IMG_HANDLE;    /** slide_handle 이미지의 높이 */
    private static int W_IMG_POPUP_BOX;   /** POPUP 이미지의 길이 */
    private static int H_IMG_POPUP_BOX;   /** POPUP 이미지의 높이 */
    
    // 색상 및 상태 변수
	private int C_TITLE = Color.rgb(0, 0, 0);                  
	private int C_TITLE_D = Color.rgb(124, 124, 124);
	private int C_LV_TEXT = Color.rgb(120, 160, 160);
	private int C_LV_TEXT_D = Color.rgb(120, 160, 160);
	private int C_LV_NUM = Color.rgb(120, 160, 160);
	private int C_LV_NUM_D = Color.rgb(120, 160, 160);
	/**
	 * Popup text color, applied once when initPaint creates the popup paint.
	 */
	private static final int C_POPUP_BOX = Color.rgb(255, 255, 255);
	
    /**
     * Selects the readout format used by drawLevel, drawLevelBound and drawPopup: "Lv." plus the
     * value, or the value plus "db". Set through setLvStrType.
     */
    public static final int LEVEL_TYPE_LV = 0;
    public static final int LEVEL_TYPE_DB = 1;
	/**
	 * Last public progress value reported. Touch handlers compare against it so listeners fire
	 * only when the value actually changes; setProgress also stores into it.
	 */
	private int mPrevValue = 0; // Check Progress Changed
	
	private int mWidth = 0; // Layout Width
    private int mHeight = 0; // Layout Height
    private int mSlideWidth = 0; // Drawing Slide Width
    /**
     * Handle centre in pixels, measured from the left padding; drawBarFg clamps it to
     * 0..mSlideWidth before drawing.
     */
    private int mSlidePosX; // Slide X Position
    private int mBarWidth = 0;
    private int mBarHeight = 0;
    /**
     * Pixels per progress step, set by initLayout. The value -1 marks that layout has not run yet,
     * and setProgress tests for it.
     */
    private float mDividerInterval = -1; // Divider Interval
    private int mLvStrType = LEVEL_TYPE_LV;
    
    private boolean mIsPopupBox = false;    
    private boolean mIsDivider = false; 
    private boolean mIsTitle = false;
    private boolean mIsLevel = false;
    private boolean mIsDragging = false;
    private boolean mIsUsingTouchFB = false;
    private boolean mIsTouchFBPlaying = true;
    private boolean mIsRevitalized = true;
    private boolean mIsOnlyHandleTouch = false;
    private boolean mIsPositiveNegativeMode = false;
    private boolean mIsLevelBounds = false;

    /**
     * Set by setMaxWithPositiveNegative. mNegativeValue is the offset between public and base
     * progress; both values feed the dB bound labels.
     */
    private int mPositivieValue;
    private int mNegativeValue;

    private CharSequence mTitleText;
    private Paint mTitlePaint;
    private Paint mLevelStrPaint;
    private Paint mLevelNumPaint;
    private Paint mPopupBoxPaint;
    private Paint mLevelBoundsStrPaintLeft;
    private Paint mLevelBoundsStrPaintRight;    
    private Timer mTouchFBTimer;
    /**
     * Bar area that accepts ACTION_DOWN; stays null until updateTouchArea first runs.
     */
    private Rect mSlideRect;

    /**
     * The _d drawables are used while disabled. mHandle is swapped among several images as focus,
     * touch and value change.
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
     * mContext must be set before resetLayout, which reads resources through it. resetLayout must
     * run before init, whose padding uses X_POPUP_BOX and W_IMG_POPUP_BOX.
     */
    public SkySlideBlue(Context context, int max) {
        super(context);
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "SkySlide(Context context, int max)");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ context = [" + context + "]");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ max = [" + max + "]");
        mContext = context;
        resetLayout();
        setMax(max);

        init();
    }

    /**
     * Same order as the other constructors. For example, negativeValue -5 and positiveValue 5 give
     * a base max of 10 with public values -5..5.
     */
    public SkySlideBlue(Context context, int negativeValue, int positiveValue) {
        super(context);

        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "SkySlide(Context context, int negativeValue, int positiveValue)");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ context = [" + context + "]");

        mContext = context;
        resetLayout();
        setMaxWithPositiveNegative(negativeValue, positiveValue);

        init();
    }

    /**
     * Used for XML inflation. When a title attribute is present, level and popup default to true;
     * with no title they default to false. Divider always defaults to false.
     */
    public SkySlideBlue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "SkySlide(Context context, AttributeSet attrs, int defStyle)");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ context = [" + context + "]");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ attrs = [" + attrs + "]");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ defStyle = [" + defStyle + "]");
        
        mContext = context; 
        resetLayout();           

        if (attrs != null) {
            // Attributes are read by index as the code uses them: 3 is the title, 1 is level, 2 is
            // popup and 0 is divider.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkyDialogStyle);

            // setLv and setTitle
            boolean defLev = false;
            // setTitle, setLevel and setPopupBox each call updateTouchArea here, before layout,
            // while mBarWidth and mBarHeight are 0. initLayout rebuilds the touch rect later.
            CharSequence title = a.getText(3);
            if (title != null) {
                setTitle(title);
                defLev = true;
            }
            setLevel(a.getBoolean(1, defLev));
            setPopupBox(a.getBoolean(2, defLev));
            setDivider(a.getBoolean(0, false));
            a.recycle();
        }
        init();
    }

    /**
     * After delegating, this sets mContext and reruns resetLayout, which recomputes the same
     * static values; init is not run a second time.
     */
    public SkySlideBlue(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "SkySlide(Context context, AttributeSet attrs)");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ context = [" + context + "]");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ attrs = [" + attrs + "]");
        
        mContext = context; 
        resetLayout();           
    }

    /**
     * Passing null attrs skips the attribute block, so title, level, popup and divider all stay
     * off.
     */
    public SkySlideBlue(Context context) {
        this(context, null);
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "SkySlide(Context context)");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ context = [" + context + "]");
        
        mContext = context; 
        resetLayout();
    }

    /**
     * Sets a range from negativeValue to positiveValue: -12 and 12 give a base-class max of 24, and
     * a public value v is stored as v - negativeValue. The bounds are kept for the dB bound labels.
     */
    public void setMaxWithPositiveNegative(int negativeValue, int positiveValue) {
        // The base SeekBar range is 0..max. For example, -5 and 5 give max 10, and public value 0
        // is stored as base 5.
        int max = 0 - negativeValue + positiveValue; 
        setMax(max);
        this.mNegativeValue = negativeValue;
        this.mPositivieValue = positiveValue;
        setPositiveNegativeMode(true);
    }

    /**
     * Equal left and right padding of X_POPUP_BOX plus half the popup width lets the popup box,
     * centred on the handle, stay inside the view at both ends. At 240 dpi that is 15 +
     * W_IMG_POPUP_BOX / 2.
     */
    private void init() {
        setPadding(X_POPUP_BOX + W_IMG_POPUP_BOX / 2, 0, X_POPUP_BOX + W_IMG_POPUP_BOX / 2, 0);
        setFocusable(true);
        initPaint();
        createImage();
    }
    
    /**
     * The handle image is picked from the public progress: equal to 0 gives the min image, equal
     * to getMax gives the max image, and anything else the normal one.
     */
    public void onRtlPropertiesChanged(int layoutDirection) {
        int iCurrValue = getProgress();
         if(iCurrValue == 0) { 
             mHandle = RR.getDrawable(R.drawable.seek_thumb_min_normal);
         } else if (iCurrValue == getMax()) {
             mHandle = RR.getDrawable(R.drawable.seek_thumb_max_normal);
         } else { 
             mHandle = RR.getDrawable(R.drawable.seek_thumb_normal_blue); 
         } 
        
        super.onRtlPropertiesChanged(layoutDirection);
    }    

    /**
     * Each paint is created only if it is null, so running this again keeps existing paints. Text
     * sizes are taken from the static values at creation time.
     */
    private void initPaint() {
        if (mTitlePaint == null) {
            mTitlePaint = new Paint();
            mTitlePaint.setColor(C_TITLE);
            mTitlePaint.setTextAlign(Paint.Align.LEFT);
            mTitlePaint.setAntiAlias(true);
            mTitlePaint.setTextSize(S_TITLE);
        }
        if (mLevelStrPaint == null) {
            mLevelStrPaint = new Paint();
            mLevelStrPaint.setColor(C_LV_TEXT);
            mLevelStrPaint.setColor(C_LV_TEXT_D);
            mLevelStrPaint.setTextAlign(Paint.Align.RIGHT);
            mLevelStrPaint.setAntiAlias(true);
            mLevelStrPaint.setTextSize(S_LV_TEXT);
        }
        if (mLevelNumPaint == null) {
            mLevelNumPaint = new Paint();
            mLevelNumPaint.setColor(C_LV_NUM);
            mLevelNumPaint.setColor(C_LV_NUM_D);
            mLevelNumPaint.setTextAlign(Paint.Align.RIGHT);
            mLevelNumPaint.setAntiAlias(true);
            mLevelNumPaint.setTextSize(S_LV_NUM);
        }
        if (mPopupBoxPaint == null) {
            mPopupBoxPaint = new Paint();
            mPopupBoxPaint.setTextAlign(Paint.Align.CENTER);
            mPopupBoxPaint.setAntiAlias(true);
            mPopupBoxPaint.setColor(C_POPUP_BOX);
            mPopupBoxPaint.setTextSize(S_POPUP_BOX);
            mPopupBoxPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (mLevelBoundsStrPaintLeft == null) {
            mLevelBoundsStrPaintLeft = new Paint();
            mLevelBoundsStrPaintLeft.setColor(C_LV_TEXT);
            mLevelBoundsStrPaintLeft.setTextAlign(Paint.Align.LEFT);
            mLevelBoundsStrPaintLeft.setAntiAlias(true);
            mLevelBoundsStrPaintLeft.setTextSize(S_LV_TEXT);
        }
        if (mLevelBoundsStrPaintRight == null) {
            mLevelBoundsStrPaintRight = new Paint();
            mLevelBoundsStrPaintRight.setColor(C_LV_TEXT);
            mLevelBoundsStrPaintRight.setTextAlign(Paint.Align.RIGHT);
            mLevelBoundsStrPaintRight.setAntiAlias(true);
            mLevelBoundsStrPaintRight.setTextSize(S_LV_TEXT);
        }
    }

    /**
     * Loads only the slots that are null, so drawables already set, such as a state-specific
     * mHandle, are kept.
     */
    private void createImage() {
        if (mBg == null)
            mBg = RR.getDrawable(R.drawable.seek_progress_bg_default_blue);
        if (mFg == null)
            mFg = RR.getDrawable(R.drawable.seek_progress_bg_selected_blue);
        if (mHandle == null)
            mHandle = RR.getDrawable(R.drawable.seek_thumb_normal_blue);
        if (mBg_d == null)
            mBg_d = RR.getDrawable(R.drawable.seek_progress_bg_default_disable_blue);
        if (mFg_d == null)
            mFg_d = RR.getDrawable(R.drawable.seek_progress_bg_selected_disable_blue);
        if (mHandle_d == null)
            mHandle_d = RR.getDrawable(R.drawable.seek_thumb_disable_dark);
        if (mDivider == null) {
            mDivider = RR.getDrawable(R.drawable.slide_divider);
        }
        if (mPopupBox == null) {
            mPopupBox = RR.getDrawable(R.drawable.seek_thumb_level_bg_blue);
        }
    }

    /**
     * The rect spans the bar horizontally from X_OUTPROG for mBarWidth and vertically for the bar
     * image height only. A touch above or below the bar misses it, and the rect is empty while
     * mBarWidth is 0.
     */
    private void updateTouchArea() {
        if (mSlideRect == null)
            mSlideRect = new Rect();
        mSlideRect.set(
            X_OUTPROG,
            getBarPosY(),
            X_OUTPROG + mBarWidth,
            getBarPosY() + (mBarHeight));
    }

    /**
     * The popup box takes priority over title and level. At 240 dpi the results are 172, 167 and
     * 86 px; at 480 dpi they are 344, 334 and 172.
     */
    private int getSlideMinHeight() {
        if (mIsPopupBox) {
            return H_SLIDE_MAX;
        } else if (!mIsPopupBox && (mIsTitle || mIsLevel)) {
            return H_SLIDE_MID;
        } else {
            return H_SLIDE_MIN;
        }
    }

    /**
     * Gives the bar top for each height mode, checked in the same order as getSlideMinHeight. Without
     * a popup but with a title or level, the bar moves up by H_SLIDE_MAX - H_SLIDE_MID (5 px at
     * 240 dpi). With neither, the bar is centred in H_SLIDE_MIN, which uses mBarHeight and so
     * reads 0 until initLayout has run.
     */
    private int getBarPosY() {
        if (mIsPopupBox) {
            return Y_OUTPROG;
        } else if (!mIsPopupBox && (mIsTitle || mIsLevel)) {
            return Y_OUTPROG - (H_SLIDE_MAX - H_SLIDE_MID);
        }
        return ((H_SLIDE_MIN - (mBarHeight)) / 2);
    }

    /**
     * Left padding is the origin that mSlidePosX and divider positions are measured from.
     */
    private int getBarPosX() {
        return getPaddingLeft();
    }

    /**
     * The result is truncated to whole pixels; for example, an interval of 12.5 and a value of 3
     * give 37.
     */
    private int Value2Position(int iValue) {
        return (int) (mDividerInterval * iValue);
    }

    /**
     * Rounds to the nearest step, with ties going down. With an interval of 10, position 25 gives
     * quotient 2 and remainder 5, and 5 > 5 is false, so the result is 2; position 26 gives 3. The
     * value is clamped to 0..max and then shifted into public units for setProgress.
     */
    private int Position2Value(int iPosition) {
        int iMax = getMax();
        int iQuotient = (int) (iPosition / mDividerInterval);
        int iRemainder = (int) (iPosition % mDividerInterval);
        int iValue = (iRemainder > mDividerInterval / 2) ? iQuotient + 1 : iQuotient;
        iValue = (iValue < 0) ? 0 : iValue;
        iValue = (iValue > iMax) ? iMax : iValue;

        if (getPositiveNegativeMode()) {
            iValue += mNegativeValue;
        }
        return iValue;
    }

    private boolean shouldFeedback() {
        return !mIsTouchFBPlaying && mIsDragging;
    }

    private void doTouchFBDrag() {
        if (!shouldFeedback()) {
            return;
        }
    }

    private void startTimer(long duration) {
        mTouchFBTimer.schedule(new TimerTask() {
            public void run() {
                mIsTouchFBPlaying = false;
            }
        }, duration);
    }

    public void setOnSkySlideListener(OnSkySlideListener sl) {
        mOnSkySlideListener = sl;
    }

    public void setOnSkySlideKeyListener(OnSkySlideKeyListener sl) {
        mOnSlideKeyListener = sl;
    }

    public void setOnSkySlideTouchListener(OnSkySlideTouchListener sl) {
        mOnSlideTouchListener = sl;
    }

    /**
     * Takes a public value; in positive/negative mode it subtracts mNegativeValue to get the base
     * value. mPrevValue keeps the public value, while mSlidePosX is derived from the base value
     * that the SeekBar stored.
     */
    @Override
    public synchronized void setProgress(int progress) {
        if (getPositiveNegativeMode()) {
            super.setProgress(progress - mNegativeValue);
        } else {
            super.setProgress(progress);
        }

        mPrevValue = progress;
        
        // Position is only updated once the layout has been measured
        if (Float.compare(mDividerInterval, -1) != 0) {
            mSlidePosX = Value2Position(super.getProgress());
            invalidate();
        }
    }

    /**
     * Changes the value without touching mSlidePosX or mPrevValue. ACTION_MOVE uses it so the
     * handle keeps following the finger instead of snapping to a step.
     */
    public synchronized void setProgressWithNoDraw(int progress) {
        if (getPositiveNegativeMode()) {
            super.setProgress(progress - mNegativeValue);
        } else {
            super.setProgress(progress);
        }
    }

    /**
     * Converts the base value back to public units; for example, with range -12..12 a base value
     * of 5 returns -7.
     */
    @Override
    public synchronized int getProgress() {
        if (getPositiveNegativeMode()) {
            int tempProgress = super.getProgress();
            tempProgress += mNegativeValue;
            return tempProgress;
        }
        return super.getProgress();
    }

    public void setOnlyHandleTouch(boolean fIsUse) {
        mIsOnlyHandleTouch = fIsUse;
    }

    public boolean getOnlyHandleTouch() {
        return mIsOnlyHandleTouch;
    }

    /**
     * Setting a title also turns on mIsTitle, which moves the bar up and can change the measured
     * height, so the touch rect is recomputed.
     */
    public void setTitle(CharSequence title) {
        mTitleText = title;
        mIsTitle = true;
        updateTouchArea();
    }

    /**
     * Popup mode changes the bar position returned by getBarPosY, so the touch rect follows.
     */
    public void setPopupBox(boolean popup) {
        mIsPopupBox = popup;
        updateTouchArea();
    }

    /**
     * Dividers don't change bar geometry, so no touch rect update is needed.
     */
    public void setDivider(boolean divider) {
        mIsDivider = divider;
    }

    /**
     * Level mode affects bar placement the same way a title does.
     */
    public void setLevel(boolean level) {
        mIsLevel = level;
        updateTouchArea();
    }

    public Paint getTitlePaint() {
        return mTitlePaint;
    }

    /**
     * None of the color setters invalidate the view; the new color appears at the next redraw.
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
     * Turns enabled state and both kinds of focusability on or off together. isEnabled then
     * selects the _d drawables and colors when drawing. Touch handlers reject events only when the
     * view is both disabled and unfocusable.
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

    /**
     * Only sets the flag. The offset comes from mNegativeValue, which defaults to 0 unless
     * setMaxWithPositiveNegative ran.
     */
    public void setPositiveNegativeMode(boolean isPositiveNegativeMode) {
        mIsPositiveNegativeMode = isPositiveNegativeMode;
    }

    public boolean getPositiveNegativeMode() {
        return mIsPositiveNegativeMode;
    }
    
    /**
     * Bound labels are drawn only when this is on and the string type is LEVEL_TYPE_DB.
     */
    public void setLevelBounds(boolean isLevelBounds) {
        mIsLevelBounds = isLevelBounds;
    }

    public boolean getLevelBounds() {
        return mIsLevelBounds;
    }
    
    public void setLvStrType(int lvStrType) {
        mLvStrType = lvStrType;
    }
    
    public int getLvStrType() {
        return mLvStrType;
    }

    /**
     * Returns the spec size whatever its mode is.
     */
    public int measureWidth(int spec) {
        return MeasureSpec.getSize(spec);
    }

    /**
     * The spec size, or the height the current mode needs for a wrap-content (AT_MOST) spec;
     * never smaller than that height.
     */
    public int measureHeight(int spec) {
        int height = MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST ? 0 : MeasureSpec.getSize(spec);
        int min = getSlideMinHeight();
        if (height >= min) {
            min = height;
        }
        return min;
    }

    /**
     * Drops the listeners, paints, drawables and touch rect held by this view. mDividerInterval
     * becomes 0 rather than -1, so setProgress no longer treats layout as pending.
     */
    public void clearAll() {
        mOnSkySlideListener = null;
        mOnSlideKeyListener = null;
        mOnSlideTouchListener = null;
        mTitleText = null;
        mTitlePaint = null;
        mLevelStrPaint = null;
        mLevelNumPaint = null;
        mPopupBoxPaint = null;
        mDividerInterval = 0;
        mSlideRect = null;
        mBg = null;
        mFg = null;
        mHandle = null;
        mBg_d = null;
        mFg_d = null;
        mHandle_d = null;
        mDivider = null;
        mPopupBox = null;
    }

    /**
     * Focus gain shows a focus handle and reports start of key tracking. Focus loss shows a normal
     * handle, ends dragging and reports stop, so the key listener's start and stop calls pair with
     * focus changes.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {

        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> "
                    + "onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ gainFocus = [" + gainFocus + "]");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ direction = [" + direction + "]");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ previouslyFocusedRect = [" + previouslyFocusedRect
                    + "]");

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            if (DEBUG)
                Log.d(TAG, "++++++++++ FOCUS ON ++++++++++");
            mHandle = RR.getDrawable(R.drawable.seek_thumb_focus_blue);
            int iCurrValue = getProgress(); 
            if (DEBUG) {
                Log.d(TAG, "mOnSkySlideListener: " + iCurrValue);
            }
            if(iCurrValue == 0) { 
                mHandle = RR.getDrawable(R.drawable.seek_thumb_min_focus);
            } else if (iCurrValue == getMax()) {
                mHandle = RR.getDrawable(R.drawable.seek_thumb_max_focus);
            } else { 
                mHandle = RR.getDrawable(R.drawable.seek_thumb_focus_blue); 
            } 
            if (DEBUG) Log.d(TAG, "mIsDragging:" + mIsDragging + ", mIsPopupBox:" + mIsPopupBox);
            if (mOnSlideKeyListener != null) {
                mOnSlideKeyListener.onStartTrackingKey(this);
            }

        } else {
            if (DEBUG)
                Log.d(TAG, "++++++++++ FOCUS OFF ++++++++++");
            mHandle = RR.getDrawable(R.drawable.seek_thumb_normal_blue);
            int iCurrValue = getProgress();
            if (DEBUG) {
                Log.d(TAG, "mOnSkySlideListener: " + iCurrValue);
            }
            if(iCurrValue == 0) { 
                mHandle = RR.getDrawable(R.drawable.seek_thumb_min_normal);
            } else if (iCurrValue == getMax()) {
                mHandle = RR.getDrawable(R.drawable.seek_thumb_max_normal);
            } else { 
                mHandle = RR.getDrawable(R.drawable.seek_thumb_normal_blue); 
            } 
            mIsDragging = false;
            if (mOnSlideKeyListener != null) {
                mOnSlideKeyListener.onStopTrackingKey(this);
            }
        }
    }

    /**
     * Only left and right are consumed; each moves the value by one step. Up, down, center and
     * other keys fall through to the base SeekBar.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int iCurrValue;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (DEBUG)
                    Log.d(TAG, "@@@@@@@@@@ UP @@@@@@@@@@");
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (DEBUG)
                    Log.d(TAG, "@@@@@@@@@@ DOWN @@@@@@@@@@");
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (DEBUG)
                    Log.d(TAG, "@@@@@@@@@@ LEFT @@@@@@@@@@");
                // The handle image is chosen from the value one step lower before the bound check,
                // so it changes even when the value is already at the bottom.
                iCurrValue = getProgress() - 1;
                if(iCurrValue == 0) { 
                    mHandle = RR.getDrawable(R.drawable.seek_thumb_min_focus);
                } else if (iCurrValue == getMax()) {
                    mHandle = RR.getDrawable(R.drawable.seek_thumb_max_focus);
                } else { 
                    mHandle = RR.getDrawable(R.drawable.seek_thumb_focus_blue); 
                }
                
                // The bound check uses the base value, so in positive/negative mode the lowest
                // reachable public value is mNegativeValue. For example, with range -12..12 and
                // base value 0, nothing changes.
                if (super.getProgress() > 0) {
                    mIsDragging = true;
                    // getProgress and setProgress both work in public units, so this subtracts
                    // exactly one step in either mode. The listeners then receive the new public
                    // value.
                    setProgress(getProgress() - 1);
                    setPressed(true);
                    mSlidePosX = Value2Position(super.getProgress());
                    invalidate();

                    if (mOnSlideKeyListener != null) {
                        mOnSlideKeyListener.onProgressChangedKey(
                            this,
                            getProgress(),
                            true);
                    }
                    if (mOnSkySlideListener != null) {
                        mOnSkySlideListener.onProgressChanged(
                            this,
                            getProgress(),
                            true);
                    }
                }

                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (DEBUG)
                    Log.d(TAG, "@@@@@@@@@@ RIGHT @@@@@@@@@@");
                iCurrValue = getProgress() + 1;
                if(iCurrValue == 0) { 
                    mHandle = RR.getDrawable(R.drawable.seek_thumb_min_focus);
                } else if (iCurrValue == getMax()) {
                    mHandle = RR.getDrawable(R.drawable.seek_thumb_max_focus);
                } else { 
                    mHandle = RR.getDrawable(R.drawable.seek_thumb_focus_blue); 
                }
                
                // Upper bound check against the base max, mirroring the left case.
                if (super.getProgress() < getMax()) {
                    mIsDragging = true;
                    setProgress(getProgress() + 1);
                    setPressed(true);
                    mSlidePosX = Value2Position(super.getProgress());
                    invalidate();

                    if (mOnSlideKeyListener != null) {
                        mOnSlideKeyListener.onProgressChangedKey(
                            this,
                            getProgress(),
                            true);
                    }
                    if (mOnSkySlideListener != null) {
                        mOnSkySlideListener.onProgressChanged(
                            this,
                            getProgress(),
                            true);
                    }
                }

                return true;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                if (DEBUG)
                    Log.d(TAG, "@@@@@@@@@@ CENTER @@@@@@@@@@");
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch coordinates are relative to this view, the same space as mSlideRect and the
        // padding.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (DEBUG)
                    Log.d(TAG, "========== ACTION_DOWN ==========");

                if (!isEnabled() && !isFocusable())
                    return false;
                
                // Returning false on the down event declines the whole gesture, so a touch that
                // starts outside the bar produces no move or up events here.
                if (!mSlideRect.contains(x, y))
                    return false;

                // The handle jumps to the finger at once; setProgress further down snaps it to the
                // nearest step when the value changes.
                mSlidePosX = x - getPaddingLeft();
                invalidate();

                mIsDragging = true;
                super.setPressed(true);

                if (mOnSkySlideListener != null) {
                    mOnSkySlideListener.onStartTrackingTouch(this);
                }
                if (mOnSlideTouchListener != null) {
                    mOnSlideTouchListener.onStartTrackingTouch(this);
                }

                int iDownValue = Position2Value(mSlidePosX);

                if (DEBUG) Log.d(TAG, "mPrevValue = [" + mPrevValue + "]");
                if (DEBUG) Log.d(TAG, "iDownValue = [" + iDownValue + "]");

                // Start tracking has already been reported. If the touched step equals the current
                // value, the handle stays at the finger position until ACTION_UP snaps it back.
                if (mPrevValue == iDownValue) {
                    return true;
                }
                mPrevValue = iDownValue;

                setProgress(Position2Value(mSlidePosX));

                if (mOnSkySlideListener != null) {
                    // The selected handle image is set only when a listener is registered; with no
                    // listeners the handle image doesn't change on touch.
                    mHandle = RR.getDrawable(R.drawable.seek_thumb_selected_blue);
                    mOnSkySlideListener.onProgressChanged(
                        this,
                        getProgress(),
                        true);
                }
				
                if (mOnSlideTouchListener != null) {
                    mHandle = RR.getDrawable(R.drawable.seek_thumb_selected_blue); 
                    mOnSlideTouchListener.onProgressChangedTouch(
                        this,
                        getProgress(),
                        true);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (DEBUG)
                    Log.d(TAG, "========== ACTION_UP ==========");
                if (!isEnabled() && !isFocusable())
                    return false;

                // Each listener block picks a resting handle image from the value at release time
                // and reports stop tracking. The image is updated only when a listener is
                // registered.
                if (mOnSkySlideListener != null) {
                    mHandle = RR.getDrawable(R.drawable.seek_thumb_normal_blue);
                   
                    int iCurrValue = getProgress();
                    if (DEBUG) {
                        Log.d(TAG, "mOnSkySlideListener: " + iCurrValue);
                    }
                    if(iCurrValue == 0) { 
                        mHandle = RR.getDrawable(R.drawable.seek_thumb_min_normal);
                    } else if (iCurrValue == getMax()) {
                        mHandle = RR.getDrawable(R.drawable.seek_thumb_max_normal);
                    } else { 
                        mHandle = RR.getDrawable(R.drawable.seek_thumb_normal_blue); 
                    }
                    
                    mOnSkySlideListener.onStopTrackingTouch(this);
                }
                if (mOnSlideTouchListener != null) {
                    mHandle = RR.getDrawable(R.drawable.seek_thumb_normal_blue);
                    
                    int iCurrValue = getProgress();
                    if (DEBUG) {
                        Log.d(TAG, "mOnSkySlideListener: " + iCurrValue);
                    }
                    if(iCurrValue == 0) { 
                        mHandle = RR.getDrawable(R.drawable.seek_thumb_min_normal);
                    } else if (iCurrValue == getMax()) {
                        mHandle = RR.getDrawable(R.drawable.seek_thumb_max_normal);
                    } else { 
                        mHandle = RR.getDrawable(R.drawable.seek_thumb_normal_blue); 
                    }
                    mOnSlideTouchListener.onStopTrackingTouch(this);
                }
                // Snaps the handle from the finger position to the exact step position of the
                // final value. Clearing mIsDragging next hides the popup.
                mSlidePosX = Value2Position(super.getProgress());
                invalidate();

                mIsDragging = false;
                super.setPressed(false);

                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (DEBUG)
                    Log.d(TAG, "========== ACTION_MOVE ==========");
                
                if (DEBUG) Log.d(TAG, "========== ACTION_MOVE isFocused ==========");
                if (!isEnabled() && !isFocusable()) {
                    if (DEBUG) Log.d(TAG, "========== ACTION_MOVE not is Enabled ==========");
                    return false;
                }
                // Move events skip the touch rect check, so a drag continues outside the bar;
                // drawBarFg clamps the handle to the bar ends.
                mSlidePosX = x - getPaddingLeft();
                
                if (DEBUG) Log.d(TAG, "========== ACTION_MOVE mSlidePosX=" + mSlidePosX + " ==========");
                invalidate();
                setProgressWithNoDraw(Position2Value(mSlidePosX));
                
                // Stops a scrolling parent from taking over the gesture while the handle is being
                // dragged.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                int iNowProgressValue = getProgress();
                if (DEBUG) Log.d(TAG, "mPrevValue = [" + mPrevValue + "]");
                if (DEBUG) Log.d(TAG, "iNowProgressValue = [" + iNowProgressValue + "]");

                // Listeners fire only when the rounded value changes, not for every pixel moved.
                if (mPrevValue == iNowProgressValue) {
                    return true;
                }
                mPrevValue = iNowProgressValue;

                if (mOnSkySlideListener != null) {
                    mHandle = RR.getDrawable(R.drawable.seek_thumb_pressed_blue);
                    mOnSkySlideListener.onProgressChanged(
                        this,
                        iNowProgressValue,
                        true);
                }
				
                if (mOnSlideTouchListener != null) {
                    mHandle = RR.getDrawable(R.drawable.seek_thumb_pressed_blue);
                    mOnSlideTouchListener.onProgressChangedTouch(
                        this,
                        iNowProgressValue,
                        true);
                }

                return true;
            }
            // Ends the drag and pressed state so the popup stops being drawn.
            case MotionEvent.ACTION_CANCEL: {
                invalidate();
                mIsDragging = false;
                super.setPressed(false);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "onLayout(boolean changed, int left, int "
                    + "top, int right,int bottom)");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ changed = [" + changed + "]");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ left = [" + left + "]");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ top = [" + top + "]");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ right = [" + right + "]");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ bottom = [" + bottom + "]");

        // Layout values are recomputed only when the bounds changed.
        if (changed) {
            initLayout();
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void initLayout() {
        int iMax = getMax();

        mWidth = getWidth();
        mHeight = getHeight();
        if (DEBUG)
            Log.d(TAG, "mWidth = [" + mWidth + "]");
        if (DEBUG)
            Log.d(TAG, "mHeight = [" + mHeight + "]");

        if (mWidth > X_OUTPROG * 2 + W_OUTPROG_MAX)
            mSlideWidth = W_OUTPROG_MAX;
        else if (mWidth < X_OUTPROG * 2 + W_OUTPROG_MIN)
            mSlideWidth = W_OUTPROG_MIN;
        else 
            mSlideWidth = mWidth - X_OUTPROG * 2;

        // The bar image spans the width minus X_OUTPROG on each side. The handle travels over
        // mSlideWidth, the width between the paddings.
        mBarWidth = mWidth - X_OUTPROG * 2;
        mSlideWidth = mWidth - getPaddingLeft() - getPaddingRight();
        mBarHeight = H_IMG_OUTPROG; 

        if (DEBUG)
            Log.d(TAG, "mSlideWidth = [" + mSlideWidth + "]");
        if (DEBUG)
            Log.d(TAG, "mBarHeight = [" + mBarHeight + "]");
        if (DEBUG)
            Log.d(TAG, "iMax = [" + iMax + "]");

        // For example, a width of 600 with paddings of 45 gives mSlideWidth 510; with a max of 10
        // that is 51 px per step.
        mDividerInterval = (float) mSlideWidth / iMax; 
        
        if (DEBUG)
            Log.d(TAG, "mDividerInterval = [" + mDividerInterval + "]");
        
        // Positions the handle for a value that was set before layout, and rebuilds the touch rect
        // now that the bar has a size.
        mSlidePosX = Value2Position(super.getProgress());
        updateTouchArea();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> "
                + "onMeasure(int widthMeasureSpec, int heightMeasureSpec)");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ widthMeasureSpec = [" + widthMeasureSpec + "]");
        if (DEBUG)
            Log.d(TAG, "<<CLASS INFO>> " + "+ heightMeasureSpec = [" + heightMeasureSpec + "]");

        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text comes first, then the track background, dividers over the background, the filled
        // part and handle, and the popup last so it covers the handle.
        drawTitle(canvas);
        drawLevel(canvas);
        drawLevelBound(canvas);
        drawBarBg(canvas);
        drawBarDivider(canvas);
        drawBarFg(canvas);
        drawPopup(canvas);
    }

    private void drawTitle(Canvas canvas) {
        if (!mIsTitle)return;
        
        if (isEnabled()) {
            mTitlePaint.setColor(C_TITLE);
        } else {
            mTitlePaint.setColor(C_TITLE_D);
        }
        if (DEBUG)
            Log.d(TAG, "drawTitle");
        // drawText's y is the text baseline, so adding S_TITLE places the top of the text near
        // Y_TITLE.
        canvas.drawText(mTitleText.toString(), 
                X_TITLE, Y_TITLE + S_TITLE, mTitlePaint);
    }

    private void drawLevel(Canvas canvas) {
        if (!mIsLevel)
            return;

        if (isEnabled()) {
            mLevelStrPaint.setColor(C_LV_TEXT);
            mLevelNumPaint.setColor(C_LV_NUM);
        } else {
            mLevelStrPaint.setColor(C_LV_TEXT_D);
            mLevelNumPaint.setColor(C_LV_NUM_D);
        }
        
        if (DEBUG)
            Log.d(TAG, "drawLevel");
        
        if (getLvStrType() == LEVEL_TYPE_LV) {
            // The paint is right-aligned, so the number ends at X_TITLE from the right edge and
            // "Lv." ends just left of it.
            int numX = mWidth - X_TITLE;

            String levelNum = Integer.toString(getProgress());
            canvas.drawText(levelNum, 
                    numX, Y_TITLE + S_TITLE, mLevelNumPaint);

            String levelText = "Lv.";
            float numWidth = mLevelNumPaint.measureText(levelNum);
            // W_LV_MARGIN is 0 at every density, so "Lv." ends right where the number starts; for
            // example, numX 560 and a number width of 20 give 540.
            float strX = numX - numWidth - W_LV_MARGIN * levelNum.length(); 

            canvas.drawText(levelText, 
                    strX, Y_TITLE + S_TITLE, mLevelStrPaint);
        } else if (getLvStrType() == LEVEL_TYPE_DB) {
            // "db" is drawn right-aligned at the edge first, and the number is right-aligned to
            // its left, separated by W_LV_MARGIN.
            int lvX = mWidth - X_TITLE;
            
            String levelText = "db";
            canvas.drawText(levelText, 
                    lvX, Y_TITLE + S_TITLE, mLevelStrPaint);

            float lvTextWidth = mLevelStrPaint.measureText(levelText);
            float strX = lvX - lvTextWidth - W_LV_MARGIN;
            
            // The shown dB number is the public value (minus 12 outside positive/negative mode);
            // drawPopup uses the same offset, and the two must stay in step.
            String levelNum = Integer.toString(getPositiveNegativeMode() ? getProgress() : getProgress() - 12);
            canvas.drawText(levelNum, 
                    strX, Y_TITLE + S_TITLE, mLevelNumPaint);
        }
    }

    private void drawLevelBound(Canvas canvas) {
        if (!mIsLevelBounds)
            return;

        if (isEnabled()) {
            mLevelBoundsStrPaintLeft.setColor(C_LV_NUM);
            mLevelBoundsStrPaintRight.setColor(C_LV_NUM);
        } else {
            mLevelBoundsStrPaintLeft.setColor(C_LV_NUM_D);
            mLevelBoundsStrPaintRight.setColor(C_LV_NUM_D);
        }

        if (DEBUG)
            Log.d(TAG, "drawLevelBound");

        if (getLvStrType() == LEVEL_TYPE_DB) {
            String levelNumLeft = Integer.toString(mNegativeValue);
            String levelNumRight = Integer.toString(mPositivieValue);
            String levelTextLeft = levelNumLeft + "db";
            String levelTextRight = levelNumRight + "db";
            String levelTextCenter = "0db";
            // The center label uses the left-aligned paint, so half its measured width is
            // subtracted to centre it on the middle of the bar.
            float lvTextCenterWidth = mLevelBoundsStrPaintLeft.measureText(levelTextCenter);

            // All three labels share one baseline below the bar. The left label starts at X_INPROG
            // and the right label ends at the bar's right end because its paint is right-aligned.
            canvas.drawText(levelTextLeft, 
                    X_INPROG, getBarPosY() + 35 + H_IMG_HANDLE + 2 * H_PROG_MARGIN, mLevelBoundsStrPaintLeft);
            canvas.drawText(levelTextCenter, 
                    X_OUTPROG + mBarWidth/2 - lvTextCenterWidth / 2, getBarPosY() + 35 + H_IMG_HANDLE + 2 * H_PROG_MARGIN, mLevelBoundsStrPaintLeft);
            canvas.drawText(levelTextRight, 
                    X_OUTPROG + mBarWidth - W_PROG_MARGIN, getBarPosY() + 35 + H_IMG_HANDLE + 2 * H_PROG_MARGIN, mLevelBoundsStrPaintRight);
        }
    }

    /**
     * The background always covers the whole bar width whatever the value; only the foreground
     * shows progress.
     */
    private void drawBarBg(Canvas canvas) {
        if (isEnabled()) {
            mBg.setBounds(
                X_OUTPROG,
                getBarPosY(),
                X_OUTPROG + mBarWidth,
                getBarPosY() + (mBarHeight));
            mBg.draw(canvas);
        } else {
            mBg_d.setBounds(
                X_OUTPROG,
                getBarPosY(),
                X_OUTPROG + mBarWidth,
                getBarPosY() + (mBarHeight));
            mBg_d.draw(canvas);
        }
    }

    private void drawBarDivider(Canvas canvas) {
        if (!mIsDivider) {
            return;
        }
        // Draws max + 1 dividers, one at each step from 0 through max inclusive; for example, a
        // max of 10 gives 11 dividers, each W_DIVIDER wide.
        for (int iIdx = 0; iIdx <= getMax(); iIdx++) {
            mDivider.setBounds(
                getBarPosX() + Value2Position(iIdx),
                getBarPosY(),
                getBarPosX() + W_DIVIDER + Value2Position(iIdx),
                getBarPosY() + (mBarHeight));
            mDivider.draw(canvas);
        }
    }

    private void drawBarFg(Canvas canvas) {
        // Outprogress
        int sx = X_OUTPROG;        
        int x = getBarPosX(); 
        int y = getBarPosY() + H_PROG_MARGIN;
        int dx_max = mBarWidth - W_PROG_MARGIN * 2; 
        int dy = mBarHeight - H_PROG_MARGIN * 2; 

        // The clamp writes back into mSlidePosX, so after the next frame the stored position also
        // stays within the bar.
        if (mSlidePosX < 0) {
            mSlidePosX = 0;
        }

        if (mSlidePosX > mSlideWidth) {
            mSlidePosX = mSlideWidth;
        }
        
        // Inprogress (Selected)
        canvas.save();
        // The foreground image is sized to the full bar, but the clip shows it only from the bar
        // start up to the handle centre. The filled part therefore grows without stretching the
        // image.
        canvas.clipRect(W_PROG_MARGIN + sx, y, mSlidePosX + x, y + dy);
        
        if (isEnabled()) {
            mFg.setBounds(
                    W_PROG_MARGIN + sx,
                    y,
                    x + dx_max,
                    y + dy);
            mFg.draw(canvas);
        } else {
                mFg_d.setBounds(
                    W_PROG_MARGIN + sx,
                    y,
                    x + dx_max,
                    y + dy);
            mFg_d.draw(canvas);
        }
        canvas.restore();
        
        // Handle
        int handleX = mSlidePosX + x - W_IMG_HANDLE/2;
        int handleY = y - H_PROG_MARGIN + (mBarHeight / 2) - (H_IMG_HANDLE / 2);
        
        if (isEnabled()) {
            mHandle.setBounds(
                handleX,
                handleY,
                W_IMG_HANDLE + handleX,
                H_IMG_HANDLE + handleY);
            mHandle.draw(canvas);
        } else {
            mHandle_d.setBounds(
                    handleX,
                    handleY,
                    W_IMG_HANDLE + handleX,
                    H_IMG_HANDLE + handleY);
                mHandle_d.draw(canvas);
        }
    }

    private void drawPopup(Canvas canvas) {
        // The popup is drawn only while dragging with popup mode on; in every other case this
        // returns at once.
        if (mIsDragging ? !mIsPopupBox : true)
            return;

        // Popup Box
        int popupX = getBarPosX() + mSlidePosX - W_IMG_POPUP_BOX / 2;
        int popupY = Y_POPUP_BOX;
        
        mPopupBox.setBounds(
                popupX,
                popupY,
                W_IMG_POPUP_BOX + popupX,
                H_IMG_POPUP_BOX + popupY);
        mPopupBox.draw(canvas);

        // Popup Box Text
        int textX = popupX + W_IMG_POPUP_BOX / 2;
        int textY;
        if (getLvStrType() == LEVEL_TYPE_LV) {
            String level = Integer.toString(getProgress());
            int iTextLen = level.length();
            // Text of three or more characters shrinks. With S_POPUP_BOX 30, three characters give
            // 30 - 10 = 20, and four give 30 - (10 - 2) * 2 = 14. The baseline then shifts so the
            // smaller text stays vertically centred.
            if (iTextLen >= 3) {
                int iTextSize = S_POPUP_BOX
                        - ((S_POPUP_BOX / 3) - (iTextLen - 3) * (S_POPUP_BOX / 15))
                        * (iTextLen - 2);
                if (DEBUG)
                    Log.d(TAG, "iTextSize = [" + iTextSize + "]");
                mPopupBoxPaint.setTextSize(iTextSize);
                textY = Y_POPUP_BOX_TEXT + popupY + S_POPUP_BOX / 2 + iTextSize / 2;
            } else {
                mPopupBoxPaint.setTextSize(S_POPUP_BOX);
                textY = Y_POPUP_BOX_TEXT + popupY + S_POPUP_BOX; 
            }
            canvas.drawText(level, textX, textY, mPopupBoxPaint);
        
        } else if (getLvStrType() == LEVEL_TYPE_DB) {
            String level = Integer.toString(getPositiveNegativeMode() ? getProgress() : getProgress() - 12);
            int iTextLen = level.length();
            // Same shrinking rule as the Lv branch, applied to the dB string, whose minus sign
            // counts toward its length.
            if (iTextLen >= 3) {
                int iTextSize = S_POPUP_BOX
                        - ((S_POPUP_BOX / 3) - (iTextLen - 3) * (S_POPUP_BOX / 15))
                        * (iTextLen - 2);
                if (DEBUG)
                    Log.d(TAG, "iTextSize = [" + iTextSize + "]");
                mPopupBoxPaint.setTextSize(iTextSize);
                textY = Y_POPUP_BOX_TEXT + popupY + S_POPUP_BOX / 2 + iTextSize / 2;
            } else {
                mPopupBoxPaint.setTextSize(S_POPUP_BOX);
                textY = Y_POPUP_BOX_TEXT + popupY + S_POPUP_BOX; 
            }
            canvas.drawText(level, textX, textY, mPopupBoxPaint);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // If the window loses focus mid-drag, the handle snaps back to its step and the pressed
        // and dragging states clear, so the popup does not stay visible.
        if (!hasFocus) {
            mSlidePosX = Value2Position(super.getProgress());
            invalidate();
            mIsDragging = false;
            super.setPressed(false);
        }
    }
    
    private void resetLayout() {
        final float density = mContext.getResources().getDisplayMetrics().density;
        final int densityDpi = mContext.getResources().getDisplayMetrics().densityDpi;
        
        // Sizes scale by densityDpi / 240. At 320 dpi, 172 becomes 229 after truncation; values
        // scaled from 0 stay 0 at every density.
        H_SLIDE_MAX = (int)( (densityDpi/(float)default_dpi) * 172 );        
        H_SLIDE_MID = (int)( (densityDpi/(float)default_dpi) * 167 );        
        H_SLIDE_MIN = (int)( (densityDpi/(float)default_dpi) * 86 );        
        X_TITLE = RR.getDimension(R.dimen.slide_x_title);        
        Y_TITLE = RR.getDimension(R.dimen.slide_y_title);         
        W_LV_MARGIN = (int)( (densityDpi/(float)default_dpi) * 0);
        X_OUTPROG = RR.getDimension(R.dimen.slide_x_outprog);    
        Y_OUTPROG = RR.getDimension(R.dimen.slide_y_outprog);    
        W_OUTPROG_MAX = RR.getDimension(R.dimen.slide_w_outprog_max); 
        W_OUTPROG_MIN = RR.getDimension(R.dimen.slide_w_outprog_min); 
        W_PROG_MARGIN = (int)( (densityDpi/(float)default_dpi) * 0 );    
        H_PROG_MARGIN = (int)( (densityDpi/(float)default_dpi) * 0 );   
        // Recomputed here because the static initializers ran before X_OUTPROG and Y_OUTPROG had
        // values.
        X_INPROG = X_OUTPROG + W_PROG_MARGIN;                    
        Y_INPROG = Y_OUTPROG + H_PROG_MARGIN;                    
        X_POPUP_BOX = (int)((densityDpi/(float)default_dpi) * 15); 
        Y_POPUP_BOX = (int)((densityDpi/(float)default_dpi) * 0); 
        Y_POPUP_BOX_TEXT = RR.getDimension(R.dimen.slide_y_popup_box_text); 
        POPUP_BOX_TEXT_SIZE = RR.getDimension(R.dimen.slide_popup_box_text);
        W_DIVIDER = (int)((densityDpi/(float)default_dpi) * 2);
        S_TITLE = RR.getDimension(R.dimen.slide_title);
        S_LV_TEXT = RR.getDimension(R.dimen.slide_lv_text);;
        S_LV_NUM = RR.getDimension(R.dimen.slide_lv_num);;
        // The dimension resource is scaled by the dpi ratio once more to give the popup text size.
        S_POPUP_BOX = (int)( POPUP_BOX_TEXT_SIZE * (densityDpi/(float)default_dpi) );

        H_IMG_OUTPROG = RR.getDimension(R.dimen.slide_h_img_outprog);
        W_IMG_HANDLE = RR.getDimension(R.dimen.slide_w_img_handle);
        H_IMG_HANDLE = RR.getDimension(R.dimen.slide_h_img_handle);
        W_IMG_POPUP_BOX = RR.getDimension(R.dimen.slide_w_img_popup_box);
        H_IMG_POPUP_BOX = RR.getDimension(R.dimen.slide_h_img_popup_box);
    }  
    
    /**
     * Gets both touch and D-pad value changes, plus touch start and stop. The progress passed is
     * the public value, and every call in this class passes fromUser as true.
     */
    public interface OnSkySlideListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
    /**
     * Touch-only counterpart; it gets the same value changes from touches but none from keys.
     */
    public interface OnSkySlideTouchListener {
        void onProgressChangedTouch(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    /**
     * Start and stop follow focus gain and loss, and value changes come from left and right D-pad
     * presses.
     */
    public interface OnSkySlideKeyListener {
        void onProgressChangedKey(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingKey(SeekBar seekBar);

        void onStopTrackingKey(SeekBar seekBar);
    }
}
