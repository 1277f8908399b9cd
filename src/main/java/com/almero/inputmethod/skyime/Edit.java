/*
 * Singleton that drives text editing for the SkyIME service: it lays an overlay panel over the
 * keyboard, whose drag area moves the cursor through EditTouchPad, and turns edit commands
 * (arrows, select, select all, copy, cut, paste, delete, clear) into InputConnection calls and
 * synthetic key events. init must be called with the service before the overlay or any command is
 * used, because those paths read the static mService. Each command first refreshes the cached
 * connection with getInputConnection, which drops selection mode whenever the connection changes.
 * mSelection records whether a shift-held selection is active, and clearing it also sends a shift
 * key-up.
 */
package com.almero.inputmethod.skyime;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almero.inputmethod.keyboard.EditTouchPad;
import com.almero.inputmethod.skyime.size.OverlayFrameLayout;

public class Edit {
	private static final String TAG = Edit.class.getSimpleName();

	public static final boolean DEBUG_STATE = false;

	public static final int STATE_EDIT_MODE_NONE = 0;
	public static final int STATE_EDIT_MODE = 1;

	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
	 */
	private static final Edit sInstance = new Edit();

	/**
	 * Static and null until init runs; every connection lookup and key send goes through it.
	 */
	private static SkyIME mService = null;

	private InputConnection mConn;
	private boolean mSelection;
	private ViewGroup mInputContainer;
	private OverlayFrameLayout mOverlayFrameLayout;
	private FrameLayout.LayoutParams mOveralyFrameLayoutParams;
	private View mKeyboardView;
	private View mOverlayView;
	/**
	 * Static, so the value is shared by all callers; this class only stores and returns it.
	 */
	private static int mIsStateEditMode = STATE_EDIT_MODE_NONE;
	/**
	 * Codes for pressKey(int, int): STATE_SHIFT_DOWN sends an ACTION_DOWN and STATE_SHIFT_UP an
	 * ACTION_UP, both carrying left-shift meta state.
	 */
	private final int STATE_SHIFT_DOWN = 0;
	private final int STATE_SHIFT_UP = 1;
	private static final int SELECT_ALL_RETRIES = 10;

	private int mDefalutKeyboardHeight = 0;
	private int mDefalutKeyboardWidth = 0;
	
	private Edit() {

	}

	public static void init(SkyIME service) {
		mService = service;
	}

	public static Edit getInstance() {
		return sInstance;
	}

