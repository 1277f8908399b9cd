/*
 * An activity where the user resizes the soft keyboard by dragging a strip shown in a popup window
 * just above it. Each time the window gains focus, it reads the stored ratio (a percent of the
 * default keyboard height), opens the keyboard for a text field, and places the popup at that
 * height plus the navigation bar height. Dragging moves only the popup, within 85 to 125 percent.
 * Releasing saves the clamped percent under "custom_height" in the default shared preferences and
 * moves the popup to the keyboard view's new height. Pausing or destroying the activity dismisses
 * the popup and hides the keyboard.
 */
package com.almero.inputmethod.skyime.size;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almero.inputmethod.keyboard.KeyboardSwitcher;
import com.almero.inputmethod.skyime.R;
import com.almero.inputmethod.skyime.SkyIME;

public class KeyboardHeightControlPreference extends Activity {

	private static final String TAG = SkyIME.class.getSimpleName();
	private static final boolean DEBUG = false;
	private Context mContext;
	private SkyIME mInputMethodService;
	View mHeightControlStrip;

	/**
	 * A separate static object, not the activity on screen, so init stores the service here and
	 * not on the running instance.
	 */
	private static final KeyboardHeightControlPreference sInstance = new KeyboardHeightControlPreference();
	
	KeyboardSwitcher mKeyboardSwitcher;

	private InputMethodManager imm;

