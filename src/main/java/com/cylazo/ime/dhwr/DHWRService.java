/*
 * Wraps the static DHWR handwriting engine: it collects pen points into one ink buffer and hands
 * them to the engine for text, gesture or heart recognition. The usual order is create, setMode to
 * pick languages, setWritingArea, setAttribute to push the settings, then addPoint and endStroke
 * for each stroke, recognize, and clearInk before the next input. Engine attributes are global, so
 * gestureRecognize and heartRecognize overwrite what setAttribute installed.
 */
package com.cylazo.ime.dhwr;

import android.graphics.Rect;
import android.util.Log;

import com.cylazo.dhwr.DHWR;

import java.util.ArrayList;

public class DHWRService
{
	private static final String TAG = "DhwrService";
	private static final boolean DEBUG = false;

	/**
	 * Points accumulate here across strokes until clearInk; each recognize call reads the whole
	 * buffer.
	 */
	private DHWR.Ink mInk = new DHWR.Ink();
	private DHWR.Setting mSetting = new DHWR.Setting();
	/**
	 * Set only when the engine reports status 12, and cleared only through setEngineState.
	 */
	private boolean mIsBusyEngine = false;
	/**
	 * 0 means not chosen yet; setMode then fills in WANSUNG with auto-space and keeps it for later
	 * calls.
	 */
	private int mKoreanRecogType = 0;
	private String mSymbolModeCodeSet = ".!-?#&^~%$*+=";
	private String mEngKorModeCodeSet = ".";
	private boolean mHasSymbolMode = false;
	/**
	 * Character set passed to the engine by setMode; it keeps its previous value when setMode gets
	 * an empty list.
	 */
	private String mCodeSet = mSymbolModeCodeSet;

	public DHWRService() 
	{
		create();
	}

	public DHWRService( String hDICPath )
	{
		create( hDICPath );
	}

	/**
	 * Sets the resource path before DHWR.Create and the library path after it; a nonzero Create
	 * result is only logged.
	 */
	public void create( String hDICPath )
	{
		byte[] value = new byte[8];
		value[0] = 0;
		DHWR.SetParam(8, value);
		DHWR.SetExternalResourcePath(hDICPath.toCharArray());
		int ret = DHWR.Create();
		if (ret != 0)
			Log.e(TAG, "DHWR Create: " + ret);

		DHWR.SetExternalLibraryPath("/system/lib/".toCharArray());
	}

	public void create()
	{
		byte[] value = new byte[8];
		value[0] = 0;
		DHWR.SetParam(8, value);
		DHWR.SetExternalResourcePath("/system/hdic/".toCharArray());
		int ret = DHWR.Create();
		if (ret != 0)
			Log.e(TAG, "DHWR Create: " + ret);

		DHWR.SetExternalLibraryPath("/system/lib/".toCharArray());
	}

	public void close()
	{
		int ret = DHWR.Close();
		if (ret != 0)
			Log.e(TAG, "DHWR Close: " + ret);
	}

	public void clearInk()
	{
		mInk.Clear();
	}

	public void setKoreanRecogType(int koreanType)
	{
		mKoreanRecogType = koreanType;
	}

	/**
	 * A null path falls back to /system/usr/hdic/, not the /system/hdic/ used by create().
	 */
	public void setKExternalResourcePath(String hDICPath)
	{
		if(hDICPath==null)
			DHWR.SetExternalResourcePath("/system/usr/hdic/".toCharArray());
		else
			DHWR.SetExternalResourcePath(hDICPath.toCharArray());
	}

	public void addPoint(short baseX, short baseY)
	{
		if (mInk.AddPoint(baseX, baseY) == false)
			Log.e(TAG, "DHWR addPoint failed");
	}

	public void endStroke()
	{
		if (mInk.EndStroke() == false)
			Log.e(TAG, "DHWR endStroke failed");
	}

	/**
	 * Lang 101 (TYPE_KOREAN) and 0 (TYPE_ENGLISH) each also add 133, the TYPE_SYMBOL code, in
	 * multi-line mode and pick the short code set. Any other language picks the symbol code set,
	 * which wins over English or Korean in the same list. Example: [TYPE_ENGLISH, TYPE_NUMERIC]
	 * ends with mSymbolModeCodeSet.
	 */
	public void setMode(ArrayList<Language> languages)
	{
		mSetting.ClearLanguage();
		mHasSymbolMode = false;

		// Language Setting
		for (int i = 0; i < languages.size(); i++) {
			if (languages.get(i).lang == 101) {
				if (mKoreanRecogType == 0) {
					mKoreanRecogType = DHWR.DTYPE_WANSUNG | DHWR.DTYPE_AUTO_SPACE;
				}
				mSetting.AddLanguage(languages.get(i).lang, mKoreanRecogType);

				mSetting.AddLanguage(133, DHWR.DTYPE_MULTI_LINE | DHWR.DTYPE_AUTO_SPACE);
				mCodeSet = mEngKorModeCodeSet;
			} else if ( languages.get(i).lang == 0) {
				mSetting.AddLanguage(languages.get(i).lang, languages.get(i).type | DHWR.DTYPE_AUTO_SPACE);

				mSetting.AddLanguage(133, DHWR.DTYPE_MULTI_LINE | DHWR.DTYPE_AUTO_SPACE);
				mCodeSet = mEngKorModeCodeSet;
			} else {
				mSetting.AddLanguage(languages.get(i).lang, languages.get(i).type | DHWR.DTYPE_AUTO_SPACE);
				mHasSymbolMode = true;
			}
		}
		
		if( mHasSymbolMode == true ) {
			mCodeSet = mSymbolModeCodeSet;
		}

		mSetting.SetUserCharSet(mCodeSet.toCharArray());
	}
	
