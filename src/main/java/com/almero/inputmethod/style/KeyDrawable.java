/*
 * Builds the keyboard's look from a theme preset chosen in shared preferences: a solid background
 * color, text colors for each key mode, and a StateListDrawable whose entries depend on which
 * state attributes a key carries. A user picture saved as kbdimage.png can replace the solid
 * background. loadDrawableFromFile decodes it into static drawables for portrait, landscape,
 * floating and split layouts, setKeyboardBackground later picks one by orientation, and
 * releaseMemory recycles them once the picture preference is off. Every color comes from a preset
 * string passed through convertColorIntWithAlpha, which puts an alpha derived from an opacity
 * percentage in front of it.
 */
package com.almero.inputmethod.style;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.view.View;

import com.almero.inputmethod.skyime.R;

import java.io.File;

public class KeyDrawable {

	private static final String TAG = KeyDrawable.class.getSimpleName();
	private static final boolean DEBUG=false;
	
	/**
	 * Single shared instance returned by getInstance; the background drawables are static, while
	 * the decoded bitmap in bm lives on this object.
	 */
	private static final KeyDrawable mInstance = new KeyDrawable();
	
	
	/**
	 * Key kinds are told apart by platform state attributes: a key's drawable state must hold
	 * these attributes for the matching entry in setDrawableState to be chosen. The order in which
	 * entries are added there decides which one wins, not the order of these declarations.
	 */
	private static final int []    KEY_STATE_NORMAL_HIGHLIGHT_OFF	= {android.R.attr.state_checkable};
	private static final int []    KEY_STATE_PRESSED_HIGHLIGHT_OFF	= {android.R.attr.state_pressed, android.R.attr.state_checkable};
	/**
	 * The empty set matches any state, so it must stay the last entry added in setDrawableState.
	 */
	private static final int []    KEY_STATE_NORMAL				= {};
	private static final int []    KEY_STATE_PRESSED            = {android.R.attr.state_pressed};
	
	/**
	 * Public, unlike the other state sets, so code outside this class can use the functional-key
	 * states.
	 */
	public static final int []    KEY_STATE_FUNCTIONAL_NORMAL  = {android.R.attr.state_single};
    public static final int []	  KEY_STATE_FUNCTIONAL_PRESSED = {android.R.attr.state_single, android.R.attr.state_pressed};
	private static final int []    KEY_STATE_MORE_NORMAL		= {android.R.attr.state_last};
	private static final int []    KEY_STATE_MORE_PRESSED       = {android.R.attr.state_last, android.R.attr.state_pressed};
	
	private static final int []    KEY_STATE_ACTIVE_NORMAL		= {android.R.attr.state_active};
	private static final int []    KEY_STATE_ACTIVE_PRESSED		= {android.R.attr.state_active, android.R.attr.state_pressed};
	private static final int []    KEY_STATE_NORMAL_B			= {android.R.attr.state_first};
	private static final int []    KEY_STATE_PRESSED_B			= {android.R.attr.state_first, android.R.attr.state_pressed};

	// Qwerty : top number center, Bottom 1~3 line
	private static final int []    KEY_STATE_STROKE_NORMAL		= {android.R.attr.state_middle};
	/**
	 * These sets use attributes defined in the app's own resources rather than platform ones.
	 */
	private static final int []	   KEY_STATE_NUMBER				= {R.attr.state_number};
	private static final int []	   KEY_STATE_PRESSED_NUMBER     = {R.attr.state_number, android.R.attr.state_pressed};	
	private static final int []	   KEY_STATE_TOUCH_PANNEL_NORMAL     = {R.attr.state_touchPannel};
	
	// emojiTab
    private static final int []    KEY_STATE_EMOJITAB_NORMAL        = {R.attr.state_emoji_tab};
    private static final int []    KEY_STATE_EMOJITAB_SELECTED      = {R.attr.state_emoji_tab, android.R.attr.state_checked};

    private static final int []    KEY_STATE_EMOJI_NORMAL           = {R.attr.state_emoji_normal};
    private static final int []    KEY_STATE_EMOJI_PRESSED          = {R.attr.state_emoji_normal, android.R.attr.state_pressed};
	