	public void showOverlayPopup(InputView inputView) {
		mInputContainer = (ViewGroup) inputView.findViewById(R.id.input_container);
		mKeyboardView = mInputContainer.findViewById(R.id.keyboard_view);

		WindowManager wm = (WindowManager)mService.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;

		// Both branches assign the same values: the height comes from the keyboardHeight dimension
		// and the width is the display width.
		if(isPortrait()){
			mDefalutKeyboardHeight = mService.getResources().getDimensionPixelSize(R.dimen.keyboardHeight);
			mDefalutKeyboardWidth = screenWidth;
		}else{
			mDefalutKeyboardHeight = mService.getResources().getDimensionPixelSize(R.dimen.keyboardHeight);
			mDefalutKeyboardWidth = screenWidth;
		}
		
		final EditTouchPad editTouchPad = EditTouchPad.getInstance();

	    LayoutInflater li = (LayoutInflater) mService.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mOverlayView = li.inflate(R.layout.edit_overlay, null);
	    
	    // dragging on img_edit moves the cursor
	    LinearLayout imgEdit = (LinearLayout) mOverlayView.findViewById(R.id.img_edit);
	    imgEdit.setOnTouchListener(new LinearLayout.OnTouchListener() {
			// These persist across the touch events of one gesture, so each move can be compared
			// with the previous point.
			int offsetX, offsetY;
			int orgX, orgY;
			int orgWidth, orgHeight;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN :
						orgX = (int)event.getX();
						orgY = (int)event.getY();
						break;
					
					case MotionEvent.ACTION_MOVE :
						offsetX = (int)event.getX();
						offsetY = (int)event.getY();
						
						// Passes the current point and the last reported point, and the last point
						// is then advanced, so each call carries only the step since the previous
						// event; for example, down at (10,10), move to (14,10) passes 14,10,10,10,
						// and a later move to (20,10) passes 20,10,14,10.
						editTouchPad.moveCursor(null, event.getEventTime(), offsetX, offsetY, orgX, orgY);
						
						orgX = offsetX;
						orgY = offsetY;
						
						break;
					
					default :
						break;
				}
				
				// Consuming every action, including ACTION_DOWN, is what keeps the following
				// ACTION_MOVE events arriving at this listener.
				return true;
			}
		});  	     

	    int orientation = mService.getResources().getConfiguration().orientation;
	    
	    // the close button hides the overlay
	    ImageView xButton = (ImageView) mOverlayView.findViewById(R.id.edit_close);
		xButton.setOnClickListener(new ImageView.OnClickListener() {
			@Override 
			public void onClick(View v) {
				hideOverlayPopup();
			}
		});  	    

	    // Removes an overlay left from an earlier call before the new one is built, so repeated
	    // calls do not stack panels in the container.
	    hideOverlayPopup();

	    TextView helpView = (TextView) mOverlayView.findViewById(R.id.edit_help);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
		);
		
		mOverlayFrameLayout = new OverlayFrameLayout(mService);
		mOverlayFrameLayout.setClickable(true);
		// Sized to the keyboard view's current width and its measured height and aligned to the
		// bottom, so the panel sits over the keyboard area.
		mOveralyFrameLayoutParams = new FrameLayout.LayoutParams(mKeyboardView.getWidth(), getCurrentKeyboardViewHeight());
		mOveralyFrameLayoutParams.gravity = Gravity.BOTTOM;
		mOverlayFrameLayout.setLayoutParams(mOveralyFrameLayoutParams);
		mOverlayFrameLayout.addView(mOverlayView);
		mOverlayFrameLayout.setVisibility(View.VISIBLE);
		mInputContainer.addView(mOverlayFrameLayout);
	}

	/**
	 * Nulling the field after removal makes any further call do nothing until showOverlayPopup
	 * builds a new panel.
	 */
	public void hideOverlayPopup() {
		if( mOverlayFrameLayout != null ){
			mOverlayFrameLayout.setVisibility(View.GONE);
			mInputContainer.removeView(mOverlayFrameLayout);
			mOverlayFrameLayout = null;
		}
	}

	private int getCurrentKeyboardViewHeight() {
		// Measuring with UNSPECIFIED reports the view's own preferred height rather than one
		// limited by its parent.
		mKeyboardView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int overlayHeight = mKeyboardView.getMeasuredHeight();

		return overlayHeight;
	}
	
	/**
	 * Returns whether a connection exists. When the connection differs from the cached one,
	 * including a change to or from null, selection mode is reset; that reset sends a shift-up
	 * through pressKey, which calls back here, but the cache already matches by then, so it does
	 * not recurse again.
	 */
	private boolean getInputConnection() {
		InputConnection conn = mConn;
		mConn = mService.getCurrentInputConnection();
		if( conn != mConn ) resetSelection();

		return mConn != null;
	}

	private void resetSelection() {
		setSelectionState(false);
	}

	private ExtractedText getExtractedText() {
		// Flags 0 request a one-time snapshot; the result can be null, and every caller checks for
		// that.
		ExtractedTextRequest r = new ExtractedTextRequest();

		return mConn.getExtractedText(r, 0);
	}

	// If the field already has selected text, switch into selection mode as well.
	public void setSelectionIfAreadySelected() {
		if( getInputConnection() ) {
			// An empty or null selection leaves selection mode as it is.
			CharSequence ch = mConn.getSelectedText(0);
			if( ch != null && ch.length() != 0 ) onSelect();
		}
	}

	/**
	 * Only the false case sends a key: a left-shift key-up so the editor stops extending the
	 * selection. Setting true sends nothing, so callers send the shift-down themselves.
	 */
	public void setSelectionState(boolean selectionState) {
		mSelection = selectionState;

		if(!selectionState) pressKey(KeyEvent.KEYCODE_SHIFT_LEFT, STATE_SHIFT_UP);
	}

	public boolean getSelectionState() {
		return mSelection;
	}

	public void onBackspace() {
		// No key is sent here; after a 150 ms wait on the calling thread the field is re-read, and
		// selection mode ends if the text is empty or the selection has collapsed to a caret.
		if( getInputConnection() ) {
			if (mSelection) {
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ExtractedText et = getExtractedText();

				if (et != null && et.text != null && (et.text.length() == 0 || et.selectionStart == et.selectionEnd)) {
					setSelectionState(false);
				}
			}
		}
	}

	public void onDel() {
		if( getInputConnection() ) {
			// Sends a full forward-delete press first, then applies the same check as onBackspace.
			pressKey(KeyEvent.KEYCODE_FORWARD_DEL);
			if (mSelection) {
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ExtractedText et = getExtractedText();

				if (et != null && et.text != null && (et.text.length() == 0 || et.selectionStart == et.selectionEnd)) {
					setSelectionState(false);
				}
			}
		}
	}

	public void onClear() {
		if( getInputConnection() ) {
			ExtractedText et = getExtractedText();

			if (et != null && et.text != null) {
				// Selects the whole text, replaces it with empty composing text, commits that, and
				// leaves the caret at 0.
				mConn.setSelection(0, et.text.length());
				mConn.setComposingText("", 1);
				mConn.finishComposingText();
				mConn.setSelection(0, 0);
			}
			// Selection mode ends even when the text could not be read.
			if (mSelection) setSelectionState(false);
		}
	}

	public void onUpArrow() {
		if( getInputConnection() ) {
			ExtractedText et = getExtractedText();

			if (et != null && et.text != null) {
				// Single-line fields ignore the key. Otherwise, during a selection only a
				// shift-held key-down is sent, which extends the selection; without a selection a
				// plain press moves the caret.
				if ((et.flags & ExtractedText.FLAG_SINGLE_LINE) != 0) {
					return;
				} else if ((et.flags & ExtractedText.FLAG_SELECTING) != 0
						|| et.selectionEnd != et.selectionStart || mSelection) {
					pressKey(KeyEvent.KEYCODE_DPAD_UP, STATE_SHIFT_DOWN);
					return;
				}
			}
			pressKey(KeyEvent.KEYCODE_DPAD_UP);
			if (mSelection) setSelectionState(false);
		}
	}

	public void onDownArrow() {
		if( getInputConnection() ) {
			ExtractedText et = getExtractedText();

			if (et != null && et.text != null) {
				// Same rules as onUpArrow, applied to the down key.
				if ((et.flags & ExtractedText.FLAG_SINGLE_LINE) != 0) {
					return;
				} else if ((et.flags & ExtractedText.FLAG_SELECTING) != 0
						|| et.selectionEnd != et.selectionStart || mSelection) {
					pressKey(KeyEvent.KEYCODE_DPAD_DOWN, STATE_SHIFT_DOWN);
					return;
				}
			}
			pressKey(KeyEvent.KEYCODE_DPAD_DOWN);
			if (mSelection) setSelectionState(false);
		}
	}

	public void onLeftArrow() {
		if( getInputConnection() ) {
			ExtractedText et = getExtractedText();

			if (et != null && et.text != null) {
				if (((et.flags & ExtractedText.FLAG_SELECTING) != 0)
						|| et.selectionEnd != et.selectionStart || mSelection ) {
					// At the start of the text (selectionEnd 0) nothing is sent, but the method
					// still returns without leaving selection mode.
					if( et.selectionEnd >= 1)
					pressKey(KeyEvent.KEYCODE_DPAD_LEFT, STATE_SHIFT_DOWN);
					return;
				}
			}
			pressKey(KeyEvent.KEYCODE_DPAD_LEFT);
			if (mSelection) setSelectionState(false);
		}
	}

	public void onRightArrow() {
		if( getInputConnection() ) {
			ExtractedText et = getExtractedText();

			if (et != null && et.text != null) {
				if (((et.flags & ExtractedText.FLAG_SELECTING) != 0 )
						|| et.selectionEnd != et.selectionStart || mSelection ) {
					// Extends only while selectionEnd is before the end; for text of length 5,
					// selectionEnd 5 sends nothing.
					if( et.selectionEnd < et.text.length())
					pressKey(KeyEvent.KEYCODE_DPAD_RIGHT, STATE_SHIFT_DOWN);
					return;
				}
			}
			pressKey(KeyEvent.KEYCODE_DPAD_RIGHT);
			if (mSelection) setSelectionState(false);
		}
	}

	public void onSelectAll() {
		if( getInputConnection() ) {
			ExtractedText et = getExtractedText();

			if (et != null && et.text != null && et.text.length() != 0) {
				mConn.setSelection(0, et.text.length());

				// retry until the selection has been applied, at most SELECT_ALL_RETRIES times: an
				// editor that reports no selected text never shows it applied
				if (mConn.getSelectedText(0) == null) {
					int retries = 0;
					do {
						mConn.setSelection(0, et.text.length());
					} while(mConn.getSelectedText(0) == null && ++retries < SELECT_ALL_RETRIES);
				}
				// Marks selection mode and holds left shift, so later arrow keys extend this
				// selection.
				setSelectionState(true);
				pressKey(KeyEvent.KEYCODE_SHIFT_LEFT, STATE_SHIFT_DOWN);
			}
		}
	}

	public void onSelect() {
		if( getInputConnection() ) {
			ExtractedText et = getExtractedText();

			if (et != null && et.text != null && et.text.length() != 0) {
				// Toggles selection mode. Entering holds shift; leaving releases shift and
				// collapses the selection to its end inside a batch edit, so a selection from 3 to
				// 8 leaves the caret at 8.
				if (!mSelection) {
					pressKey(KeyEvent.KEYCODE_SHIFT_LEFT, STATE_SHIFT_DOWN);
					setSelectionState(true);
				} else {
					pressKey(KeyEvent.KEYCODE_SHIFT_LEFT, STATE_SHIFT_UP);
					if (et != null) {
						mConn.beginBatchEdit();
						mConn.setSelection(et.selectionEnd, et.selectionEnd);
						mConn.endBatchEdit();
					}
					setSelectionState(false);
				}
			}
		}
	}

	public void onCopy() {
		if( getInputConnection() ) {
			ExtractedText et = getExtractedText();

			// Copies only while the editor reports selecting or a non-empty range. Shift is
			// released before the caret is collapsed to selectionEnd.
			if (et != null && ( ((et.flags & ExtractedText.FLAG_SELECTING) != 0) || et.selectionEnd != et.selectionStart )){
				mConn.performContextMenuAction(android.R.id.copy);

				setSelectionState(false);
				mConn.setSelection(et.selectionEnd, et.selectionEnd);
			}
		}
	}

	public void onCut() {
		if( getInputConnection() ) {
			ExtractedText et = getExtractedText();

			// Unlike onCopy, the caret is left where the cut puts it.
			if (et != null && ( ((et.flags & ExtractedText.FLAG_SELECTING) != 0) || et.selectionEnd != et.selectionStart )) {
				mConn.performContextMenuAction(android.R.id.cut);

				setSelectionState(false);
			}
		}
	}

	public void onPaste() {
		if( getInputConnection() ) {
			// Runs with or without a selection, and always ends selection mode.
			mConn.performContextMenuAction(android.R.id.paste);

			setSelectionState(false);
		}
	}

	private void pressKey(int keyCode) {
		if( getInputConnection() ) {
			// The service sends a full down-and-up pair for the key code.
			mService.sendDownUpKeyEvents(keyCode);
		}
	}

	/**
	 * Sends a single event, down or up, with left-shift meta state; any other shiftState sends
	 * nothing.
	 */
	private void pressKey(int keyCode, int shiftState) {
		if( getInputConnection() ) {
			long eventTime = SystemClock.uptimeMillis();
			switch (shiftState){
				case STATE_SHIFT_DOWN:
					mConn.sendKeyEvent(new KeyEvent(
						SystemClock.uptimeMillis(), eventTime,
						KeyEvent.ACTION_DOWN, keyCode, 0,
						KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON,
						KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
						KeyEvent.FLAG_SOFT_KEYBOARD
								| KeyEvent.FLAG_KEEP_TOUCH_MODE));
					break;
				case STATE_SHIFT_UP:
					mConn.sendKeyEvent(new KeyEvent(
						SystemClock.uptimeMillis(), eventTime,
						KeyEvent.ACTION_UP, keyCode, 0,
						KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON,
						KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
						KeyEvent.FLAG_SOFT_KEYBOARD
								| KeyEvent.FLAG_KEEP_TOUCH_MODE));
					break;
			}
		}
	}

	/**
	 * Stored only; STATE_EDIT_MODE and STATE_EDIT_MODE_NONE are the values defined here.
	 */
	public void setEditModeState(int val) {
		mIsStateEditMode = val;
	}

	public int getEditModeState() {
		return mIsStateEditMode;
	}

	public void clearEditModeState() {
		setEditModeState(STATE_EDIT_MODE_NONE);
	}
	
	private boolean isPortrait() {
		
		boolean isPortrait = false;
		
		// Without a service the orientation is unknown, so the method logs and reports landscape.
		if(mService != null){
			int orientation = mService.getResources().getConfiguration().orientation;

		    if((orientation) == Configuration.ORIENTATION_PORTRAIT){
		    	isPortrait = true;
		    }
		}else{
			Log.d(TAG, "mService == null why?");
			isPortrait = false;
		}
		
		return isPortrait;
	}
}
