/*
 * A preference dialog lets the user pick one of five pen colors and stores the chosen ARGB value
 * as an int under "hwr_pen_color_key" in the default shared preferences. onBindView reads the
 * stored color and turns it into a list index in mCurColor. onPrepareDialogBuilder then builds the
 * list and checks the row at that index. A row click saves the matching color and closes the
 * dialog. Index and color are linked only by the two switch statements in saveColorForIndex and
 * onBindView, so those must stay in step with the list order.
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

public class ColorDialogPreference extends DialogPreference {

    private View mColorView;
    private ListView mColorListView;

    /**
     * Selected row, 0 to 4. It is set from the stored color in onBindView and from row clicks, and
     * it is read both to check the row when the dialog opens and by the adapter to tick a row.
     */
    private int mCurColor = 0;

    private ImageTextAdapter mColorAdapter;

    public ColorDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorDialogPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes a list index, not a color. For example setValue(2) stores 0xFFFF7E00, and any index
     * outside 0 to 4 stores the configured default color.
     */
    public void setValue(int colorIdx) {
        saveColorForIndex(colorIdx);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        Context context = getContext();
        mColorView = ((LayoutInflater) 
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pen_color, null);
        builder.setView(mColorView);

        mColorListView = (ListView)mColorView.findViewById(R.id.color_list);

        ArrayList<ImageText> colorItems = new ArrayList<ImageText>();
        ImageText ListBlue = new ImageText(context.getResources().getDrawable(R.drawable.pen_blue),
                context.getResources().getString(R.string.color_blue));
        ImageText ListGreen = new ImageText(context.getResources().getDrawable(R.drawable.pen_green),
                context.getResources().getString(R.string.color_green));
        ImageText ListOrange = new ImageText(context.getResources().getDrawable(R.drawable.pen_orange),
                context.getResources().getString(R.string.color_orange));
        ImageText ListPink = new ImageText(context.getResources().getDrawable(R.drawable.pen_pink),
                context.getResources().getString(R.string.color_pink));
        ImageText ListBlack = new ImageText(context.getResources().getDrawable(R.drawable.pen_black),
                context.getResources().getString(R.string.color_black));

        // The order of these entries must match the index cases in saveColorForIndex and
        // onBindView: 0 blue, 1 green, 2 orange, 3 pink, 4 black.
        colorItems.clear();
        colorItems.add(ListBlue);
        colorItems.add(ListGreen);
        colorItems.add(ListOrange);
        colorItems.add(ListPink);
        colorItems.add(ListBlack);

        mColorAdapter = new ImageTextAdapter(context, R.layout.pen_settings_list, colorItems);
        
        mColorListView.setAdapter(mColorAdapter);

        mColorListView.setOnItemClickListener(mColorListClickListener);
        mColorListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // mCurColor was last set by onBindView or a click, so the dialog opens with the stored
        // color checked.
        mColorListView.setItemChecked(mCurColor, true);
        mColorListView.setSelection(mCurColor);

        builder.setInverseBackgroundForced(true);
    }

    /**
     * The click saves at once and closes the dialog, so the choice persists without any OK button.
     */
    AdapterView.OnItemClickListener mColorListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mCurColor = position;

            saveColorForIndex(mCurColor);

            // For a DialogPreference this dismisses the dialog if it is showing.
            onActivityDestroy();
        }
    };

    private void saveColorForIndex(int colorIdx) {
        Context context = getContext();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Kept when colorIdx matches no case below, so an out-of-range index writes the configured
        // default.
        int color = context.getResources().getInteger(R.integer.config_default_hwr_pen_color);

        switch (colorIdx) {
        case 0:
            color = 0xFF005ED2;
            break;
        case 1 :
            color = 0xFF0DA200;
            break;
        case 2 :
            color = 0xFFFF7E00;
            break;
        case 3 :
            color = 0xFFFF00FF;
            break;
        case 4:
            color = 0xFF000000;
            break;
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("hwr_pen_color_key", color);
        // commit writes synchronously, so the value is on disk before the dialog closes.
        editor.commit();
    }

    @Override
    protected void onBindView(View view) {
        Context context = getContext();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The configured default is used when no color has been saved yet.
        int color = sp.getInt("hwr_pen_color_key", 
                context.getResources().getInteger(R.integer.config_default_hwr_pen_color));

        // Reverse of saveColorForIndex. A stored value that matches none of the five colors
        // leaves mCurColor unchanged, which is 0 on the first bind.
        switch (color) {
        case 0xFF005ED2:
            mCurColor = 0;
            break;
        case 0xFF0DA200:
            mCurColor = 1;
            break;
        case 0xFFFF7E00:
            mCurColor = 2;
            break;
        case 0xFFFF00FF:
            mCurColor = 3;
            break;
        case 0xFF000000:
            mCurColor = 4;
            break;
        }

        // mCurColor is updated before the superclass binds the view.
        super.onBindView(view);
    }

    /**
     * Pairs a swatch drawable with its label. getColor returns the label text, not a color value.
     */
    class ImageText {
        private Drawable mImage;
        private String mColor;

        public ImageText(Drawable _image, String _color) {
            mImage = _image;
            mColor = _color;
        }

        public Drawable getImage() {
            return this.mImage;
        }

        public String getColor() {
            return this.mColor;
        }
    }

    /**
     * Renders each row from the same list it was built with, ticking the row whose position equals
     * mCurColor.
     */
    private class ImageTextAdapter extends ArrayAdapter<ImageText> {
        private ArrayList<ImageText> mItems;

        public ImageTextAdapter(Context context, int resource, ArrayList<ImageText> items) {
            super(context, resource, items);
            this.mItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = getContext();
            View v = convertView;

            // A recycled row is reused, and only a missing one is inflated from pen_settings_list.
            if (v == null) {
                LayoutInflater viewInflater = 
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = viewInflater.inflate(R.layout.pen_settings_list, null);
            }

            ImageText it = mItems.get(position);
            if (it != null) {
                ImageView iv = (ImageView) v.findViewById(R.id.image);
                CheckedTextView tv = (CheckedTextView) v.findViewById(R.id.text);

                if (iv != null) {
                    iv.setBackgroundDrawable(it.getImage());
                }

                if (tv != null) {
                    tv.setText(it.getColor());

                    // The tick is set from mCurColor on every bind, so recycled rows never keep a
                    // stale check.
                    if (mCurColor == position) {
                        tv.setChecked(true);
                    } else {
                        tv.setChecked(false);
                    }
                }
            }
            return v;
        }
    }
}
