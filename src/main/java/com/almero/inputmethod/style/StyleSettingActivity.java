/*
 * Lets the user pick a keyboard theme from a single-choice list with a preview image, and saves it
 * to default shared preferences under "theme_type" only when OK is pressed. onCreate reads the
 * stored theme string, or the config_default_keyboard_theme_id default, and converts it to a list
 * position through the theme_types_values array. ListViewSettings then binds the list, preview and
 * buttons around that position. Row taps update only mCurTheme and the preview; OK writes the
 * entry string for that position, and Cancel closes without saving.
 */
package com.almero.inputmethod.style;

import com.almero.inputmethod.skyime.R;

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

public class StyleSettingActivity extends Activity {

	SharedPreferences sp;
	ImageView mPreviewImg;
	String[] mEntryValues;
	private ListView mThemeListView;
	/**
	 * List position. The initial 1 is replaced in onCreate, and it becomes -1 when the stored
	 * string matches no entry.
	 */
	private int mCurTheme = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.style_setting);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mEntryValues = getResources().getStringArray(R.array.theme_types_values);
		mCurTheme = findIndexOfListView(sp.getString("theme_type",
		        Integer.toString(getResources().getInteger(R.integer.config_default_keyboard_theme_id))));
		ListViewSettings();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change rebuilds the views, so the listeners and check mark are bound
		// again; mCurTheme keeps any tapped but unsaved choice.
		setContentView(R.layout.style_setting);
		ListViewSettings();
	}

	private void ListViewSettings() {
		mThemeListView = (ListView) findViewById(R.id.theme_type_list);
		ImagePreviewer(mCurTheme);
		mThemeListView.setOnItemClickListener(mThemeListClickListener);
		mThemeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mThemeListView.setAdapter(ArrayAdapter.createFromResource(this, R.array.theme_type_entries,
		        android.R.layout.simple_list_item_single_choice));
		mThemeListView.setItemChecked(mCurTheme, true);
		findViewById(R.id.cancel_button).setOnClickListener(mCancelButtonClickListner);
		findViewById(R.id.ok_button).setOnClickListener(mOkButtonClickListener);
	}

	// Set the on-click listener for the OK button
	View.OnClickListener mOkButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferences sp;
			sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = sp.edit();
			// Saves the value string for the chosen row, not the position; for example position 0
			// stores mEntryValues[0].
			editor.putString("theme_type", findIndexOfValue(mCurTheme));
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

	// Set the on-click listener for the list of theme
	AdapterView.OnItemClickListener mThemeListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mCurTheme = position;
			ImagePreviewer(mCurTheme);
		}
	};

	private void ImagePreviewer(int which) {

		mPreviewImg = (ImageView) findViewById(R.id.theme_type_preview);

		// Positions do not map to the drawables in numeric order: 0 shows preview_keypad_1_04 and
		// 2 shows preview_keypad_1_01. Positions outside 0 to 3 leave the image unchanged.
		switch (which) {
		case 0:
			mPreviewImg.setImageResource(R.drawable.preview_keypad_1_04);
			break;
		case 1:
			mPreviewImg.setImageResource(R.drawable.preview_keypad_1_03);
			break;
		case 2:
			mPreviewImg.setImageResource(R.drawable.preview_keypad_1_01);
			break;
		case 3:
			mPreviewImg.setImageResource(R.drawable.preview_keypad_1_02);
			break;
		}
	}

	public int findIndexOfListView(String value) {
		if (value == null || mEntryValues == null) {
			return -1;
		}
		// Scans from the end, so with duplicate entries the index of the last match is returned.
		for (int i = mEntryValues.length - 1; i >= 0; --i) {
			if (mEntryValues[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private String findIndexOfValue(int id) {
		return (mEntryValues != null) ? mEntryValues[id] : "-1";
	}

}
