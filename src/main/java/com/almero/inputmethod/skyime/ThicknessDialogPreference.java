/*
 * Dialog preference for choosing a handwriting pen width from five fixed widths (1, 3, 5, 7 and 9
 * px), stored as an int under "hwr_pen_thickness_key". onBindView reads the stored width and
 * converts it to a row index in mCurThickness. onPrepareDialogBuilder then builds a list of
 * preview-image and label rows with that row checked. Tapping a row saves at once through
 * saveThicknessForIndex, which writes the width and updates the summary, and then closes the
 * dialog. setValue takes the same save path for callers that hold an index.
 */
package com.almero.inputmethod.skyime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

public class ThicknessDialogPreference extends DialogPreference {

	/**
	 * Pairs a preview drawable with its thickness label.
	 */
	class ImageText {
		private Drawable mImage;
		private String mThickness;

		public ImageText(Drawable _image, String _thickness) {
			mImage = _image;
			mThickness = _thickness;
		}

		public Drawable getImage() {
			return mImage;
		}

		public String getThickness() {
			return mThickness;
		}

	}

	private ListView mThicknessListView;
	/**
	 * Row index, not a width. It starts at 2 (the 5 px row) and keeps its value when onBindView
	 * finds a stored width outside the five known ones.
	 */
	private int mCurThickness = 2;
	private ImageTextAdapter mThicknessAdapter;
	private View mThicknessView;

	public ThicknessDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ThicknessDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Stores the thickness for the given list index
	public void setValue(int value) {
		// The argument is a row index 0 to 4, not a width; for example 3 stores 7.
		saveThicknessForIndex(value);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		Context context = getContext();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated fresh each time the dialog is built, so each opening gets a new list and
		// adapter.
		mThicknessView = inflater.inflate(R.layout.pen_thickness, null);

		builder.setView(mThicknessView);
		mThicknessListView = (ListView) mThicknessView.findViewById(R.id.thickness_list);

		ArrayList<ImageText> thicknessItems = new ArrayList<ImageText>();

		// Each row pairs a pen-size preview drawable with a label; the labels are the same strings
		// saveThicknessForIndex puts in the summary.
		ImageText ListThickness01 = new ImageText(context.getResources().getDrawable(
		        R.drawable.popup_pen_size_1px), context.getResources().getString(R.string.thinkness_1));
		ImageText ListThickness02 = new ImageText(context.getResources().getDrawable(
		        R.drawable.popup_pen_size_3px), context.getResources().getString(R.string.thinkness_3));
		ImageText ListThickness03 = new ImageText(context.getResources().getDrawable(
		        R.drawable.popup_pen_size_5px), context.getResources().getString(R.string.thinkness_5));
		ImageText ListThickness04 = new ImageText(context.getResources().getDrawable(
		        R.drawable.popup_pen_size_7px), context.getResources().getString(R.string.thinkness_7));
		ImageText ListThickness05 = new ImageText(context.getResources().getDrawable(
		        R.drawable.popup_pen_size_9px), context.getResources().getString(R.string.thinkness_9));

		// Row order must match the index mapping in saveThicknessForIndex and onBindView. For
		// example, row 3 is 7 px.
		thicknessItems.clear();
		thicknessItems.add(ListThickness01);
		thicknessItems.add(ListThickness02);
		thicknessItems.add(ListThickness03);
		thicknessItems.add(ListThickness04);
		thicknessItems.add(ListThickness05);

		mThicknessAdapter = new ImageTextAdapter(context, R.layout.pen_settings_list, thicknessItems);
		mThicknessListView.setAdapter(mThicknessAdapter);

		mThicknessListView.setOnItemClickListener(mThicknessListClickListener);
		mThicknessListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// mCurThickness comes from the stored width read in onBindView, so the dialog opens with
		// the saved width checked and scrolled into view.
		mThicknessListView.setItemChecked(mCurThickness, true);
		mThicknessListView.setSelection(mCurThickness);

		builder.setInverseBackgroundForced(true);
	}

	AdapterView.OnItemClickListener mThicknessListClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Saves on tap with no OK step; onActivityDestroy then dismisses the dialog if it is
			// showing.
			mCurThickness = position;
			saveThicknessForIndex(mCurThickness);
			onActivityDestroy();
		}
	};

	private void saveThicknessForIndex(int thicknessIdx) {

		Context context = getContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		// This fallback is written when the index is outside 0 to 4, and in that case the summary
		// is left as it was.
		int thickness = context.getResources().getInteger(R.integer.config_default_hwr_pen_thickness);

		switch (thicknessIdx) {

		case 0:
			thickness = 1;
			setSummary(context.getResources().getString(R.string.thinkness_1));
			break;
		case 1:
			thickness = 3;
			setSummary(context.getResources().getString(R.string.thinkness_3));
			break;
		case 2:
			thickness = 5;
			setSummary(context.getResources().getString(R.string.thinkness_5));
			break;
		case 3:
			thickness = 7;
			setSummary(context.getResources().getString(R.string.thinkness_7));
			break;
		case 4:
			thickness = 9;
			setSummary(context.getResources().getString(R.string.thinkness_9));
			break;
		}

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("hwr_pen_thickness_key", thickness);
		// commit writes synchronously, so the width is stored before the dialog closes.
		editor.commit();
	}

	@Override
	protected void onBindView(View view) {

		Context context = getContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

		int thickness = sp.getInt("hwr_pen_thickness_key",
		        context.getResources().getInteger(R.integer.config_default_hwr_pen_thickness));

		// Reverse of saveThicknessForIndex: 1→0, 3→1, 5→2, 7→3, 9→4. Any other stored width leaves
		// mCurThickness unchanged.
		switch (thickness) {
		case 1:
			mCurThickness = 0;
			break;

		case 3:
			mCurThickness = 1;
			break;

		case 5:
			mCurThickness = 2;
			break;

		case 7:
			mCurThickness = 3;
			break;

		case 9:
			mCurThickness = 4;
			break;

		}

		super.onBindView(view);
	}

	private class ImageTextAdapter extends ArrayAdapter<ImageText> {

		/**
		 * Same list that was passed to the superclass, kept so getView can read items by position.
		 */
		private ArrayList<ImageText> items;

		public ImageTextAdapter(Context context, int textViewResourceId, ArrayList<ImageText> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			Context context = getContext();

			View v = convertView;
			// Reuses a recycled row when the list offers one, and inflates pen_settings_list only
			// otherwise.
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.pen_settings_list, null);
			}

			ImageText it = items.get(position);

			if (it != null) {

				ImageView iv = (ImageView) v.findViewById(R.id.image);
				CheckedTextView tv = (CheckedTextView) v.findViewById(R.id.text);

				if (iv != null) {
					// The preview is set as the background, so it is stretched to the image view's
					// bounds.
					iv.setBackgroundDrawable(it.getImage());
				}
				if (tv != null) {
					tv.setText(it.getThickness());
					// The check mark follows mCurThickness rather than the list's own checked
					// state. Both branches are needed because a recycled row may still carry an
					// old check.
					if (mCurThickness == position) {
						tv.setChecked(true);
					}
					else {
						tv.setChecked(false);
					}
				}
			}
			return v;
		}
	}

}