	/**
	 * The index into this array comes from the theme_type preference, read as a decimal string;
	 * valid indices are 0 to 19, and a missing preference gives index 3, which is KeyboardPreset4.
	 */
	public static final int KEYBOARD_PRESETS[] = {
		R.style.KeyboardPreset, R.style.KeyboardPreset2, 
		R.style.KeyboardPreset3, R.style.KeyboardPreset4,
		R.style.KeyboardPreset5, R.style.KeyboardPreset6,
		R.style.KeyboardPreset7, R.style.KeyboardPreset8,
		R.style.KeyboardPreset9, R.style.KeyboardPreset10,
		R.style.KeyboardPreset11, R.style.KeyboardPreset12,
		R.style.KeyboardPreset13, R.style.KeyboardPreset14,
		R.style.KeyboardPreset15, R.style.KeyboardPreset16,
		R.style.KeyboardPreset17, R.style.KeyboardPreset18,
		R.style.KeyboardPreset19, R.style.KeyboardPreset20};	
	
	/**
	 * Static drawables filled by loadDrawableFromFile and read by setKeyboardBackground; they stay
	 * null until a picture has been decoded, and releaseMemory sets them back to null.
	 */
	static public Drawable mKeyboardBackgroundDrawable 						= null;
	static public Drawable mKeyboardBackgroundDrawableLand 					= null;
	static public Drawable mKeyboardBackgroundDrawableFloating 				= null;
	static public Drawable mKeyboardBackgroundDrawableLandFloating 			= null;	
	static public Drawable mKeyboardBackgroundDrawableLandFloatingSplitLeft 		= null;
	static public Drawable mKeyboardBackgroundDrawableLandFloatingSplitRight 	= null;
	/**
	 * Latest bitmap made by loadDrawableFromFile; after a full load it refers to the landscape
	 * crop, not to the full picture.
	 */
	private Bitmap bm = null;

	
	/**
	 * Boolean preference that says whether a user picture should be the background; loading,
	 * drawing and release each check it.
	 */
	static public final String PREF_KEY_IMAGE_SELECTED                  = "keyboard_background_image_selected";
	static public final String PREF_KEYBOARD_THEME_TYPE                 = "theme_type";
    /**
     * The opacity preferences hold percentages that default to 100 and are passed to
     * convertColorIntWithAlpha.
     */
    static public final String PREF_KEY_OPACITY_KEY_BACKGROUND          = "opacity_key_background";
    static public final String PREF_KEY_OPACITY_OUTLINE                 = "opacitiy_outline";
    static public final String PREF_KEY_OPACITY_TEXT                    = "opacity_text";

	
	/**
	 * Modes accepted by getKeyTextColor; any other value yields the normal text color.
	 */
	static public final int TEXT_COLOR_NORMAL = 1;
	static public final int TEXT_COLOR_FUNCTION = 2;
	static public final int TEXT_COLOR_NUMBER = 3;
	static public final int TEXT_COLOR_STROKE = 4;
	static public final int TEXT_COLOR_EDIT_TOGGLE = 5;
    static public final int TEXT_COLOR_LONG_PRESS = 6;	
    static public final int TEXT_COLOR_EMOJI_NORMAL = 7;
    
	
	
	public static KeyDrawable getInstance() {
 		return  mInstance;
 	}
	
