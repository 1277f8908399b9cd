/*
 * Lets the user pick a Korean keyboard type from a single-choice list with a preview image, and
 * writes it to default shared preferences under "kor_keyboard_type_key" only when OK is pressed.
 * onCreate turns the stored value string into a list position through the
 * kor_keyboard_types_values array. ListViewSettings then binds the list, preview and buttons
 * around that position. Row taps change only the in-memory position and the preview; OK maps the
 * position back to its value string and commits it, while Cancel closes without writing.
 */
package com.almero.inputmethod.skyime;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class KorKeyboardTypePreference extends Activity {

	SharedPreferences sp;
	ImageView mPreviewImg;
	String[] mEntryValues;
	private ListView mKorKeyboardTypeListView;
	/**
	 * List position, not the stored value; it is -1 when the stored string matches no entry.
	 */
	private int mCurKorKeyboardType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kor_keyboard_type);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mEntryValues = getResources().getStringArray(R.array.kor_keyboard_types_values);
		// The default integer is turned into a string so it can be matched against the string
		// entries.
		mCurKorKeyboardType = findIndexOfListView(sp.getString("kor_keyboard_type_key",
		        Integer.toString(getResources().getInteger(R.integer.config_kor_keyboard_type))));
		
		ListViewSettings();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new layout replaces every view, so ListViewSettings must rebind them;
		// mCurKorKeyboardType keeps any tapped but unsaved choice across the change.
		setContentView(R.layout.kor_keyboard_type);
		ListViewSettings();
	}
	
	private void ListViewSettings() {
		mKorKeyboardTypeListView = (ListView) findViewById(R.id.kor_keyboard_type_list);
		ImagePreviewer(mCurKorKeyboardType);
		mKorKeyboardTypeListView.setOnItemClickListener(mKorKeyboardTypeListClickListener);
		mKorKeyboardTypeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mKorKeyboardTypeListView.setAdapter(ArrayAdapter.createFromResource(this, R.array.kor_keyboard_types,
		        android.R.layout.simple_list_item_single_choice));
		mKorKeyboardTypeListView.setItemChecked(mCurKorKeyboardType, true);
		findViewById(R.id.cancel_button_kkt).setOnClickListener(mCancelButtonClickListner);
		findViewById(R.id.ok_button_kkt).setOnClickListener(mOkButtonClickListener);
	}
	
	public int findIndexOfListView(String value) {
		if (value == null || mEntryValues == null) {
			return -1;
		}
		// Scans from the end, so with duplicate entries the higher index wins.
		for (int i = mEntryValues.length - 1; i >= 0; --i) {
			if (mEntryValues[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	// Set the on-click listener for the OK button
	View.OnClickListener mOkButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences sp;
			sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = sp.edit();
			// Stores the entry string, not the position; for example position 2 stores
			// mEntryValues[2]. commit writes synchronously before finish closes the activity.
			editor.putString("kor_keyboard_type_key", findIndexOfValue(mCurKorKeyboardType));
			editor.commit();
			// Activity Finish
			finish();
		}
	};

	// Set the on-click listener for the cancel button
	View.OnClickListener mCancelButtonClickListner = new View.OnClickListener() {
		public void onClick(View v) {
			// Activity Finish
			finish();
		}
	};

	// Set the on-click listener for the list of keyboard types
	AdapterView.OnItemClickListener mKorKeyboardTypeListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mCurKorKeyboardType = position;
			ImagePreviewer(mCurKorKeyboardType);
		}
	};

	private String findIndexOfValue(int id) {
		// A position of -1, left when the stored value matched no entry and no row was tapped,
		// gives the string "-1" instead of indexing the array.
		return (mEntryValues != null && id >= 0) ? mEntryValues[id] : "-1";
	}

	private void ImagePreviewer(int which) {
		
		mPreviewImg = (ImageView) findViewById(R.id.kor_keyboard_type_preview);

		// Positions 0 to 4 map in order to the five preview drawables; any other position,
		// including -1, leaves the image unchanged.
		switch (which) {
		case 0:
			mPreviewImg.setImageResource(R.drawable.preview_keypad_2_01);
			break;
		case 1:
			mPreviewImg.setImageResource(R.drawable.preview_keypad_2_02);
			break;
		case 2:
			mPreviewImg.setImageResource(R.drawable.preview_keypad_2_03);
			break;
		case 3:
			mPreviewImg.setImageResource(R.drawable.preview_keypad_2_04);
			break;
		case 4:
			mPreviewImg.setImageResource(R.drawable.preview_keypad_2_05);
			break;
		}
	}
}
