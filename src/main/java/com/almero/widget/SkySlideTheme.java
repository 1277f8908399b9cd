/*
 * A SeekBar that draws everything itself: the track, the filled part, the handle with a press
 * ripple, an optional title, level text, bound labels, tick dividers and a value popup.
 * resetLayout fills static pixel sizes from resources, init picks the theme colours, paints and
 * drawables, and initLayout runs on each layout change to set the bar width and mDividerInterval.
 * Value2Position and Position2Value use that interval to turn values into handle offsets and back.
 * Touch, D-pad and focus events move the value through the overridden setProgress and getProgress,
 * which shift by mNegativeValue in positive/negative mode, swap the handle drawable and notify up
 * to three listener types.
 */
package com.almero.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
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
 * The upper-case static sizes are shared by every instance, and each constructor call to
 * resetLayout overwrites them with the values for its own Context. Per-instance state covers
 * colours, paints, drawables, flags and geometry that initLayout derives from the view's own size.
 */
public class SkySlideTheme extends SeekBar {
    private static final boolean DEBUG = false;
    private static final String TAG = "SkySlideTheme";
	/**
	 * Reference density for the scaled sizes in resetLayout, where a factor of densityDpi / 240
	 * gives 1 at 240 dpi and 2 at 480 dpi; resetLayout writes the 240 literal directly rather than
	 * reading this constant.
	 */
	private static final int default_dpi = 240;
	private static int X_INPROG;
	private static int Y_INPROG;
	/**
	 * Values for mLvStrType: LEVEL_TYPE_LV shows the raw progress after "Lv.", and LEVEL_TYPE_DB
	 * shows a signed number followed by "db", also in the bound labels.
	 */
	public static final int LEVEL_TYPE_LV = 0;
	public static final int LEVEL_TYPE_DB = 1;
	/**
	 * Minimum view heights that getSlideMinHeight picks from; they are public and static, so all
	 * instances see the values of the latest resetLayout.
	 */
	public static int H_SLIDE_MAX;
	public static int H_SLIDE_MID;
	public static int H_SLIDE_MIN;
	private static int X_TITLE, Y_TITLE, X_OUTPROG, Y_OUTPROG, W_OUTPROG_MAX, W_OUTPROG_MIN, W_LV_MARGIN;
	private static int W_PROG_MARGIN;
	private static int H_PROG_MARGIN;
	private static int X_POPUP_BOX, Y_POPUP_BOX, Y_POPUP_BOX_TEXT, POPUP_BOX_TEXT_SIZE, POPUP_BOX_TEXT_SIZE_DIGIT3;
	private static final int C_POPUP_BOX = Color.rgb(255, 255, 255);
	private static int S_TITLE, S_LV_TEXT, S_LV_NUM, W_DIVIDER;
	private static int H_IMG_OUTPROG, W_IMG_HANDLE_OUTPROG, W_IMG_HANDLE, H_IMG_HANDLE, W_IMG_POPUP_BOX, W_IMG_POPUP_BOX_MAX, H_IMG_POPUP_BOX;
	
	/**
	 * Last user-facing value, assigned by setProgress and by the touch handlers from
	 * Position2Value or getProgress, so in positive/negative mode it holds the signed value and
	 * not SeekBar's internal one.
	 */
	private int mPrevValue;
	private OnSkySlideListener mOnSkySlideListener;
	private OnSkySlideKeyListener mOnSlideKeyListener;
	private OnSkySlideTouchListener mOnSlideTouchListener;
	private CharSequence mTitleText;
	private Paint mTitlePaint;
	private Paint mLevelStrPaint;
	private Paint mLevelNumPaint;
	private Paint mPopupBoxPaint;
	private int C_TITLE, C_LV_TEXT, C_LV_NUM;
	private int C_TITLE_D, C_LV_TEXT_D, C_LV_NUM_D;
	private int mWidth;
	private int mHeight;
	/**
	 * Handle offset in pixels from the bar's left edge (X_OUTPROG), not from the view edge. Touch
	 * code sets it straight from the finger, and drawBarFg clamps it into 0..mSlideWidth before
	 * drawing.
	 */
	private int mSlidePosX;
	/**
	 * Touch target rebuilt by updateTouchArea; ACTION_DOWN is accepted only inside it. It is
	 * created by initLayout or by setTitle, setPopupBox and setLevel.
	 */
	private Rect mSlideRect;
	private int mSlideWidth;
	private int mBarWidth, mBarHeight;
	/**
	 * Pixels per progress step, set by initLayout. The constructors start it at -1, which
	 * setProgress treats as "not laid out yet" and so does not move the handle.
	 */
	private float mDividerInterval;
	private int mLvStrType;
	private boolean mIsPopupBox;
	private boolean mIsDivider;
	private boolean mIsTitle;
	private boolean mIsLevel;
	/**
	 * True while a touch or D-pad change is in progress; drawPopup shows the popup only while it
	 * is set, and ACTION_UP, ACTION_CANCEL, focus loss and window focus loss clear it.
	 */
	private boolean mIsDragging;
	private boolean mIsUsingTouchFB;
	/**
	 * Starts true; the task that startTimer schedules sets it to false after the delay, and
	 * shouldFeedback needs it false together with an active drag.
	 */
	private boolean mIsTouchFBPlaying;
    private Timer mTouchFBTimer;
	private boolean mIsRevitalized;
	private boolean mIsOnlyHandleTouch;
	private boolean mIsPositiveNegativeMode;
	/**
	 * Signed lower bound in positive/negative mode. It is subtracted on the way into SeekBar and
	 * added on the way out, so -12 here makes internal 0 read back as -12.
	 */
	private int mNegativeValue;
	private int mPositivieValue;
	private boolean mIsLevelBounds;
	private Paint mRipplePaint;
	/**
	 * Current ripple alpha and radius in drawBarFg: they grow on each redraw while pressed, and
	 * after release the alpha falls by 5 per frame.
	 */
	private int mRippleAlpha;
	private int mDefaultRippleAlpha;
	private int mRippleRadius;
	/**
	 * Time of the last pressed ripple frame; drawBarFg keeps the fade-out running for 1000 ms
	 * after it.
	 */
	private long mStartTime;
	private Drawable mBg;
	private Drawable mFg;
	private Drawable mHandle;
	private Drawable mFg_d;
	private Drawable mHandle_d;
	private Drawable mDivider;
	private Drawable mPopupBox;
	private Context mContext;
    private Paint mLevelBoundsStrPaintLeft;
    private Paint mLevelBoundsStrPaintRight;
    /**
     * Static, so the theme value read by the most recent init applies to all instances; 2 selects
     * the dark drawables and colours throughout the class.
     */
    private static int mTheme = 0;
    