	/**
	 * Decodes the user picture into the static background drawables. When the flag is set but
	 * decoding returns null, nothing is changed, so any earlier drawables stay in place.
	 */
	public void loadDrawableFromFile(Context context) {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isKeybaordImageset = pref.getBoolean(PREF_KEY_IMAGE_SELECTED, false);
		File imgFile = new File(StyleContants.PATH_KEYBOARD_IMAGE_FILE, "kbdimage.png");
		
		if( isKeybaordImageset && imgFile.exists() ) {			
			
			// An empty file is deleted and the flag is cleared, so later calls take the
			// solid-color path; no drawables are built on this call.
			if(imgFile.length() == 0) {
				imgFile.delete();	
				SharedPreferences.Editor editor = pref.edit();
		        editor.putBoolean(PREF_KEY_IMAGE_SELECTED, false);
		    	editor.commit();
			}else{
				bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		  		
				if(bm != null) {								
					final int width = bm.getWidth();
					final int height =  bm.getHeight();
					
					// vertical margin cropped off for the landscape image
					final int margin = (((height - (width * 528/1920)))/2) ;
					// For a 1920x1080 picture: 1920*528/1920 = 528, margin = (1080-528)/2 = 276,
					// and the landscape crop keeps rows 276 to 803, which is 528 rows. The picture
					// must be at least width*528/1920 tall, or the margin turns negative and
					// createBitmap rejects the crop.
					final int margin_height_land = height - (margin*2) ;
				
					Resources res =  context.getResources();
					
					// for portrait
					bm = Bitmap.createBitmap(bm, 0, 0, width, height);
					// All four portrait-style drawables wrap the same full-size bitmap, so
					// recycling the bitmap of one affects the others.
					mKeyboardBackgroundDrawable = new BitmapDrawable(res, bm);
					mKeyboardBackgroundDrawableFloating = new BitmapDrawable(res, bm);
					mKeyboardBackgroundDrawableLandFloatingSplitLeft = new BitmapDrawable(res, bm);
					mKeyboardBackgroundDrawableLandFloatingSplitRight = new BitmapDrawable(res, bm);
					
					// for land
					bm = Bitmap.createBitmap(bm, 0, margin, width, margin_height_land);
					// Both landscape drawables share the cropped bitmap, which bm now also holds.
					mKeyboardBackgroundDrawableLand = new BitmapDrawable(res, bm);
					mKeyboardBackgroundDrawableLandFloating = new BitmapDrawable(res, bm);
				}
			}
		}
		
		else{
			// Reached when the flag is off or the file is missing; releaseMemory frees nothing
			// unless the flag is off.
			releaseMemory(context);
		}
	}
	
/**
 * Recycles every background bitmap and nulls the static drawables, but only when the picture
 * preference is off; with the flag on, everything is left in place. Each drawable is cast to
 * BitmapDrawable, so only drawables of that type may be stored in these fields. A System.gc
 * request follows in both cases.
 */
public void releaseMemory(Context context) {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isKeybaordImageset = pref.getBoolean(PREF_KEY_IMAGE_SELECTED, false);

		if(!isKeybaordImageset){
			// bm is freed first; after a load it is the same bitmap held by the landscape
			// drawables that are released further down.
			if( bm != null) {
				bm.recycle();
				bm = null;
			}
			// Each field is checked on its own because any of them may still be null when no
			// picture was ever decoded.
			if( mKeyboardBackgroundDrawable != null ) {
				BitmapDrawable temp1 = (BitmapDrawable)mKeyboardBackgroundDrawable;
				Bitmap resizeBitmap = temp1.getBitmap();
				resizeBitmap.recycle();
				mKeyboardBackgroundDrawable = null;
			}
				
			if( mKeyboardBackgroundDrawableFloating != null ) {
				BitmapDrawable temp2 = (BitmapDrawable)mKeyboardBackgroundDrawableFloating;
				Bitmap resizeBitmap = temp2.getBitmap();
				resizeBitmap.recycle();
				mKeyboardBackgroundDrawableFloating = null;
			}
	
			if( mKeyboardBackgroundDrawableLandFloatingSplitLeft != null ) {
				BitmapDrawable temp2 = (BitmapDrawable)mKeyboardBackgroundDrawableLandFloatingSplitLeft;
				Bitmap resizeBitmap = temp2.getBitmap();
				resizeBitmap.recycle();
				mKeyboardBackgroundDrawableLandFloatingSplitLeft = null;
			}
			
			if( mKeyboardBackgroundDrawableLandFloatingSplitRight != null ) {
				BitmapDrawable temp2 = (BitmapDrawable)mKeyboardBackgroundDrawableLandFloatingSplitRight;
				Bitmap resizeBitmap = temp2.getBitmap();
				resizeBitmap.recycle();
				mKeyboardBackgroundDrawableLandFloatingSplitRight = null;
			}
			
			if( mKeyboardBackgroundDrawableLand != null ) {
				BitmapDrawable temp2 = (BitmapDrawable)mKeyboardBackgroundDrawableLand;
				Bitmap resizeBitmap = temp2.getBitmap();
				resizeBitmap.recycle();
				mKeyboardBackgroundDrawableLand = null;
			}
	
			if( mKeyboardBackgroundDrawableLandFloating != null ) {
				BitmapDrawable temp2 = (BitmapDrawable)mKeyboardBackgroundDrawableLandFloating;
				Bitmap resizeBitmap = temp2.getBitmap();
				resizeBitmap.recycle();
				mKeyboardBackgroundDrawableLandFloating = null;
			}
		}
		
		System.gc();

	}
	

	
	/**
	 * Sets the view's background from the decoded picture, or from the preset's solid color if the
	 * preference is off, the file is missing or defaultBackground is true. loadDrawableFromFile
	 * must run first; otherwise the chosen field is null and the view is left with no background.
	 */
	public void setKeyboardBackground(Context context, View view, boolean isFloatingKeyboard, int splitMode, boolean defaultBackground) {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isKeybaordImageset = pref.getBoolean(PREF_KEY_IMAGE_SELECTED, false);
		File imgFile = new File(StyleContants.PATH_KEYBOARD_IMAGE_FILE, "kbdimage.png");
		
		if(  isKeybaordImageset && imgFile.exists() && !defaultBackground ) {
			// Only portrait and landscape are handled; any other orientation value leaves the
			// view's background as it was.
			switch (context.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				if( isFloatingKeyboard ) {
					view.setBackground( mKeyboardBackgroundDrawableFloating );
				} else {
					view.setBackground( mKeyboardBackgroundDrawable);
				}
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				// For a floating landscape keyboard, splitMode 1 picks the left split drawable, 2
				// picks the right one, and any other value picks the unsplit floating one.
				if( isFloatingKeyboard ) {
					//split
					if(splitMode == 1){	view.setBackground(mKeyboardBackgroundDrawableLandFloatingSplitLeft);  }
					else if(splitMode == 2){	view.setBackground(mKeyboardBackgroundDrawableLandFloatingSplitRight);   }
					else{	view.setBackground(mKeyboardBackgroundDrawableLandFloating);   }
					
				} else {
					view.setBackground(mKeyboardBackgroundDrawableLand);				
				}
				break;
			}
		} else {
			// The fallback color uses full opacity, since getKeyboardBackgroundColor passes 100
			// percent.
			view.setBackgroundColor(getKeyboardBackgroundColor(context));
		}
		
	}
	
	
	/**
	 * Looks up the preset chosen in theme_type and returns its keyboard_background color at 100
	 * percent opacity. A non-numeric preference makes parseInt throw, and an index outside 0 to 19
	 * fails on the array lookup.
	 */
	public int getKeyboardBackgroundColor(Context context){
		int BackgroundColor = 0;
				
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int presetIndex = Integer.parseInt(pref.getString(PREF_KEYBOARD_THEME_TYPE, Integer.toString(3)));
	    // Attributes are resolved with the preset style as the default style resource; the
	    // TypedArray has to be recycled once the values are read, as done below.
	    TypedArray a = context.obtainStyledAttributes( null, R.styleable.KeyboardPreset, 3, KEYBOARD_PRESETS[presetIndex] );
	    BackgroundColor = convertColorIntWithAlpha( a.getString(R.styleable.KeyboardPreset_keyboard_background),100);		// 18
	    
	    a.recycle();
	    
	    return BackgroundColor;
	}
	