	/**
	 * Only changes the string; it reaches the engine at the next setMode that picks the symbol
	 * code set.
	 */
	public void SetUserCharSet(String codeSet)
	{
		mSymbolModeCodeSet = codeSet;
	}

	/**
	 * Returns false without touching the engine when setMode has added no language.
	 */
	public Boolean setAttribute(int type)
	{
		if (mSetting.GetLanguageSize() == 0)
		{
			return false;
		}
		mSetting.SetMode(type);
		// Ten candidates match the ten ranks that recognize reads.
		mSetting.SetCandidateSize(10);
		mSetting.SetContinuity(true);

		DHWR.SetAttribute(mSetting);

		return true;
	}

	/**
	 * Replaces the engine attributes with a single-candidate setting for language 128, so
	 * setAttribute must run again before text recognition.
	 */
	public String gestureRecognize()
	{
		String result = "";

		DHWR.Setting setting = new DHWR.Setting();
		setting.SetMode(0);
		setting.SetCandidateSize(1);
		setting.SetContinuity(true);

		setting.AddLanguage(128, DHWR.DTYPE_NONE);

		DHWR.SetAttribute(setting);

		DHWR.Result r = new DHWR.Result();

		// only the low 16 bits of the engine result carry the status code
		short iResult = (short) DHWR.Recognize(mInk, r);
		if(iResult == 0)
		{
			DHWR.Block b = r.get(0).get(0); 
			// Only the low byte of the first character of the top candidate is used.
			byte nGesture = (byte)b.candidates.get(0).charAt(0);

			result = convertGesture(nGesture);
		}
		return result;
	}
	
	public String heartRecognize()
	{
		String result = "";

		DHWR.Setting setting = new DHWR.Setting();
		setting.SetMode(0);
		setting.SetCandidateSize(5);
		setting.SetContinuity(true);
		
		setting.AddLanguage(127, DHWR.DTYPE_NONE);

		DHWR.SetAttribute(setting);

		DHWR.Result r = new DHWR.Result();

		short iResult = (short) DHWR.Recognize(mInk, r);
		if(iResult == 0)
		{
			DHWR.Block b = r.get(0).get(0);
			result = b.candidates.get(0);
		}
		
		setting.ClearLanguage();
		return result;
	}

	/**
	 * Codes other than 32, 8 and 13 give an empty string.
	 */
	public String convertGesture(byte nGesture)
	{
		String result = "";

		if( nGesture == 32 )
			result = "Gesture Space";
		else if( nGesture == 8 )
			result = "Gesture BackSpace";
		else if( nGesture == 13 )
			result = "Gesture Return";

		return result;
	}

	public String recognize()
	{
		String resultStr = "";
		String tmpStr = "";
		boolean is_exit = false;

		// Call recognize function
		DHWR.Result r = new DHWR.Result();
		short iResult = (short) DHWR.Recognize(mInk, r);

		switch (iResult) {
		case 0:
			// Rank k joins the k-th candidate of every block across all lines, adding ", " after
			// each complete rank; the first block with fewer than k+1 candidates ends the loop.
			// Example: blocks with [a, b, e] and [c, d] give "ac, ", then "ac, bd, ", then at rank
			// 2 "ac, bd, e" before stopping.
			for (int k = 0; k < 10; k++) {
				for (int i = 0; i < r.size(); i++) {
					DHWR.Line l = r.get(i); 
					for (int j = 0; j < l.size(); j++) {
						DHWR.Block b = l.get(j);
						if (b.candidates.size() <= k) {
							is_exit = true;
							break;
						}
						tmpStr = b.candidates.get(k);
						resultStr += tmpStr;
					}
					if (is_exit) {
						break;
					}
				}
				if (is_exit ) {
					break;
				}
				else {
					resultStr += ", ";
				}
			}
			break;			

		case 1:
			break;
		// Statuses other than 0 return an empty string; 12 also marks the engine busy.
		case 12:
			mIsBusyEngine = true;
			break;			
		case 7:
			Log.e(TAG, "DHWR invalid model");
			break;
		default:
			break;
		}

		return resultStr;
	}

	public boolean isBusyEngine()
	{
		return mIsBusyEngine;
	}

	public void setEngineState( boolean state )
	{
		mIsBusyEngine = state;
	}

	/**
	 * A rate of 0 means 40. The area only changes mSetting, which reaches the engine at the next
	 * setAttribute.
	 */
	public void setWritingArea( Rect hRect, int nSizeRate )
	{
		int nRate = nSizeRate;
		if( nSizeRate == 0 )
			nRate = 40;

		mSetting.SetWritingArea(hRect.left, hRect.top, hRect.right, hRect.bottom, nRate);
	}

	public int getInkCounter()
	{
		return mInk.GetSize();
	}
}