	Rect windowRect = new Rect();
	Rect screenRect = new Rect();
	/**
	 * Pixel height derived from the stored ratio: a default of 600 px at ratio 110 gives 660 px.
	 */
	private int mLatestKeyboardHeight;
	private int mScreenEndYCoordinate;
	private int mDefalutKeyboardHeight = 0;
	/**
	 * Ratio bounds in percent; the drag clamps pixels to these and the release clamps the stored
	 * percent to these.
	 */
	private int mMaxKeyboardRatio = 125;
	private int mMinKeyboardRatio = 85;
	private int mLatestKeyboardHeightRatio;
	private int stripHeight;
	int previousHeightDiffrence = 0;
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mEditor;
	private LinearLayout parentLayout;
	private LinearLayout controllerCover;
	private PopupWindow popupWindow;
	private EditText mHeightControlEditText;
	private View popupView;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this instance, so a
	 * newer instance is not wiped.
	 */
	public static  Activity activity;
	private int mSoftKeyHeight;
	/**
	 * Static, so a call to setIsShowWindow on the shared instance also changes what the on-screen
	 * activity sees.
	 */
	private static boolean mIsShowWindow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyboard_height_control);
		activity = this;

		mContext = getApplicationContext();
		mKeyboardSwitcher = KeyboardSwitcher.getInstance();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		mEditor = mPrefs.edit();

		if (popupWindow == null)
			popupWindow = new PopupWindow(mContext);
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		parentLayout = (LinearLayout) findViewById(R.id.keyboard_height_control_layout);
		controllerCover = (LinearLayout)findViewById(R.id.footer_for_controller);

		popupView = getLayoutInflater().inflate(R.layout.keyboard_size_overlay, null);
		mHeightControlStrip = popupView.findViewById(R.id.keyboard_height_control_strip);

		mHeightControlEditText = (EditText) findViewById(R.id.heightControlTest);

		mDefalutKeyboardHeight = getResources().getDimensionPixelSize(R.dimen.keyboardHeight);
		stripHeight = (int) getResources().getDimension(R.dimen.keyboard_height_control_strip_height);
		Window window = getWindow();
		// Read once here, so the navigation bar offset below is not recomputed after rotation or
		// resizing.
		window.getDecorView().getWindowVisibleDisplayFrame(windowRect);
		mLatestKeyboardHeightRatio = mPrefs.getInt("custom_height",100);
		// Integer division truncates, so 115 percent of 601 px gives 691, not 691.15.
		mLatestKeyboardHeight = (mLatestKeyboardHeightRatio * mDefalutKeyboardHeight)/100;
		mScreenEndYCoordinate = windowRect.bottom;
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(size);
		// Height of the on-screen navigation bar, if any
		mSoftKeyHeight = size.y - windowRect.height();
		
		// Must run before checkKeyboardHeight and the listeners below, because they use the popup
		// window it creates.
		enablePopUpView();
		checkKeyboardHeight(parentLayout);
		
		mHeightControlEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!popupWindow.isShowing()) {
					// Posted so it runs after the view pass, and showAtLocation is only called
					// once the parent has a window token.
					popupView.post(new Runnable() {
						@Override
						public void run() {
							if (parentLayout.getWindowToken() != null) {
								// The y offset is measured up from the bottom, so keyboard height
								// plus navigation bar puts the strip on top of the keyboard.
								popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM|Gravity.START, 0,
										mKeyboardSwitcher.getKeyboardView().getHeight() + mSoftKeyHeight);
							}
						}
					});
				}
			}
		});
		
		mHeightControlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch(actionId) {
				case EditorInfo.IME_ACTION_DONE:
					finish();
					break;
				}
				// Returning false lets the default editor handling run as well.
				return false;
			}
		});

		popupView.setOnTouchListener(new View.OnTouchListener() {
			int currentKeyboardHeight;
			int orgY;
			int offsetY;
			// Pixel limits are computed once when the listener is built: a 600 px default gives
			// 510 and 750.
			int min = mMinKeyboardRatio * mDefalutKeyboardHeight / 100;
			int max = mMaxKeyboardRatio * mDefalutKeyboardHeight / 100;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN :
					mHeightControlStrip.setPressed(true);
					// Raw screen Y is used because the popup moves during the drag, which would
					// shift view-relative coordinates.
					orgY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE :
					mHeightControlStrip.setPressed(true);
					// Positive when the finger moves up: dragging 40 px up over a 600 px keyboard
					// gives 640.
					offsetY = orgY - (int) event.getRawY();
					currentKeyboardHeight = mKeyboardSwitcher.getKeyboardView().getHeight() + offsetY;
					
					if (currentKeyboardHeight < min) {
						currentKeyboardHeight = min;
					} else if ( currentKeyboardHeight > max) {
						currentKeyboardHeight = max;
					}
					
					int percent = (currentKeyboardHeight * 100) / mDefalutKeyboardHeight;
					// Only the popup moves while dragging; nothing is saved until the finger
					// lifts.
					popupWindow.update(0, currentKeyboardHeight + mSoftKeyHeight, popupWindow.getWidth(), popupWindow.getHeight());
					break;
				case MotionEvent.ACTION_UP :
					mHeightControlStrip.setPressed(false);
					offsetY = orgY - (int) event.getRawY();
					
					// A tap with no vertical movement saves nothing and leaves the popup where it
					// is.
					if (((int) event.getRawY()) != orgY ) {
						currentKeyboardHeight = mKeyboardSwitcher.getKeyboardView().getHeight() + offsetY;
						
						// Clamped as a percent here: 780 px on a 600 px default gives 130, which
						// is stored as 125.
						int p = (currentKeyboardHeight * 100) / mDefalutKeyboardHeight;
						if (p < mMinKeyboardRatio) {
							p = mMinKeyboardRatio;
						} else if ( p > mMaxKeyboardRatio) {
							p = mMaxKeyboardRatio;
						}
						updateKeyboardHeight(p);
						// Posted so the keyboard view height is read on a later pass of the
						// message queue, not in this touch event.
						popupView.post(new Runnable() {
							@Override
							public void run() {
								popupWindow.update(0, mKeyboardSwitcher.getKeyboardView().getHeight()+ mSoftKeyHeight, popupWindow.getWidth(), popupWindow.getHeight());
							}
						});
					}
					break;
				}
				// Consuming every event keeps the move and up events coming to this view.
				return true;
			}
		});

	}

	public static KeyboardHeightControlPreference getInstance() {
		return sInstance;
	}

	public static void init(SkyIME ims) {
		sInstance.initInternal(ims);
	}

	private void initInternal(SkyIME ims) {
		mInputMethodService = ims;
	}
	
	@Override
	protected void onResume() {
		// Clears any popup left from before; onWindowFocusChanged shows it again.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		super.onResume();
	}
	
	public void setIsShowWindow(boolean isShowWindow) {
		mIsShowWindow = isShowWindow;
	}
	
	private boolean getIsShowWindow() {
		return mIsShowWindow;
	}
	
	/**
	 * Commit writes to storage synchronously before returning.
	 */
	private void updateKeyboardHeight(int percent) {
		mEditor.putInt("custom_height", percent);
		mEditor.commit();
	}
	
	
	private void showPopup() {
		// The isShowing check stops the popup from being shown twice when focus returns while it
		// is still open.
		if ((popupWindow != null) && (!popupWindow.isShowing())) {
			popupWindow.setHeight(stripHeight);
			if(getIsShowWindow()) {
				controllerCover.setVisibility(View.GONE);
			} else {
				controllerCover.setVisibility(View.VISIBLE);
			}
			popupView.post(new Runnable() {
				@Override
				public void run() {
					if (parentLayout.getWindowToken() != null) {
						// Writes the ratio just read back to the preference before placing the
						// popup at the matching height.
						updateKeyboardHeight(mLatestKeyboardHeightRatio);
						popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM|Gravity.START, 0, mLatestKeyboardHeight + mSoftKeyHeight);
					}
				}
			});
		}
	}

	private void checkKeyboardHeight(View parentLayout) {
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Runs on every layout pass of the parent and closes the popup while the static
				// flag is false.
				if (!getIsShowWindow() && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}

	private void enablePopUpView() {
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Hides the footer cover whenever the popup closes, whatever the cause.
				controllerCover.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// The ratio is read again on each focus gain so a value saved elsewhere is picked up
			// before the popup is placed.
			mLatestKeyboardHeightRatio = mPrefs.getInt("custom_height", 100);
			mLatestKeyboardHeight = (mLatestKeyboardHeightRatio * mDefalutKeyboardHeight)/100;
			imm.showSoftInput(mHeightControlEditText, 0);
			showPopup();
		}
	}

	@Override
	protected void onDestroy() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		// Uses the text field's window token, so it must run while the field is still attached.
		imm.hideSoftInputFromWindow(mHeightControlEditText.getWindowToken(), 0);
		if (activity == this)
			activity = null;

		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		if (popupWindow != null) 
			popupWindow.dismiss();
		imm.hideSoftInputFromWindow(mHeightControlEditText.getWindowToken(), 0);
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final ActionBar actionbar = getActionBar();
		getMenuInflater().inflate(R.menu.actionbar_custom, menu);
		actionbar.setTitle(getString(R.string.keyboard_height_control));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
        case android.R.id.home:
        	finish();
            break;
        case R.id.custom_actionbar_reset_button:
        	updateKeyboardHeight(100);
			// Resetting saves 100 and moves the popup to the default height at once, without
			// waiting for the keyboard view.
			popupWindow.update(0, mDefalutKeyboardHeight + mSoftKeyHeight, popupWindow.getWidth(), popupWindow.getHeight());
            break;
        default:
        	retVal = super.onOptionsItemSelected(item);
        break;
		}
		
		return retVal;
	}

}
