/*
 * An activity shows the English keyboard types as a single-choice list with a preview image, and
 * it saves a choice only when OK is pressed. On create, the stored string under
 * "eng_keyboard_type_key" is matched against eng_keyboard_types_values to give the starting index.
 * Tapping a row updates mCurengKeyboardType and the preview. OK writes the value at that index
 * back and finishes, while Cancel finishes without writing.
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

public class EngKeyboardTypePreference  extends Activity{
    private ListView mengKeyboardTypeListView;

    /**
     * Index into mEntryValues shared by the list, the preview and OK. It is -1 when the stored
     * value is not among the entries.
     */
    private int mCurengKeyboardType = 0;

    SharedPreferences sp;
    String[] mEntryValues;
    ImageView mPreviewImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.eng_keyboard_type);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        mEntryValues = getResources().getStringArray(R.array.eng_keyboard_types_values);

        // The default is an int resource, turned into a string so it can be compared with the
        // string entries.
        mCurengKeyboardType = findIndexOfListView(sp.getString("eng_keyboard_type_key", 
                Integer.toString(getResources().getInteger(R.integer.config_eng_keyboard_type))));

        ListViewSettings();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // setContentView replaces every view, so ListViewSettings must run again to rebind the
        // list, preview and buttons. The current index survives because it lives in a field.
        setContentView(R.layout.eng_keyboard_type);

        ListViewSettings();
    }

    private void ListViewSettings() {
        mengKeyboardTypeListView = (ListView)findViewById(R.id.eng_keyboard_type_list);

        ImagePreviewer(mCurengKeyboardType);
        mengKeyboardTypeListView.setOnItemClickListener(mEngKeyboardTypeListClickListener);
        mengKeyboardTypeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mengKeyboardTypeListView.setAdapter(ArrayAdapter.createFromResource(
                this, R.array.eng_keyboard_types, android.R.layout.simple_list_item_single_choice));
        mengKeyboardTypeListView.setItemChecked(mCurengKeyboardType, true);

        findViewById(R.id.cancel_button_ekt).setOnClickListener(mCancelButtonClickListner);
        findViewById(R.id.ok_button_ekt).setOnClickListener(mOkButtonClickListener);
    }

    View.OnClickListener mOkButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sp.edit();
            // An index of -1 is written as the string "-1".
            editor.putString("eng_keyboard_type_key", findIndexOfValue(mCurengKeyboardType));
            editor.commit();
            finish();
        }
    };

    View.OnClickListener mCancelButtonClickListner = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    AdapterView.OnItemClickListener mEngKeyboardTypeListClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mCurengKeyboardType = position;
            ImagePreviewer(mCurengKeyboardType);
        }
    };

    public int findIndexOfListView(String value) {
        if (value != null && mEntryValues != null) {
            // The search runs from the end, so with duplicate values the highest matching index is
            // returned.
            for (int i = mEntryValues.length - 1; i >= 0; i--) {
                if (mEntryValues[i].equals(value)) {
                    return i;
                }
            }
        } 
        return -1;
    }

    private String findIndexOfValue(int id) {
        // The id must also be below mEntryValues.length, since only the lower bound is checked
        // here.
        return (mEntryValues != null && id >= 0) ? mEntryValues[id] : "-1";
    }

    /*
     * if image resource changes, look through the short sequence of image switcing 
     */
    private void ImagePreviewer(int which) {
        mPreviewImg = (ImageView)findViewById(R.id.eng_keyboard_type_preview);

        // Only indices 0 and 1 set an image. Any other index leaves the preview as it was.
        switch(which) {
        case 0:
            mPreviewImg.setImageResource(R.drawable.preview_keypad_3_02);
            break;
        case 1:
            mPreviewImg.setImageResource(R.drawable.preview_keypad_3_01);
            break;
        }	
    }

}
