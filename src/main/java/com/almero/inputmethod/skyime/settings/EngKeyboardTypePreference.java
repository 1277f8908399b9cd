/*
 * Shows the English keyboard layouts as a single-choice list with a preview image, and saves the
 * chosen layout's value string to the default shared preferences under "eng_keyboard_type_key"
 * when OK is pressed. On creation and on each new intent, the stored value (or the resource
 * default) is turned into a list position through the values array. That position is kept in
 * mCurEngKeyboardType: list clicks change it and the OK handler reads it. ListViewSettings looks
 * up and wires the list, preview and buttons, so it runs again whenever the layout is inflated
 * anew. Cancel and the action bar home button close the screen without saving.
 */
package com.almero.inputmethod.skyime.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.almero.inputmethod.skyime.R;
import com.almero.inputmethod.style.RecycleUtil;

public class EngKeyboardTypePreference extends Activity {

    private static final boolean DEBUG = false;
    private static final String TAG = EngKeyboardTypePreference.class.getSimpleName();
    
    /**
     * Selected list position, shared by the click handler, the preview and the OK handler; it
     * indexes mEntryValues and is not itself the stored value.
     */
    private int mCurEngKeyboardType = 0;
    
    /**
     * Stored preference values, indexed by the same positions as the rows shown from
     * R.array.eng_keyboard_types.
     */
    String[] mEntryValues;
    String[] mKeyboardType;
    String[] mKeyboardTypeSummary;

    private ListView mEngKeyboardTypeListView;
    ImageView mPreviewImg;

    SharedPreferences sp;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eng_keyboard_type);

        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Must be loaded before findIndexOfListView runs, which returns -1 while this array is
        // null.
        mEntryValues = getResources().getStringArray(R.array.eng_keyboard_types_values);
        // The preference holds a string, so the resource default is converted to its decimal text
        // (an integer 1 becomes "1") before it is looked up among the values; a value with no
        // match gives -1.
        mCurEngKeyboardType = findIndexOfListView(sp.getString("eng_keyboard_type_key", 
        		Integer.toString(getResources().getInteger(R.integer.config_eng_keyboard_type))));
        ListViewSettings();
        
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Re-reads the saved choice, so a reused instance drops any clicked but unconfirmed
        // position.
        mCurEngKeyboardType = findIndexOfListView(sp.getString("eng_keyboard_type_key", 
        		Integer.toString(getResources().getInteger(R.integer.config_eng_keyboard_type))));
        ListViewSettings();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Inflating the layout again replaces every view, so all lookups and listeners must be
        // redone; the selected position survives because the activity object is kept.
        setContentView(R.layout.eng_keyboard_type);
        ListViewSettings();
    }
    
    /**
     * Finds the views in the current layout, shows the preview for the current position and checks
     * that row.
     */
    private void ListViewSettings() {
        mEngKeyboardTypeListView = (ListView) findViewById(R.id.eng_keyboard_type_list);

        ImagePreviewer(mCurEngKeyboardType);

        mEngKeyboardTypeListView.setOnItemClickListener(mEngKeyboardTypeListClickListener);
        mEngKeyboardTypeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mEngKeyboardTypeListView.setAdapter(ArrayAdapter.createFromResource(this,
                R.array.eng_keyboard_types, android.R.layout.simple_list_item_single_choice));
        mEngKeyboardTypeListView.setItemChecked(mCurEngKeyboardType, true);

        findViewById(R.id.cancel_button).setOnClickListener(mCancelButtonClickListner);
        findViewById(R.id.ok_button).setOnClickListener(mOkButtonClickListener);

        findViewById(R.id.cancel_button).setOnClickListener(mCancelButtonClickListner);
        findViewById(R.id.ok_button).setOnClickListener(mOkButtonClickListener);
    }

    /**
     * Walks the values from the last entry down and returns the first match it meets, so a
     * duplicated value resolves to its highest position. If the values were {"x","y"}, "y" gives 1
     * and "z" gives -1. A null value or array also gives -1.
     */
    public int findIndexOfListView(String value) {
    	if (value != null && mEntryValues != null) {
            for (int i = mEntryValues.length - 1; i >= 0; --i) {
                if (mEntryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    /**
     * Inverse of findIndexOfListView: returns the value string for a position, or "-1" for a
     * negative position or a null array; callers must pass a position below the array length.
     */
    private String findIndexOfValue(int id) {
    	if (mEntryValues != null && id >= 0) {
    		return mEntryValues[id];
    	} else return "-1";    	
    }
     
    /**
     * Only positions 0 and 1 set a drawable; any other position leaves the current image in place.
     * The view is looked up on each call, so it stays current after the layout is inflated again.
     */
    private void ImagePreviewer(int imagType) {
        mPreviewImg = (ImageView) findViewById(R.id.eng_keyboard_type_preview);
        switch (imagType) {
        case 0:
            mPreviewImg.setImageResource(R.drawable.preview_keypad_2_02);
            break;
        case 1:
            mPreviewImg.setImageResource(R.drawable.preview_keypad_2_01);
            break;

        default:
            break;
        }

    }

    /**
     * Saves the value for the selected position; commit writes synchronously, so the value is
     * stored before finish closes the screen.
     */
    View.OnClickListener mOkButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("eng_keyboard_type_key", findIndexOfValue(mCurEngKeyboardType));
            editor.commit();

            finish();
        }
    };

    View.OnClickListener mCancelButtonClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Changes only the in-memory position and the preview; nothing is saved until OK.
     */
    AdapterView.OnItemClickListener mEngKeyboardTypeListClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            mCurEngKeyboardType = position;
            ImagePreviewer(mCurEngKeyboardType);
        }
    };

    @Override
    protected void onDestroy() {
        // Passes the whole window view tree to RecycleUtil before teardown, then asks the runtime
        // for a collection.
        RecycleUtil.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rst = false;

        // Home is the up arrow enabled in onCreate and closes the screen like Cancel; other items
        // get the default handling.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            rst = true;
            break;

        default:
            rst = super.onOptionsItemSelected(item);
        }
        return rst;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        ActionBar actionbar = getActionBar();
        // The title is set each time the options menu is created.
        actionbar.setTitle(getString(R.string.eng_keyboard_type));
        return super.onCreateOptionsMenu(menu);
    }

 }