	/**
	 * Builds a slider with range 0..max and no XML attributes. resetLayout must run before init,
	 * because init uses the popup sizes for padding and the text sizes for the paints.
	 */
	public SkySlideTheme(Context context, int max) {
		super(context);
		mPrevValue = 0;
		mWidth = 0;
		mHeight = 0;
		mSlideWidth = 0;
		mBarWidth = 0;
		mBarHeight = 0;
		// Sentinel until initLayout sets the real pixels-per-step value; setProgress checks for
		// exactly -1.0f.
		mDividerInterval = -1.0f;
		mLvStrType = LEVEL_TYPE_LV;
		mIsPopupBox = false;
		mIsDivider = false;
		mIsTitle = false;
		mIsLevel = false;
		mIsDragging = false;
		mIsUsingTouchFB = false;
		// Starting true means shouldFeedback stays false until a startTimer task has run.
		mIsTouchFBPlaying = true;
		mIsRevitalized = true;
		mIsOnlyHandleTouch = false;
		mIsPositiveNegativeMode = false;
		mIsLevelBounds = false;
		mOnSkySlideListener = null;
		mOnSlideKeyListener = null;
		mOnSlideTouchListener = null;
		mDefaultRippleAlpha = 25;
		mContext = context;
		resetLayout();
		setMax(max);
		init();
	}

	/**
	 * Builds a slider in positive/negative mode; for -12 and 12 the internal range is 0..24 and
	 * callers use the signed values.
	 */
	public SkySlideTheme(Context context, int negativeValue, int positiveValue) {
		super(context);
		mPrevValue = 0;
		mWidth = 0;
		mHeight = 0;
		mSlideWidth = 0;
		mBarWidth = 0;
		mBarHeight = 0;
		mDividerInterval = -1.0f;
		mLvStrType = LEVEL_TYPE_LV;
		mIsPopupBox = false;
		mIsDivider = false;
		mIsTitle = false;
		mIsLevel = false;
		mIsDragging = false;
		mIsUsingTouchFB = false;
		mIsTouchFBPlaying = true;
		mIsRevitalized = true;
		mIsOnlyHandleTouch = false;
		mIsPositiveNegativeMode = false;
		mIsLevelBounds = false;
		mOnSkySlideListener = null;
		mOnSlideKeyListener = null;
		mOnSlideTouchListener = null;
		mDefaultRippleAlpha = 25;
		mContext = context;
		resetLayout();
		setMaxWithPositiveNegative(negativeValue, positiveValue);
		init();
	}

	/**
	 * The internal SeekBar range is always 0..(positiveValue - negativeValue). For -12 and 12 the
	 * max is 24, and user values -12, 0 and 12 map to internal 0, 12 and 24. mNegativeValue is the
	 * offset every setProgress and getProgress call applies from then on.
	 */
	public void setMaxWithPositiveNegative(int negativeValue, int positiveValue) {
		int max = -negativeValue + positiveValue;
		setMax(max);
		mNegativeValue = negativeValue;
		mPositivieValue = positiveValue;
		setPositiveNegativeMode(true);
	}
	