	/**
	 * Builds every text color of the preset, each scaled by the opacity_text percentage, then
	 * returns the one that mode asks for. A color attribute missing from the preset comes back as
	 * -1, which as an ARGB int is opaque white.
	 */
	public int getKeyTextColor(Context context, int mode){
		int TextColor = 0;
		int iNormal = 0;
		int iFunctional = 0;
		int iNumber = 0;
		int iStroke = 0;
		int iEdit = 0;
		int iLaonChar = 0;
		int iEmoji = 0;

				
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		int presetIndex = Integer.parseInt(pref.getString(PREF_KEYBOARD_THEME_TYPE, Integer.toString(3)));
	    TypedArray a = context.obtainStyledAttributes( null, R.styleable.KeyboardPreset, 3, KEYBOARD_PRESETS[presetIndex] );
	    
	    iNumber = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_number_text), pref.getInt(PREF_KEY_OPACITY_TEXT, 100));	    // 12
	    iNormal = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_normal_text), pref.getInt(PREF_KEY_OPACITY_TEXT, 100));  		   	// 13
	    iFunctional = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_function_text),  pref.getInt(PREF_KEY_OPACITY_TEXT, 100));   // 14
	    // Stroke text ignores both the preset and the opacity preference: black at 30 percent
	    // gives alpha 255*30/100 = 76 (0x4C), so the color is 0x4C000000.
	    iStroke = convertColorIntWithAlpha("#000000",30);
	    
	    
	  
	    iEdit = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_edit_select_text), pref.getInt(PREF_KEY_OPACITY_TEXT, 100));  // 15
	    iLaonChar = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_longpress_text), pref.getInt(PREF_KEY_OPACITY_TEXT, 100));    // 16
	    iEmoji = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_emoji_normal_text), pref.getInt(PREF_KEY_OPACITY_TEXT, 100));  // 17
	    
	    if( mode == TEXT_COLOR_NORMAL ) { TextColor = iNormal; }
	    else if( mode == TEXT_COLOR_FUNCTION ) { TextColor = iFunctional; }
	    else if( mode == TEXT_COLOR_NUMBER ) { TextColor = iNumber; }
	    else if( mode == TEXT_COLOR_STROKE ) { TextColor = iStroke; }	    
	    else if( mode == TEXT_COLOR_EDIT_TOGGLE ) { TextColor = iEdit; }
	    else if( mode == TEXT_COLOR_LONG_PRESS ) { TextColor = iLaonChar; }
	    else if( mode == TEXT_COLOR_EMOJI_NORMAL ) { TextColor = iEmoji; }
	    else{  TextColor = iNormal;}
	    
	    a.recycle();
	    
	    return TextColor;
	}
	

	/**
	 * Reads four groups of key colors (number, normal, functional and more keys) from the preset,
	 * applies the key-background and outline opacity percentages, and hands the groups to
	 * makeDrawable. Outline thickness, corner radius and gap come from the same attributes for
	 * every group, so all four share them; a missing dimension defaults to 0.
	 */
	public StateListDrawable getKeyBackgroundDrawable(Context context) {
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		KeyDrawableInfo number = new KeyDrawableInfo();
		KeyDrawableInfo normal = new KeyDrawableInfo();
		KeyDrawableInfo functional = new KeyDrawableInfo();
		KeyDrawableInfo more_normal = new KeyDrawableInfo();
		
	    // Same preset lookup as getKeyboardBackgroundColor, with the same parsing and range rules
	    // for theme_type.
	    TypedArray a = context.obtainStyledAttributes( null, R.styleable.KeyboardPreset, 3, KEYBOARD_PRESETS[Integer.parseInt(pref.getString(PREF_KEYBOARD_THEME_TYPE, Integer.toString(3)))] );
	    StateListDrawable background_temp = null;
	    
	    number.mNormal = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_number),  pref.getInt(PREF_KEY_OPACITY_KEY_BACKGROUND, 100));
	    number.mPressed = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_number_pressed),  pref.getInt(PREF_KEY_OPACITY_KEY_BACKGROUND, 100));
	    number.mOutline = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_number_outline), pref.getInt(PREF_KEY_OPACITY_OUTLINE, 100));
	    number.mOutline_thick = a.getDimensionPixelSize(R.styleable.KeyboardPreset_outline_thick, 0);
	    number.mCorner_radius = a.getDimensionPixelSize(R.styleable.KeyboardPreset_corner_radius, 0);
	    number.mGap = a.getDimensionPixelSize(R.styleable.KeyboardPreset_gap, 0);
	    
	    
	    normal.mNormal = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_normal), pref.getInt(PREF_KEY_OPACITY_KEY_BACKGROUND, 100));
	    normal.mPressed = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_normal_pressed), pref.getInt(PREF_KEY_OPACITY_KEY_BACKGROUND, 100));
	    normal.mOutline = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_normal_outline), pref.getInt(PREF_KEY_OPACITY_OUTLINE, 100));
	    normal.mOutline_thick = a.getDimensionPixelSize(R.styleable.KeyboardPreset_outline_thick, 0);
	    normal.mCorner_radius = a.getDimensionPixelSize(R.styleable.KeyboardPreset_corner_radius, 0);
	    normal.mGap = a.getDimensionPixelSize(R.styleable.KeyboardPreset_gap, 0);
	   
	   functional.mNormal = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_function), pref.getInt(PREF_KEY_OPACITY_KEY_BACKGROUND, 100));
	   functional.mPressed = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_function_pressed),  pref.getInt(PREF_KEY_OPACITY_KEY_BACKGROUND, 100));
	   functional.mOutline = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_function_outline), pref.getInt(PREF_KEY_OPACITY_OUTLINE, 100));
	   functional.mOutline_thick = a.getDimensionPixelSize(R.styleable.KeyboardPreset_outline_thick, 0);
	   functional.mCorner_radius = a.getDimensionPixelSize(R.styleable.KeyboardPreset_corner_radius, 0);
	   functional.mGap = a.getDimensionPixelSize(R.styleable.KeyboardPreset_gap, 0);
	   
	   // more keys ignore the key background opacity setting
	   more_normal.mNormal = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_normal), 100);
	   more_normal.mPressed = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_normal_pressed), 100);
	   // The outline still follows the outline opacity preference, unlike the fill colors of this
	   // group.
	   more_normal.mOutline = convertColorIntWithAlpha(a.getString(R.styleable.KeyboardPreset_normal_outline), pref.getInt(PREF_KEY_OPACITY_OUTLINE, 100));
	   more_normal.mOutline_thick = a.getDimensionPixelSize(R.styleable.KeyboardPreset_outline_thick, 0);
	   more_normal.mCorner_radius = a.getDimensionPixelSize(R.styleable.KeyboardPreset_corner_radius, 0);
	   more_normal.mGap = a.getDimensionPixelSize(R.styleable.KeyboardPreset_gap, 0);
	    
	    // Runs before recycle, but every value has already been copied out of the TypedArray into
	    // plain fields.
	    background_temp = makeDrawable(number, normal, functional, more_normal);
	    
	    a.recycle();
	    
		if( background_temp == null )
		{
			new NullPointerException();
		}
		
	    return background_temp;
	}
	
	
	/**
	 * StateListDrawable returns the first entry whose state set is fully contained in the view's
	 * state. For that reason each pressed or selected entry is added before its plain counterpart,
	 * and the empty normal set goes last as the catch-all. Adding KEY_STATE_FUNCTIONAL_NORMAL
	 * before KEY_STATE_FUNCTIONAL_PRESSED, for example, would show the unpressed look on a pressed
	 * functional key.
	 */
	public static StateListDrawable setDrawableState(Drawable normal, Drawable normal_pressed,				
			Drawable functional, Drawable functional_pressed,
			Drawable active_normal, Drawable active_pressed, 
			Drawable high_pressed,
			Drawable high, Drawable more_normal, Drawable more_pressed,	Drawable normal_B, Drawable normal_B_pressed, 
			Drawable stroke, Drawable number, Drawable number_pressed, Drawable TouchPannel,
			Drawable emojiTab, Drawable emojiTabPressed, Drawable emojiNormal, Drawable emojiNormalPressed){
		
		StateListDrawable stateDrawable = new StateListDrawable();
		
		
	    stateDrawable.addState(KEY_STATE_FUNCTIONAL_PRESSED, functional_pressed);		
		stateDrawable.addState(KEY_STATE_ACTIVE_PRESSED, active_pressed);
		stateDrawable.addState(KEY_STATE_ACTIVE_NORMAL, active_normal);		
		
		// A checkable key that also carries state_active or state_single is matched by those
		// entries before it reaches these, including when pressed.
		stateDrawable.addState(KEY_STATE_PRESSED_HIGHLIGHT_OFF, high_pressed);
		stateDrawable.addState(KEY_STATE_FUNCTIONAL_NORMAL, functional);
		stateDrawable.addState(KEY_STATE_NORMAL_HIGHLIGHT_OFF, high);
		
		stateDrawable.addState(KEY_STATE_PRESSED_B, normal_B_pressed);
		stateDrawable.addState(KEY_STATE_EMOJITAB_SELECTED, emojiTabPressed);
		stateDrawable.addState(KEY_STATE_EMOJITAB_NORMAL, emojiTab);
		stateDrawable.addState(KEY_STATE_EMOJI_PRESSED, emojiNormalPressed);
		stateDrawable.addState(KEY_STATE_EMOJI_NORMAL, emojiNormal);
		stateDrawable.addState(KEY_STATE_NORMAL_B, normal_B);
		stateDrawable.addState(KEY_STATE_STROKE_NORMAL, stroke);		
		
		stateDrawable.addState(KEY_STATE_PRESSED_NUMBER, number_pressed);
		stateDrawable.addState(KEY_STATE_NUMBER, number);	
		stateDrawable.addState(KEY_STATE_TOUCH_PANNEL_NORMAL, TouchPannel);
		
	    stateDrawable.addState(KEY_STATE_MORE_PRESSED, more_pressed);
		stateDrawable.addState(KEY_STATE_MORE_NORMAL, more_normal);					
		// The generic pressed and normal entries close the list and catch any key that has none of
		// the tags above.
		stateDrawable.addState(KEY_STATE_PRESSED, normal_pressed);		
		stateDrawable.addState(KEY_STATE_NORMAL, normal);
		
		return stateDrawable;
	}
	
	/**
	 * Turns the four color groups into one drawable per key kind through
	 * DrawableFactory.MakeDrawable. Each call passes the group's gap, its normal or pressed color
	 * twice, the outline thickness, the outline color and the corner radius. The results are then
	 * registered by state in setDrawableState.
	 */
	public static StateListDrawable makeDrawable(
			KeyDrawableInfo number,
			KeyDrawableInfo normal,
			KeyDrawableInfo functional,
			KeyDrawableInfo more_normal) {
						
		Drawable temp_normal , temp_normal_pressed 											= null;
		Drawable temp_functional, temp_functional_pressed, temp_high_pressed, temp_high, temp_more_normal, temp_more_presed 	= null;		
		Drawable temp_normal_B, temp_normal_B_pressed, temp_stroke,	temp_active_normal, temp_active_pressed 				= null;
		Drawable number_normal, number_normal_pressed, TouchPannel ;
		
		Drawable emojiTab, emojiTabPressed, emojiNormal, emojiNormalPressed		= null;
		
        number_normal = DrawableFactory.MakeDrawable(number.getGap(),
				number.getNormal(), number.getNormal(), number.getOutline_thick(), number.getOutline(), number.getCorner_radius());

		number_normal_pressed = DrawableFactory.MakeDrawable(number.getGap(),
				number.getPressed(), number.getPressed(), number.getOutline_thick(), number.getOutline(), number.getCorner_radius());		
		// on qwerty area, number key - status of emoji button 
		emojiTab = DrawableFactory.MakeDrawable(0,number.getNormal(),number.getNormal(),0,number.getOutline(),0);
        // Emoji tabs use the number colors with zero gap, outline thickness and corner radius,
        // while still passing the number outline color.
        emojiTabPressed = DrawableFactory.MakeDrawable(0,number.getPressed(),number.getPressed(),0,number.getOutline(),0);
        // on qwerty area, non number area of emoji
        emojiNormal = DrawableFactory.MakeDrawable(0,0,0,0,0,0);        
        // Only the pressed emoji key takes its look from the normal group; the unpressed one is
        // built with colors of 0, which as ARGB means fully transparent.
        emojiNormalPressed  = DrawableFactory.MakeDrawable(normal.getGap(),normal.getPressed(),normal.getPressed(),normal.getOutline_thick(),normal.getOutline(),normal.getCorner_radius());

		// more normal keys
		temp_more_normal = DrawableFactory.MakeDrawable(more_normal.getGap(),
				more_normal.getNormal(), more_normal.getNormal(), more_normal.getOutline_thick(), more_normal.getOutline(), more_normal.getCorner_radius());
		temp_more_presed = DrawableFactory.MakeDrawable(more_normal.getGap(),
				more_normal.getPressed(), more_normal.getPressed(), more_normal.getOutline_thick(), more_normal.getOutline(), more_normal.getCorner_radius());
		
		// row 1,2 line normal keys
		temp_normal = DrawableFactory.MakeDrawable(normal.getGap(),
				normal.getNormal(), normal.getNormal(), normal.getOutline_thick(), normal.getOutline(), normal.getCorner_radius());

		temp_normal_pressed = DrawableFactory.MakeDrawable(normal.getGap(),
				normal.getPressed(), normal.getPressed(), normal.getOutline_thick(), normal.getOutline(), normal.getCorner_radius());

		// stroke key		
		temp_stroke = DrawableFactory.MakeDrawable(normal.getGap(),
				convertColorIntWithAlpha("#FFFFFF", 70),
				convertColorIntWithAlpha("#FFFFFF", 70),
				0.0, 0, normal.getCorner_radius());
		
		
		// The touch panel, active normal and active pressed drawables repeat the normal-key recipe
		// as separate instances. The stroke drawable just above ignores the preset colors: it uses
		// white at 70 percent, alpha 255*70/100 = 178 (0xB2), with no outline.
		TouchPannel = DrawableFactory.MakeDrawable(normal.getGap(),
				normal.getNormal(), normal.getNormal(), normal.getOutline_thick(), normal.getOutline(), normal.getCorner_radius());
		
		temp_active_normal = DrawableFactory.MakeDrawable(normal.getGap(),
				normal.getNormal(), normal.getNormal(), normal.getOutline_thick(), normal.getOutline(), normal.getCorner_radius());

		temp_active_pressed = DrawableFactory.MakeDrawable(normal.getGap(),
				normal.getPressed(), normal.getPressed(), normal.getOutline_thick(), normal.getOutline(), normal.getCorner_radius());

		// The B pressed look comes from the functional pressed colors, while the B normal look
		// reuses the functional drawable itself, assigned further down.
		temp_normal_B_pressed = DrawableFactory.MakeDrawable(functional.getGap(),
				functional.getPressed(), functional.getPressed(), functional.getOutline_thick(), functional.getOutline(), functional.getCorner_radius());

		// functional keys
		temp_functional = DrawableFactory.MakeDrawable(functional.getGap(),
				functional.getNormal(), functional.getNormal(), functional.getOutline_thick(), functional.getOutline(), functional.getCorner_radius());

		temp_functional_pressed = DrawableFactory.MakeDrawable(functional.getGap(),
				functional.getPressed(), functional.getPressed(), functional.getOutline_thick(), functional.getOutline(), functional.getCorner_radius());

		temp_high = DrawableFactory.MakeDrawable(functional.getGap(),
				functional.getNormal(), functional.getNormal(), functional.getOutline_thick(), functional.getOutline(), functional.getCorner_radius());

		// These two entries reuse existing drawables, so the same instance is registered under two
		// state sets in the StateListDrawable.
		temp_high_pressed = temp_functional_pressed;

		temp_normal_B = temp_functional;
		
		StateListDrawable background = setDrawableState(temp_normal, temp_normal_pressed, 
				temp_functional, temp_functional_pressed, 
				temp_active_normal, temp_active_pressed,
				temp_high_pressed, temp_high, 
				temp_more_normal, temp_more_presed,
				temp_normal_B, temp_normal_B_pressed,
				temp_stroke, number_normal, number_normal_pressed, TouchPannel, emojiTab, emojiTabPressed, emojiNormal, emojiNormalPressed);		

		return background;
	}
 	
	/**
	 * Builds an ARGB int from a hex color string and an opacity percentage. The alpha is
	 * 255*alphaPercentage/100 written in hex and padded to two digits, then placed in front of the
	 * digits left after '#' is removed. For example, "#1A2B3C" at 50 percent gives 127 = 7f, so
	 * "7f1A2B3C" parses to 0x7F1A2B3C. The input must be six hex digits and the percentage 0 to
	 * 100, so the joined string has the eight characters the first branch needs; a null value
	 * returns -1.
	 */
	public static int convertColorIntWithAlpha(String value, int alphaPercentage){
	
		int  alpha = -1, r, g, b;
		int color_tmp = -1;
		
		if(value == null)
		{
			return color_tmp;
		}
		
	
	
		// Integer division truncates: 5 percent gives 1275/100 = 12, which is hex "c" and is
		// padded to "0c".
		String strAlpha = Integer.toHexString(( 255 * alphaPercentage ) / 100 ); 	// alpha percent -> Hex
		if( strAlpha.length() == 1 ) strAlpha = "0"+strAlpha;
	
		r = g = b = -1;
		
		// Every '#' in the string is removed, not only a leading one.
		value = value.replaceAll("#", "");
		value = strAlpha + value;			// added alpha >> AARRGGBB 
		
		if( value.length() == 8 )			// ARGB type 
		{	

			alpha 	=  Integer.parseInt(value.substring(0, 2), 16);
			r 		=  Integer.parseInt(value.substring(2, 4), 16);
			g 		=  Integer.parseInt(value.substring(4, 6), 16);
	    	b 		=  Integer.parseInt(value.substring(6, 8), 16);	    	
	    	color_tmp = Color.argb(alpha, r, g, b);
	    	
		} 
		else if( value.length() == 6 ) 
		{
			alpha 	= Integer.parseInt(value.substring(0, 2), 16);
			r 		= Integer.parseInt(value.substring(2, 4), 16);
			g 		= Integer.parseInt(value.substring(4, 6), 16);		
			color_tmp = Color.argb(alpha, r, g, b);
		} 
		else 
		{
			color_tmp = Color.argb(alpha, r, g, b);
		}
			
		return color_tmp;
	}
	
		
	/**
	 * Converts a 0 to 100 percentage into Drawable's 0 to 255 alpha with integer division, so 50
	 * gives 127; a null drawable is ignored.
	 */
	public void setAlphaForIcon(Context context, Drawable icons, int Alpha) {
		
		if(icons != null)
			icons.setAlpha( (Alpha*255/100) );
	}
	
}