	/**
	 * Order matters here: the colours must be set before initPaint, which copies them into new
	 * Paint objects only when those paints are still null.
	 */
	private void init() {
	    mTheme = RR.getTheme();
	    // theme 2 is the dark theme
	    if(mTheme == 2) {
	        C_TITLE = Color.rgb(250, 250, 250);
	        C_LV_TEXT = Color.rgb(145, 145, 145);
	        C_LV_NUM = Color.rgb(145, 145, 145);
	    } else {
	        C_TITLE = Color.rgb(0, 0, 0);
	        C_LV_TEXT = Color.rgb(105, 127, 148);
	        C_LV_NUM = Color.rgb(105, 127, 148);
	    }
	    C_TITLE_D = Color.rgb(124, 124, 124);
	    C_LV_TEXT_D = Color.rgb(120, 160, 160);
	    C_LV_NUM_D = Color.rgb(120, 160, 160);

	    // Left and right padding of X_POPUP_BOX plus half a popup width; at 240 dpi with a
	    // 40-pixel popup that is 15 + 20 = 35 pixels on each side.
	    setPadding(X_POPUP_BOX+W_IMG_POPUP_BOX/2, 0, X_POPUP_BOX+W_IMG_POPUP_BOX/2, 0);
        // Removes the default SeekBar background, since onDraw paints the track from mBg.
        setBackground(null);
        setFocusable(true);
        initPaint();
		createImage();
	}
	/**
	 * Picks the handle drawable from the current value and the theme before handing on to SeekBar:
	 * a value of 0, a value equal to getMax(), and anything else each get their own resource.
	 */
	public void onRtlPropertiesChanged(int layoutDirection) {
		int iCurrValue = getProgress();
        if (iCurrValue == 0) {
            if(mTheme == 2) {
                mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_min_normal_dark);    
            }else {
                mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_disable_light);
            }
        } else if (iCurrValue == getMax()) {
            if(mTheme == 2) {
                mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_dark);
            }else {
                mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);
            }
        } else {
            if(mTheme == 2) {
                mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_normal_dark);    
            }else {
                mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);
            }
        }
		super.onRtlPropertiesChanged(layoutDirection);
	}
	
	/**
	 * Each paint is created only when null, so calling this again keeps existing paints and any
	 * colours or sizes callers set on them through the getters.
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
			// The colour set last, C_LV_TEXT_D, is the one the paint keeps at creation; drawLevel
			// sets the enabled or disabled colour again on every draw.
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
			mPopupBoxPaint.setTextSize(POPUP_BOX_TEXT_SIZE);
		}
		
		// Paint for the press ripple in drawBarFg; drawBarFg changes its alpha every frame.
		if (mRipplePaint == null) {
			mRipplePaint = new Paint();
			mRipplePaint.setAntiAlias(true);
			mRipplePaint.setColor(Color.parseColor("#333333"));
		}
		
        // Separate left- and right-aligned paints so the lower-bound label can start at the bar's
        // left edge while the upper-bound label ends near its right edge.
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
	 * Fills each drawable only when null, choosing dark or light resources by mTheme. mBg, mFg and
	 * mHandle are used in normal drawing, mFg_d and mHandle_d when disabled, mDivider for ticks
	 * and mPopupBox behind the popup text.
	 */
	private void createImage() {
		if (mBg == null) {
		    if(mTheme == 2) {
		        mBg = RR.getDrawable(com.almero.res.R.drawable.pt_scrubber_track_holo_dark);
		    } else {
		        mBg = RR.getDrawable(com.almero.res.R.drawable.pt_scrubber_track_holo_light);
		    }
		}
		if (mFg == null) {
		    if(mTheme == 2) {
		        mFg = RR.getDrawable(com.almero.res.R.drawable.pt_scrubber_primary_holo_dark);
		    }else {
		        mFg = RR.getDrawable(com.almero.res.R.drawable.pt_scrubber_primary_holo_light);
		    }
		}
		if (mHandle == null) {
		    if(mTheme == 2) {
		        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_normal_dark);
		    } else {
		        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);
		    }
		}
		if (mFg_d == null) {
		    if(mTheme == 2) {
                mFg_d = RR.getDrawable(com.almero.res.R.drawable.pt_scrubber_secondary_holo_dark);
		    }else {
                mFg_d = RR.getDrawable(com.almero.res.R.drawable.pt_scrubber_secondary_holo_light);
            }
		}
		if (mHandle_d == null) {
		    if(mTheme == 2) {
		        mHandle_d = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_disable_dark);
		    }else {
		        mHandle_d = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_disable_light);
		    }
		}
		if (mDivider == null) {
            if(mTheme == 2) {
                mDivider = RR.getDrawable(com.almero.res.R.drawable.slide_divider);
            }else {
                mDivider = RR.getDrawable(com.almero.res.R.drawable.slide_divider);
            }
		}
		if (mPopupBox == null) {
		    if(mTheme == 2) {
                mPopupBox = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_min_focus_light);
		    }else {
                mPopupBox = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_focus_light);
		    }
		}
	}
    /**
     * The rectangle reaches half a handle width past each end of the bar, so a touch on a handle
     * sitting at 0 or max still lands. Vertically it covers only the bar's height starting at
     * getBarPosY.
     */
    private void updateTouchArea() {
        if (mSlideRect == null) {
            mSlideRect = new Rect();
        }
        // With X_OUTPROG 20, a 360-pixel bar and a 30-pixel handle, this covers x from 5 to 395.
        mSlideRect.set(X_OUTPROG-W_IMG_HANDLE/2, getBarPosY(), X_OUTPROG+mBarWidth+W_IMG_HANDLE/2, getBarPosY() + mBarHeight);
    }
    
    /**
     * Returns H_SLIDE_MIN only when popup, title and level are all off; any one of them needs the
     * taller H_SLIDE_MID. measureHeight uses this as the floor.
     */
    private int getSlideMinHeight() {
        if (!mIsPopupBox) {
            if (!mIsTitle) {
                if (!mIsLevel) {
                    return H_SLIDE_MIN;
                } else {
                    return H_SLIDE_MID;
                }
            } else {
                return H_SLIDE_MID;
            }
        }
        return H_SLIDE_MID;
    }
    
    /**
     * With nothing above the bar, it is centred in the short height: H_SLIDE_MIN 48 and a 4-pixel
     * bar give y = 22. Otherwise the bar sits at the fixed Y_OUTPROG, leaving room for the title,
     * level or popup.
     */
    private int getBarPosY() {
        if (!mIsPopupBox) {
            if (!mIsTitle) {
                if (!mIsLevel) {
                    return (H_SLIDE_MIN - mBarHeight) / 2;
                } else {
                    return Y_OUTPROG;
                }
            } else {
                return Y_OUTPROG;
            }
        }
        return Y_OUTPROG;
    }
    
    private int getBarPosX() {
        return X_OUTPROG;
    }
    
    /**
     * Truncates to whole pixels: an interval of 12.5 turns value 3 into offset 37. The value
     * passed in is SeekBar's internal one, from 0 to max.
     */
    private int Value2Position(int iValue) {
        return (int) (mDividerInterval * iValue);
    }
    
    /**
     * Rounds a pixel offset to the nearest step. With an interval of 10, offset 37 gives quotient
     * 3 and remainder 7, which is more than 5, so the result is 4, while 35 stays at 3. Offsets
     * left of the bar become 0 and offsets past its end become max.
     */
    private int Position2Value(int iPosition) {
        int iValue;
        int iMax = getMax();
        int iQuotient = (int) (iPosition / mDividerInterval);
        int iRemainder = (int) (iPosition % mDividerInterval);
        if (iRemainder > mDividerInterval / 2.0f) {
            iValue = iQuotient + 1;
        } else {
            iValue = iQuotient;
        }
        if (iValue < 0) {
            iValue = 0;
        }
        if (iValue > iMax) {
            iValue = iMax;
        }
        // The result is a user-facing value, so callers pass it to setProgress or
        // setProgressWithNoDraw, which subtract mNegativeValue again; with -12, internal 4 comes
        // back as -8.
        if (getPositiveNegativeMode()) {
            iValue += mNegativeValue;
        }
        return iValue;
    }
    
    /**
     * True only after a startTimer task has cleared mIsTouchFBPlaying and while a drag is under
     * way.
     */
    private boolean shouldFeedback() {
    	return (!mIsTouchFBPlaying && mIsDragging);
    }
    
    private void doTouchFBDrag() {
        if (!shouldFeedback()) {
            return;
        }
    }
    
    /**
     * The task runs on the Timer's own thread and only clears mIsTouchFBPlaying, so the UI thread
     * sees the flag change without any invalidate.
     */
    private void startTimer(long duration) {
    	mTouchFBTimer.schedule(new TimerTask() {
    		@Override
    		public void run() {
    			mIsTouchFBPlaying = false;
    		}
    	}, duration);
    }
    
    /**
     * OnSkySlideListener receives both touch and D-pad changes, plus start and stop callbacks for
     * touch gestures.
     */
    public void setOnSkySlideListener(OnSkySlideListener sl) {
        mOnSkySlideListener = sl;
    }
    
    /**
     * OnSkySlideKeyListener receives D-pad changes, with start and stop callbacks tied to gaining
     * and losing focus.
     */
    public void setOnSkySlideKeyListener(OnSkySlideKeyListener sl) {
        mOnSlideKeyListener = sl;
    }
    
    /**
     * OnSkySlideTouchListener receives touch gestures only.
     */
    public void setOnSkySlideTouchListener(OnSkySlideTouchListener sl) {
        mOnSlideTouchListener = sl;
    }
    
    /**
     * Takes a user-facing value. In positive/negative mode mNegativeValue is subtracted, so with
     * it at -12, setProgress(-12) stores internal 0. mPrevValue keeps the user-facing value. The
     * handle moves only once mDividerInterval is no longer the -1 sentinel, which means after
     * initLayout has run.
     */
    public synchronized void setProgress(int progress) {
        if (getPositiveNegativeMode()) {
            super.setProgress(progress - mNegativeValue); 
        } else {
            super.setProgress(progress);
        }
        mPrevValue = progress;
	    if (Float.compare(mDividerInterval, -1.0f) != 0) {
	        mSlidePosX = Value2Position(super.getProgress());
	        invalidate();
        }
    }
    
    /**
     * Same conversion as setProgress, but mSlidePosX and mPrevValue stay as they are and nothing
     * is invalidated. ACTION_MOVE uses it because it has already set mSlidePosX from the raw
     * finger position.
     */
    public synchronized void setProgressWithNoDraw(int progress) {
        if (getPositiveNegativeMode()) {
            super.setProgress(progress - mNegativeValue); 
        } else {
            super.setProgress(progress);
        }
    }

	/**
	 * Adds mNegativeValue back, so in positive/negative mode this returns the signed value. Code
	 * inside this class that needs the internal 0..max value calls super.getProgress() instead.
	 */
	public synchronized int getProgress() {
	    int tempProgress;
	    
        if (getPositiveNegativeMode()) {
	        tempProgress = super.getProgress();
	        tempProgress += mNegativeValue;
	        return tempProgress;
	    } else {
	        return super.getProgress();
	    }
	}
    
    public void setOnlyHandleTouch(boolean fIsUse) {
        mIsOnlyHandleTouch = fIsUse;
    }
    
    public boolean getOnlyHandleTouch() {
        return mIsOnlyHandleTouch;
    }
    
    /**
     * Setting a title also turns on the title flag and can raise the minimum height, so the touch
     * area is rebuilt for the new bar position.
     */
    public void setTitle(CharSequence title) {
        mTitleText = title;
        mIsTitle = true;
        updateTouchArea();
    }
    
	public void setPopupBox(boolean popup) {
        mIsPopupBox = popup;
        updateTouchArea();
    }
    
	/**
	 * Only drawBarDivider reads this flag; it has no effect on layout or the touch area.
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
	 * These colour setters only store values; drawTitle, drawLevel and drawLevelBound apply them
	 * to the paints on the next draw, so call invalidate to see them at once.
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
	 * Drawing checks isEnabled, so turning this off switches to the disabled colours, mFg_d and
	 * mHandle_d, and makes the touch handlers return false.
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
	 * setMaxWithPositiveNegative turns this on by itself; switching it by hand changes how
	 * setProgress and getProgress shift values without changing mNegativeValue.
	 */
	public void setPositiveNegativeMode(boolean isPositiveNegativeMode) {
        mIsPositiveNegativeMode = isPositiveNegativeMode;
    }
    
	public boolean getPositiveNegativeMode() {
        return mIsPositiveNegativeMode;
    }
    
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
	 * Always takes the size in the spec, whatever its mode.
	 */
	public int measureWidth(int spec) {
		return MeasureSpec.getSize(spec);
	}
	
	/**
	 * A wrap-content (AT_MOST) spec gives the minimum; otherwise the height is raised to at least
	 * the minimum. An available 40 with a minimum of 60 gives 60.
	 */
	public int measureHeight(int spec) {
		int height = 0;
		int min = 0;
		
		height = MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST ? 0 : MeasureSpec.getSize(spec);
		min = getSlideMinHeight();
		
		return height >= min ? height : min;
	}
	
    /**
     * Drops listeners, paints, drawables and the touch rect. mDividerInterval becomes 0 instead of
     * the -1 sentinel, so later setProgress calls still recompute mSlidePosX, which then comes out
     * as 0.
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
        mDividerInterval = 0.0f;
        mSlideRect = null;
        mBg = null;
        mFg = null;
        mHandle = null;
        mFg_d = null;
        mHandle_d = null;
        mDivider = null;
        mPopupBox = null;
    }
    
    /**
     * On focus gain the handle gets its focused look and the key listener gets onStartTrackingKey.
     * On loss it gets its normal look, mIsDragging is cleared so the popup hides, and
     * onStopTrackingKey is sent.
     */
    protected void onFocusChanged(boolean gainFocus, int direction, final Rect previouslyFocusedRect) {
    	super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    	if (gainFocus) {
    		int iCurrValue = getProgress();
    		Log.d(TAG, "mOnSkySlideListener: " + iCurrValue);
    		// Compares the user-facing value from getProgress with 0 and with getMax(), which is
    		// the internal maximum.
    		if (iCurrValue == 0) {
                if(mTheme == 2) {
		            mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_min_focus_dark);    
                }else {
		            mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_disable_light);    
                }
            } else if (iCurrValue == getMax()) {
                if(mTheme == 2) {
                    mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_focus_dark);
                } else {
                    mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);
                }
            } else {
                if(mTheme == 2) {
                    mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_focus_dark);    
                } else {
                    mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);
                }
            }
    		Log.d(TAG, "mIsDragging:" + mIsDragging + ", mIsPopupBox:" + mIsPopupBox);
    		if (mOnSlideKeyListener != null) {
    			mOnSlideKeyListener.onStartTrackingKey(this);
    		}
    	} else { 
    	    int iCurrValue = getProgress();
            Log.d(TAG, "mOnSkySlideListener: " + iCurrValue);
            if (iCurrValue == 0) {
                if(mTheme == 2) {
                    mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_min_normal_dark);    
                }else {
                    mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_disable_light);
                }
            } else if (iCurrValue == getMax()) {
                if(mTheme == 2) {
                    mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_dark);
                }else {
                    mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);
                }
            } else {
                if(mTheme == 2) {
                    mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_normal_dark);    
                }else {
                    mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);
                }
            }
    	    mIsDragging = false;
    		if (mOnSlideKeyListener != null) {
    			mOnSlideKeyListener.onStopTrackingKey(this);
    		}
    	}
    }
    
    /**
     * Left and right D-pad keys move one step and are always consumed by returning true, even at
     * the ends of the range where the value does not change. All other keys go to SeekBar.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // The handle is chosen for the value one step down before the range check, so it
                // changes even when the step is then refused at 0.
                int iCurrValue = getProgress() - 1;
                if (iCurrValue == 0) {
                    if(mTheme == 2) {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_min_focus_dark);    
                    }else {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_disable_light);
                    }
                } else if (iCurrValue == getMax()) {
                    if(mTheme == 2) {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_focus_dark);
                    } else {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);
                    }
                } else {
                    if(mTheme == 2) {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_focus_dark);    
                    } else {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);
                    }
                }
                // Checks the internal value, so at internal 0 nothing moves in either mode; in
                // positive/negative mode that is the most negative value.
                if (super.getProgress() > 0) {
                    mIsDragging = true;
                    
                    // setProgress takes a user-facing value, so getProgress() - 1 keeps the shift
                    // correct in both modes.
                    setProgress(getProgress() - 1);
    
                    setPressed(true);
    
                    // Recomputes the offset from the internal value; setProgress has already done
                    // this once layout has set mDividerInterval, and this also covers the
                    // unlaid-out case, where the interval is -1.
                    mSlidePosX = Value2Position(super.getProgress());
                    invalidate();
                    if (mOnSlideKeyListener != null) {
                        // The key listener is notified before the general listener, and both get
                        // the new user-facing value with formUser set to true.
                        mOnSlideKeyListener.onProgressChangedKey(
                                this, getProgress(), true);
                    }
                    if (mOnSkySlideListener != null) {
                        mOnSkySlideListener.onProgressChanged(
                                this, getProgress(), true);
                    }
                }
                
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                int iCurrValue = getProgress() + 1;
                if (iCurrValue == 0) {
                    if(mTheme == 2) {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_min_focus_dark);    
                    }else {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_disable_light);    
                    }
                } else if (iCurrValue == getMax()) {
                    if(mTheme == 2) {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_focus_dark);
                    } else {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);
                    }
                } else {
                    if(mTheme == 2) {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_focus_dark);    
                    } else {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);
                    }
                }
                // Stops at the internal maximum; at max the key is still consumed but no listener
                // is called.
                if (super.getProgress() < getMax()) {
                    mIsDragging = true;
                    
                    setProgress(getProgress() + 1);
    
                    setPressed(true);
    
                    mSlidePosX = Value2Position(super.getProgress());
                    invalidate();
        			if (mOnSlideKeyListener != null) {
        				mOnSlideKeyListener.onProgressChangedKey(
        						this, getProgress(), true);
        			}
        			if (mOnSkySlideListener != null) {
        				mOnSkySlideListener.onProgressChanged(
        						this, getProgress(), true);
        			}
                }
                
                return true;
            }
        }
            
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * ACTION_DOWN has to land inside mSlideRect to start a drag; MOVE then follows the finger with
     * no hit test, UP snaps the handle to the nearest step, and CANCEL ends the drag without
     * snapping. Every branch returns false when the view is disabled.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!isEnabled()) {
                    return false;
                }
                if (!mSlideRect.contains(x, y)) {
                    return false;
                }
                // Offset from the bar's start, not the view's: a touch at x = 110 with X_OUTPROG
                // 20 gives 90, and with an interval of 15 Position2Value rounds that to value 6.
                mSlidePosX = x - getBarPosX();
                invalidate();
                
                mIsDragging = true;
                super.setPressed(true);
    			// Start callbacks fire before the value is set, so listeners see the gesture start
    			// before the first onProgressChanged.
    			if (mOnSkySlideListener != null) {
    				 mOnSkySlideListener.onStartTrackingTouch(this);
    			}
    			if (mOnSlideTouchListener != null) {
    				 mOnSlideTouchListener.onStartTrackingTouch(this);
    			}
                int iCurrValue = Position2Value(mSlidePosX);
                mPrevValue = iCurrValue;
                // Position2Value returns a user-facing value, which setProgress shifts back into
                // SeekBar's range; setProgress also snaps mSlidePosX to that step when layout is
                // done.
                setProgress(Position2Value(mSlidePosX));
                if(mTheme == 2) {
                    mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_pressed_dark);    
                }else {
                    mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);    
                }
    			if (mOnSkySlideListener != null) {
    				mOnSkySlideListener.onProgressChanged(this, getProgress(), true);
    			}
    			if (mOnSlideTouchListener != null) {
    				mOnSlideTouchListener.onProgressChangedTouch(this, getProgress(), true);
    			}
    
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!isEnabled()) {
                    return false;
                }
                // Left at the raw finger offset so the handle follows the finger smoothly between
                // steps; only ACTION_UP snaps it to the step.
                mSlidePosX = x - getBarPosX();
                invalidate();
                setProgressWithNoDraw(Position2Value(mSlidePosX));

                // Stops a scrolling parent from taking over the gesture once the finger moves
                // sideways.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Listeners get the value after rounding; they are called on every move event,
                // even when the value has not changed.
                int iCurrValue = getProgress();
                mPrevValue = iCurrValue;
                if(mTheme == 2) {
                    mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_pressed_dark);    
                }else {
                    mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);    
                }
    			if (mOnSkySlideListener != null) {
    				mOnSkySlideListener.onProgressChanged(this, iCurrValue, true);
    			}
    			if (mOnSlideTouchListener != null) {
    				mOnSlideTouchListener.onProgressChangedTouch(this, iCurrValue, true);
    			}
    
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!isEnabled()) {
                    return false;
                }
                int iCurrValue =  getProgress();
                Log.d(TAG, "mOnSkySlideListener: " + iCurrValue);
                if (iCurrValue == 0) {
                    if(mTheme == 2) {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_min_normal_dark);    
                    }else {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_disable_light);    
                    }
                } else if (iCurrValue == getMax()) {
                    if(mTheme == 2) {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_dark);
                    }else {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);    
                    }
                } else {
                    if(mTheme == 2) {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_normal_dark);    
                    }else {
                        mHandle = RR.getDrawable(com.almero.res.R.drawable.pt_seek_thumb_max_normal_light);    
                    }
                }
    			if (mOnSkySlideListener != null) {
    				mOnSkySlideListener.onStopTrackingTouch(this);
    			}
    			if (mOnSlideTouchListener != null) {
    				mOnSlideTouchListener.onStopTrackingTouch(this);
    			}
    			// Snaps the handle to the pixel position of the final value; with an interval of
    			// 15 and value 6 that is offset 90.
    			mSlidePosX = Value2Position(super.getProgress());
                invalidate();
    
                mIsDragging = false;
                super.setPressed(false);
                return true;
                
            }
            case MotionEvent.ACTION_CANCEL: {
                invalidate();
                
                mIsDragging = false;
                super.setPressed(false);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Geometry is rebuilt only when the bounds changed, because initLayout depends on getWidth and
     * getHeight.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            initLayout();
        }
        super.onLayout(changed, left, top, right, bottom);
    }
    
    /**
     * Derives the bar size and step interval from the laid-out width and rebuilds the touch rect.
     * setProgress does not move the handle until this has run.
     */
    private void initLayout() {
        int iMax = getMax();
        
        mWidth = getWidth();
        mHeight = getHeight();
        
        if (mWidth > X_OUTPROG * 2 + W_OUTPROG_MAX) {
            mSlideWidth = W_OUTPROG_MAX;
        } else if (mWidth < X_OUTPROG * 2 + W_OUTPROG_MIN) {
            mSlideWidth = W_OUTPROG_MIN;
        } else {
            mSlideWidth = mWidth - (X_OUTPROG * 2);
        }
        
        // The bar fills the width minus X_OUTPROG on each side: width 400 with X_OUTPROG 20 gives
        // 360, and with max 24 the interval is 360 / 24 = 15 pixels per step.
        mBarWidth = mWidth - (X_OUTPROG * 2);
        mSlideWidth = mWidth - (X_OUTPROG * 2);
        mBarHeight = H_IMG_OUTPROG;
        // With max 0 this float division gives infinity, not an exception.
        mDividerInterval = (float)mSlideWidth / (float)iMax;
        mSlidePosX = Value2Position(super.getProgress());
        updateTouchArea();
    }    
    
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }
    
    /**
     * Later layers paint over earlier ones: labels first, then the track, ticks, fill and handle,
     * and the popup on top.
     */
    protected void onDraw(Canvas canvas) {
    	drawTitle(canvas);
        drawLevel(canvas);
        drawLevelBound(canvas);
        drawBarBg(canvas);
        drawBarDivider(canvas);
        drawBarFg(canvas);
        drawPopup(canvas);
    }
    
    /**
     * The title is drawn left-aligned with its baseline one text size below Y_TITLE; mTitleText
     * must be set, which setTitle ensures by setting it together with the flag.
     */
    private void drawTitle(Canvas canvas) {
        if (!mIsTitle) {
            return;
        }
        if (isEnabled()) {
        	mTitlePaint.setColor(C_TITLE);
        } else {
        	mTitlePaint.setColor(C_TITLE_D);
        }
        canvas.drawText(mTitleText.toString(), X_TITLE, Y_TITLE+S_TITLE,
                mTitlePaint);
    }
    
    /**
     * Colours are set on every draw from isEnabled, so the setters for enabled and disabled
     * colours take effect on the next frame.
     */
    private void drawLevel(Canvas canvas) {
        if (!mIsLevel) {
            return;
        }
        if (isEnabled()) {
            mLevelStrPaint.setColor(C_LV_TEXT);
            mLevelNumPaint.setColor(C_LV_NUM);
        } else {
            mLevelStrPaint.setColor(C_LV_TEXT_D);
            mLevelNumPaint.setColor(C_LV_NUM_D);
        }
        // The number is right-aligned at mWidth - X_TITLE, and "Lv." is right-aligned to end at
        // the number's left edge. For "12" measuring 20 pixels at numX 380, "Lv." ends at x = 360,
        // as W_LV_MARGIN comes out as 0 in resetLayout.
        if (getLvStrType() == LEVEL_TYPE_LV) {
            int numX = mWidth - X_TITLE;
            String levelNum = Integer.toString(getProgress());
            canvas.drawText(levelNum, numX, Y_TITLE + S_TITLE, 
                    mLevelNumPaint);
            String levelText = "Lv.";
            
            float numWidth = mLevelNumPaint.measureText(levelNum);
            
            float strX = numX - numWidth - (W_LV_MARGIN * levelNum.length());
            canvas.drawText(levelText, strX, Y_TITLE + S_TITLE, 
                    mLevelStrPaint);
        } else if (getLvStrType() == LEVEL_TYPE_DB) {
            int lvX = mWidth - X_TITLE;
            String levelText = "db";
            
            canvas.drawText(levelText, lvX, Y_TITLE + S_TITLE, 
                    mLevelStrPaint);
            float lvTextWidth = mLevelStrPaint.measureText(levelText);
            
            float strX = lvX - lvTextWidth - W_LV_MARGIN;
            String levelNum = Integer.toString(getPositiveNegativeMode() ? getProgress() : getProgress() - 12);
            canvas.drawText(levelNum, strX, Y_TITLE + S_TITLE,
                    mLevelNumPaint);
        }
    }	

    /**
     * Draws lower, zero and upper labels under the bar, such as "-12db", "0db" and "12db", only
     * for LEVEL_TYPE_DB. The lower and upper numbers come from mNegativeValue and mPositivieValue,
     * which only setMaxWithPositiveNegative sets.
     */
    private void drawLevelBound(Canvas canvas) {
        if (!mIsLevelBounds) {
            return;
        }
        if (isEnabled()) {
            mLevelBoundsStrPaintLeft.setColor(C_LV_NUM);
            mLevelBoundsStrPaintRight.setColor(C_LV_NUM);
        } else {
            mLevelBoundsStrPaintLeft.setColor(C_LV_NUM_D);
            mLevelBoundsStrPaintRight.setColor(C_LV_NUM_D);
        }

        if (getLvStrType() == LEVEL_TYPE_LV) {     
        } else if (getLvStrType() == LEVEL_TYPE_DB) {
            String levelNumLeft = Integer.toString(mNegativeValue);
            String levelNumRight = Integer.toString(mPositivieValue);
            String levelTextLeft = levelNumLeft + "db";
            String levelTextRight = levelNumRight + "db";
            String levelTextCenter = "0db";
            
            float lvTextCenterWidth = mLevelBoundsStrPaintLeft.measureText(levelTextCenter);
            
            // The baseline sits 35 pixels plus a handle height below the bar's top, so the labels
            // clear the handle.
            canvas.drawText(levelTextLeft, X_INPROG,
                    getBarPosY() + 35 + H_IMG_HANDLE + H_PROG_MARGIN * 2,
                    mLevelBoundsStrPaintLeft);
            // Centred by hand on the bar's midpoint using the measured width of "0db", because the
            // left-aligned paint is reused here.
            canvas.drawText(levelTextCenter, X_OUTPROG + mBarWidth/2 - lvTextCenterWidth/2,
                    getBarPosY() + 35 + H_IMG_HANDLE + H_PROG_MARGIN * 2,
                    mLevelBoundsStrPaintLeft);
            canvas.drawText(levelTextRight, X_OUTPROG + mBarWidth - W_PROG_MARGIN,
                    getBarPosY() + 35 + H_IMG_HANDLE + H_PROG_MARGIN * 2,
                    mLevelBoundsStrPaintRight);
        }
    }
    
    /**
     * The track spans the whole bar width at getBarPosY, whatever the value.
     */
    private void drawBarBg(Canvas canvas) {
        mBg.setBounds(X_OUTPROG, getBarPosY(),
                X_OUTPROG + mBarWidth, getBarPosY() + mBarHeight);
        mBg.draw(canvas);
    }
    
    /**
     * Draws getMax() + 1 ticks, one at each step's offset: with max 4 and a 360-pixel bar they sit
     * at 0, 90, 180, 270 and 360, each W_DIVIDER wide.
     */
    private void drawBarDivider(Canvas canvas) {
        if (!mIsDivider) {
            return;
        }
        for (int iIdx = 0; iIdx <= getMax(); iIdx++) {
            mDivider.setBounds(getBarPosX() + Value2Position(iIdx), getBarPosY(),
                    getBarPosX() + W_DIVIDER + Value2Position(iIdx), getBarPosY()
                    + mBarHeight);
            mDivider.draw(canvas);
        }
    }
    
    /**
     * Fills the track up to the handle by clipping a full-width foreground to the handle's x, then
     * draws the handle centred on mSlidePosX. While pressed it also draws a growing translucent
     * ripple circle behind the handle.
     */
    private void drawBarFg(Canvas canvas) {
        int sx = X_OUTPROG;
        int x = getBarPosX();

        int y = getBarPosY() + H_PROG_MARGIN;
        
        int dx_max = mBarWidth - W_PROG_MARGIN * 2;
        int dy = mBarHeight - H_PROG_MARGIN * 2;

        // Clamping here keeps raw ACTION_MOVE offsets from drawing the handle past either end of
        // the bar.
        if (mSlidePosX < 0) {
            mSlidePosX = 0;
        }
        if (mSlidePosX > mSlideWidth) {
            mSlidePosX = mSlideWidth;
        }

        // The clip must be undone before the handle is drawn, or the handle would be cut off where
        // it passes the fill's right edge.
        canvas.save();
        // The clip ends at the handle's x in view coordinates, so at offset 90 with X_OUTPROG 20
        // the fill stops at x = 110.
        canvas.clipRect(W_PROG_MARGIN + sx, y, mSlidePosX + x, y + dy);
        if (isEnabled()) {
            mFg.setBounds(W_PROG_MARGIN + sx, y, sx + dx_max, y + dy);
            mFg.draw(canvas);
        } else {
            mFg_d.setBounds(W_PROG_MARGIN + sx, y, sx + dx_max, y + dy);
            mFg_d.draw(canvas);
        }
        canvas.restore();
        
        // Centres the handle image on the value point: offset 90, bar start 20 and a 30-pixel
        // handle give a left edge of 95.
        int handleX = mSlidePosX + x - W_IMG_HANDLE/2;
        int handleY = y - H_PROG_MARGIN + mBarHeight/2 - H_IMG_HANDLE/2;
        if (isEnabled()) {
        	
        	if(isPressed())
        	{
        		// Each pressed frame resets the start of the fade window, so the 1000 ms fade-out
        		// counts from the last frame drawn while pressed.
        		mStartTime = System.currentTimeMillis();
        		
        		// The ripple grows only when a redraw happens: alpha rises by 10 up to
        		// mDefaultRippleAlpha, 25, and the radius by 3 up to 50, so the full radius takes
        		// 17 pressed frames.
        		mRippleAlpha += 10;
        		if(mRippleAlpha > mDefaultRippleAlpha)
        			mRippleAlpha = mDefaultRippleAlpha;
        		
        		mRippleRadius += 3;
        		if(mRippleRadius > 50)
        			mRippleRadius = 50;
        		
        		mRipplePaint.setAlpha(mRippleAlpha);
        		canvas.drawCircle( W_IMG_HANDLE/2 + handleX, H_IMG_HANDLE/2 + handleY, mRippleRadius, mRipplePaint);

        	}
        	else
        	{
        		//FadeOut
        		if(System.currentTimeMillis() - mStartTime < 1000)
        		{
        			// After release the circle is drawn at the full radius of 50 while the alpha
        			// drops by 5 a frame; from 25 it reaches 0 in five frames.
        			canvas.drawCircle( W_IMG_HANDLE/2 + handleX, H_IMG_HANDLE/2 + handleY, 50, mRipplePaint);
        			
        			mRippleAlpha = mRippleAlpha - 5 >= 0 ? mRippleAlpha - 5 : 0;
        			mRipplePaint.setAlpha(mRippleAlpha);
        			
        			// Asks for another frame about 16 ms later so the fade keeps going with no
        			// other invalidation, until the 1000 ms window closes.
        			postInvalidateDelayed(16);
        			// Setting the radius to zero here makes the next press grow the ripple from
        			// nothing.
        			mRippleRadius = 0;
				}
			}
        	mHandle.setBounds(handleX, handleY, W_IMG_HANDLE + handleX, H_IMG_HANDLE + handleY);
            mHandle.draw(canvas);
        } else {
            mHandle_d.setBounds(handleX, handleY, W_IMG_HANDLE + handleX, H_IMG_HANDLE + handleY);
            mHandle_d.draw(canvas);
        }
        
    }
    
    /**
     * Draws a box above the handle with the current value, only during a touch or key drag and
     * only when the popup is on.
     */
    private void drawPopup(Canvas canvas) {
    	if (!mIsDragging || !mIsPopupBox) {
    		return;
    	}
        int popupX = getBarPosX() + mSlidePosX - W_IMG_POPUP_BOX/2;
        int popupY = Y_POPUP_BOX;
        int popupWidth = W_IMG_POPUP_BOX;
        int popupHeight = H_IMG_POPUP_BOX;
        int textX = popupX + W_IMG_POPUP_BOX/2;
        int textY;
        
        if (getLvStrType() == LEVEL_TYPE_LV) {
            String level = Integer.toString(getProgress());
            // three-digit levels use the wider popup box and smaller text
            int iTextLen = level.length(); 
            // The text size drops to POPUP_BOX_TEXT_SIZE_DIGIT3 for values of three or more
            // characters; resetLayout makes W_IMG_POPUP_BOX_MAX equal W_IMG_POPUP_BOX, so the box
            // width stays the same in both branches.
            if (iTextLen >= 3) {
                popupX = getBarPosX() + mSlidePosX - (W_IMG_POPUP_BOX_MAX/2+2); 
                popupWidth = W_IMG_POPUP_BOX_MAX;
                textX = popupX -1 + W_IMG_POPUP_BOX_MAX/2;
                mPopupBoxPaint.setTextSize(POPUP_BOX_TEXT_SIZE_DIGIT3);
            } else {
                popupX = getBarPosX() + mSlidePosX - (W_IMG_POPUP_BOX/2+2); 
                popupWidth = W_IMG_POPUP_BOX;
                textX = popupX + W_IMG_POPUP_BOX/2;
                mPopupBoxPaint.setTextSize(POPUP_BOX_TEXT_SIZE);
            }
            // The text baseline sits a fixed 24 pixels below the midpoint between 0 and the box's
            // bottom edge.
            textY = (popupY + popupHeight) / 2 + 6*4;
            mPopupBox.setBounds(popupX, popupY, popupX + popupWidth, popupY + popupHeight);
            mPopupBox.draw(canvas);
            canvas.drawText(level, textX, textY, 
                    mPopupBoxPaint);
        } else if (getLvStrType() == LEVEL_TYPE_DB) {
            // Shown as the public value (progress - 12 outside positive/negative mode), so a value
            // such as "-12" counts as three characters and uses the smaller text size.
            String level = Integer.toString(getPositiveNegativeMode() ? getProgress() : getProgress() - 12);
            
            int iTextLen = level.length();
            if (iTextLen >= 3) {
                popupX = getBarPosX() + mSlidePosX - (W_IMG_POPUP_BOX_MAX/2+2); 
                popupWidth = W_IMG_POPUP_BOX_MAX;
                textX = popupX + W_IMG_POPUP_BOX_MAX/2;
                mPopupBoxPaint.setTextSize(POPUP_BOX_TEXT_SIZE_DIGIT3);
                // Baselines for the db popup come from Y_POPUP_BOX_TEXT and the normal text size;
                // the three-character branch moves it by one pixel and a ninth of the box height.
                textY = popupY + 1 - Y_POPUP_BOX_TEXT
                        + POPUP_BOX_TEXT_SIZE - H_IMG_POPUP_BOX/11;
            } else {
                popupX = getBarPosX() + mSlidePosX - (W_IMG_POPUP_BOX/2+2); 
                popupWidth = W_IMG_POPUP_BOX;
                textX = popupX + W_IMG_POPUP_BOX/2;
                mPopupBoxPaint.setTextSize(POPUP_BOX_TEXT_SIZE);
                textY = popupY - Y_POPUP_BOX_TEXT
                        + POPUP_BOX_TEXT_SIZE;
            }
            
            mPopupBox.setBounds(popupX, popupY, popupX + popupWidth, popupY + popupHeight);
            mPopupBox.draw(canvas);
            canvas.drawText(level, textX, textY, 
                    mPopupBoxPaint);
        }
    }
    
    /**
     * Losing window focus, for example when a dialog covers the window, ends any drag: the handle
     * snaps to its value's position, the popup hides and the pressed state clears.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            mSlidePosX = Value2Position(super.getProgress());
            invalidate();
            
            mIsDragging = false;
            super.setPressed(false);
        }
    }
    
    /**
     * Reads resource sizes through RR into the static fields, and works out the rest as dpi-scaled
     * pixels. At 480 dpi the factor is 2, so X_POPUP_BOX is 30, Y_POPUP_BOX 42 and W_DIVIDER 4,
     * while the terms multiplied by 0.0f come out as 0 at any density.
     */
    private void resetLayout() {
        float density = mContext.getResources().getDisplayMetrics().density;
        int densityDpi = mContext.getResources().getDisplayMetrics().densityDpi;
        H_SLIDE_MAX = RR.getDimension(com.almero.res.R.dimen.slide_h_slide_max);
        H_SLIDE_MID = RR.getDimension(com.almero.res.R.dimen.slide_h_slide_mid);
        H_SLIDE_MIN = RR.getDimension(com.almero.res.R.dimen.slide_h_slide_min);
        X_TITLE = RR.getDimension(com.almero.res.R.dimen.slide_x_title);
        Y_TITLE = RR.getDimension(com.almero.res.R.dimen.slide_y_title);
        W_LV_MARGIN = (int)((densityDpi / 240.0f) * 0.0f);
        X_OUTPROG = RR.getDimension(com.almero.res.R.dimen.slide_x_outprog);
        Y_OUTPROG = RR.getDimension(com.almero.res.R.dimen.slide_y_outprog);
        W_OUTPROG_MAX = RR.getDimension(com.almero.res.R.dimen.slide_w_outprog_max);
        W_OUTPROG_MIN = RR.getDimension(com.almero.res.R.dimen.slide_w_outprog_min);
        W_PROG_MARGIN = (int)((densityDpi / 240.0f) * 0.0f);
        H_PROG_MARGIN = (int)((densityDpi / 240.0f) * 0.0f);
        // The inner offsets equal the outer ones here, since the margins are 0.
        X_INPROG = X_OUTPROG + W_PROG_MARGIN;
        Y_INPROG = Y_OUTPROG + H_PROG_MARGIN;
        X_POPUP_BOX = (int)((densityDpi / 240.0f) * 15.0f);
        Y_POPUP_BOX = (int)((densityDpi / 240.0f) * 21.0f);
        Y_POPUP_BOX_TEXT = RR.getDimension(com.almero.res.R.dimen.slide_y_popup_box_text);
        POPUP_BOX_TEXT_SIZE = RR.getDimension(com.almero.res.R.dimen.slide_popup_box_text);
        POPUP_BOX_TEXT_SIZE_DIGIT3 = RR.getDimension(com.almero.res.R.dimen.slide_popup_box_text_digit3);
        W_DIVIDER = (int)((densityDpi / 240.0f) * 2.0f);
        S_TITLE = RR.getDimension(com.almero.res.R.dimen.slide_title);
        S_LV_TEXT = RR.getDimension(com.almero.res.R.dimen.slide_lv_text);
        S_LV_NUM = RR.getDimension(com.almero.res.R.dimen.slide_lv_num);
        H_IMG_OUTPROG = RR.getDimension(com.almero.res.R.dimen.slide_h_img_outprog);
        W_IMG_HANDLE_OUTPROG = RR.getDimension(com.almero.res.R.dimen.slide_w_img_handle_outprog);
        W_IMG_HANDLE = RR.getDimension(com.almero.res.R.dimen.slide_w_img_handle);
        H_IMG_HANDLE = RR.getDimension(com.almero.res.R.dimen.slide_h_img_handle);
        W_IMG_POPUP_BOX = RR.getDimension(com.almero.res.R.dimen.slide_w_img_popup_box);
        // The wide popup width is set equal to the normal one, so drawPopup's three-digit branch
        // changes only the text size and a 2-pixel text shift.
        W_IMG_POPUP_BOX_MAX = W_IMG_POPUP_BOX;
        H_IMG_POPUP_BOX = RR.getDimension(com.almero.res.R.dimen.slide_h_img_popup_box);
    }
    
    /**
     * Receives value changes from both touch and the D-pad; values are user-facing, so they are
     * signed in positive/negative mode.
     */
    public interface OnSkySlideListener {
        /**
         * Notification that the progress level has changed.
         * 
         * @param seekBar The SeekBar whose progress has changed.
         * @param progress The current progress level.
         * @param formUser True if the progress change was initiated by the user.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean formUser);
    
        /**
         * Notification that the user has started a touch gesture. 
         * @param seekBar The SeekBar in which the touch gesture began
         */
        public void onStartTrackingTouch(SeekBar seekBar);
    
        /**
         * Notification that the user has finished a touch gesture. 
         * @param seekBar The SeekBar in which the touch gesture began
         */
        public void onStopTrackingTouch(SeekBar seekBar);
    }
    
    /**
     * onStartTrackingKey and onStopTrackingKey are driven by focus gain and loss in
     * onFocusChanged, not by key presses.
     */
    public interface OnSkySlideKeyListener {
    	/**
         * Notification that the progress level has changed by a key press.
         * 
         * @param seekBar The SeekBar whose progress has changed.
         * @param progress The current progress level.
         * @param formUser True if the progress change was initiated by the user.
         */
        public void onProgressChangedKey(SeekBar seekBar, int progress, boolean formUser);
    
        /**
         * Notification that the SeekBar has gained focus for key tracking. 
         * @param seekBar The SeekBar that gained focus
         */
        public void onStartTrackingKey(SeekBar seekBar);
    
        /**
         * Notification that the SeekBar has lost focus and key tracking ended. 
         * @param seekBar The SeekBar that lost focus
         */
        public void onStopTrackingKey(SeekBar seekBar);
    }

    /**
     * Called only from onTouchEvent, always after the matching OnSkySlideListener call.
     */
    public interface OnSkySlideTouchListener {
        /**
         * Notification that the progress level has changed.
         * 
         * @param seekBar The SeekBar whose progress has changed.
         * @param progress The current progress level.
         * @param formUser True if the progress change was initiated by the user.
         */
        public void onProgressChangedTouch(SeekBar seekBar, int progress, boolean formUser);
    
        /**
         * Notification that the user has started a touch gesture. 
         * @param seekBar The SeekBar in which the touch gesture began
         */
        public void onStartTrackingTouch(SeekBar seekBar);
    
        /**
         * Notification that the user has finished a touch gesture. 
         * @param seekBar The SeekBar in which the touch gesture began
         */
        public void onStopTrackingTouch(SeekBar seekBar);
    }
    /**
     * The inflation constructor. It reads a title and three flags from the SkyDialogStyle
     * attributes, where a title makes level and popup default to on, then runs init. It removes
     * SeekBar's own thumb and copies any thumb and progress tint colours onto the drawables that
     * init created.
     */
    public SkySlideTheme(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPrevValue = 0;
        mWidth = 0;
        mHeight = 0;
        mSlideWidth = 0;
        mBarWidth = 0;
        mBarHeight = 0;
        mDividerInterval = -1.0f;
        mLvStrType = LEVEL_TYPE_LV;
        mIsPopupBox = false;
        mIsDivider = false;
        mIsTitle = false;
        mIsLevel = false;
        mIsDragging = false;
        mIsUsingTouchFB = false;
        mIsTouchFBPlaying = true;
        mIsRevitalized = true;
        mIsOnlyHandleTouch = false;
        mIsPositiveNegativeMode = false;
        mIsLevelBounds = false;
        mOnSkySlideListener = null;
        mOnSlideKeyListener = null;
        mOnSlideTouchListener = null;
        mDefaultRippleAlpha = 25;
        mContext = context;
        resetLayout();
        if (attrs != null) {
            boolean defLev = false;
            // Attributes are read by index into SkyDialogStyle: 3 is the title, 1 the level flag,
            // 2 the popup flag and 0 the divider flag.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SkyDialogStyle);
            CharSequence title = typedArray.getText(3);
            if (title != null) {
                setTitle(title);
                defLev = true;
            }
            setLevel(typedArray.getBoolean(1, defLev));
            setPopupBox(typedArray.getBoolean(2, defLev));
            setDivider(typedArray.getBoolean(0, false));
            typedArray.recycle();
        }
        init();
        // The platform thumb is removed because drawBarFg draws mHandle itself.
        setThumb(null);
        
        // Only the default colour of each tint list is applied, so state-dependent tints have no
        // effect; the tint goes on the current drawables and not on ones assigned later.
        ColorStateList thumbStateList = getThumbTintList();
        if(thumbStateList != null) {
            if(mHandle != null) {
                mHandle.setTint(thumbStateList.getDefaultColor());
            }
            if(mPopupBox != null) {
                mPopupBox.setTint(thumbStateList.getDefaultColor());
            }
        }

        ColorStateList progressStateList = getProgressTintList();
        if(progressStateList != null) {
            if(mFg != null) {
                mFg.setTint(progressStateList.getDefaultColor());
            }
        }
    }
    /**
     * Delegates with the platform seekBar style, then runs resetLayout again with the same
     * Context, recomputing the shared static sizes.
     */
    public SkySlideTheme(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
        mContext = context;
        resetLayout();
    }
    /**
     * Code-only construction without attributes goes through the two-argument constructor, so
     * resetLayout runs three times in all.
     */
    public SkySlideTheme(Context context){
        this(context, null);
        mContext = context;
        resetLayout();
    }
}
