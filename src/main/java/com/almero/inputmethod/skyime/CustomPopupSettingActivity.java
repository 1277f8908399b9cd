/*
 * Lets the user edit a row of popup-key symbols that are stored as one string under the preference
 * key "edittext_preference", with one button per character position. onCreate wires the buttons,
 * labels them from SkySettingsValues.getCustomPopupList and builds a single reusable edit dialog.
 * Tapping a button opens that dialog with an EditText that accepts one non-whitespace character.
 * OK writes that character into the stored string at the tapped position and commits it. A menu
 * item restores the default string from resources after confirmation.
 */
package com.almero.inputmethod.skyime;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.almero.inputmethod.skyime.settings.SkySettingsValues;
import com.almero.inputmethod.style.RecycleUtil;

public class CustomPopupSettingActivity extends Activity {
    
    private static final String TAG = CustomPopupSettingActivity.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Position of the button being edited, set on each click and read by the OK handler,
     * updateCustomPopupListAtPreference and onConfigurationChanged.
     */
    private int mCurrentButtonIndex;
    
    /**
     * Order matters: entry i maps to character i of the stored string and to
     * mSymbolButtonArray[i].
     */
    private int[] btnIdArray = { R.id.popupBtn_1, R.id.popupBtn_2, R.id.popupBtn_3,
            R.id.popupBtn_4, R.id.popupBtn_5, R.id.popupBtn_6, R.id.popupBtn_7,
            R.id.popupBtn_8, R.id.popupBtn_9, R.id.popupBtn_10, R.id.popupBtn_11,
            R.id.popupBtn_12 };

    private Button[] mSymbolButtonArray = new Button[12];
    private SharedPreferences mSharedPref;
    /**
     * Overwritten with the character read for a button, but the OK handler saves the EditText
     * contents instead.
     */
    private String mNewSymbol = null;
    private EditText mSymbolEditText;
    private Context mContext;
    /**
     * Inflated once in init and used as the content of mDialog, so every dialog opening shows the
     * same EditText.
     */
    private View mCustomDialogView;
    AlertDialog mDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of the steps matters: init must fill mSymbolButtonArray and mSharedPref before
        // the labels are read. mDialog only has to exist by the time a button is clicked, which
        // createCustomDialog ensures.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_popup_setting);
        init();
        updateAllButtonLabel();
        addClickEventListenerOnButton();
        createCustomDialog();
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionbar = getActionBar();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_custom, menu);
        actionbar.setTitle(getString(R.string.custom_popup_key));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home closes the activity, and the reset item asks for confirmation before it overwrites the
     * preference.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.custom_actionbar_reset_button:
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel does nothing here beyond the dismissal that AlertDialog performs
                    // itself.
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        Editor editor = mSharedPref.edit();
                        // Replaces the whole string with the default resource, then relabels every
                        // button from it.
                        editor.putString("edittext_preference", getResources().getString(R.string.default_custom_popup));
                        editor.commit();
                        updateAllButtonLabel();
                        Toast.makeText(mContext,
                                getResources().getString(R.string.custom_popup_dialog_original_toast_message), Toast.LENGTH_SHORT).show();
                    }
                }
            };

            new AlertDialog.Builder(mContext)
                    .setTitle(getResources().getString(R.string.custom_popup_dialog_original_button))
                    .setMessage(getResources().getString(R.string.custom_popup_dialog_original_message))
                    .setNegativeButton(getResources().getString(R.string.custom_popup_dialog_cancel), listener)
                    .setPositiveButton(getResources().getString(R.string.custom_popup_dialog_ok), listener)
                    .create().show();
            break;

        default:
            return super.onOptionsItemSelected(item);
        }

        // Handled items report true so the menu stops dispatching.
        return true;
    }

    private void init() {
        
        mContext = this;

        for (int i = 0; i < btnIdArray.length; i++) {
            mSymbolButtonArray[i] = (Button) findViewById(btnIdArray[i]);
        }

        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mCustomDialogView = factory.inflate(R.layout.custom_dialog_layout,
                (ViewGroup) findViewById(R.id.layout_root));

        // Private preferences file that is shared with the settings code through
        // SkySettingsValues.
        mSharedPref = getSharedPreferences("com.almero.inputmethod.skyime_preferences",
                Activity.MODE_PRIVATE);
    }

    /**
     * Labels follow string order: a stored string beginning "abc" gives button 0 "a", button 1 "b"
     * and button 2 "c".
     */
    private void updateAllButtonLabel() {

        // reset all button label into preference value
        String customList = SkySettingsValues.getCustomPopupList(mSharedPref, getResources());
        for (int i = 0; i < customList.length(); i++) {
            mSymbolButtonArray[i].setText(String.valueOf(customList.charAt(i)));
        }

    }

    private void addClickEventListenerOnButton() {

        for (int i = 0; i < mSymbolButtonArray.length; i++) {
            final int buttonIndex = i;

            // Reread on every pass, and only the character at this loop's index is taken.
            String customList = SkySettingsValues.getCustomPopupList(mSharedPref, getResources());
            mNewSymbol = String.valueOf(customList.charAt(buttonIndex));

            mSymbolButtonArray[i].setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    mDialog.show();

                    // set the soft input mode of dialog
                    Window window = mDialog.getWindow();
                    // Keeps the soft keyboard open and pans the window so the one-character field
                    // stays in view.
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                    mSymbolEditText = (EditText) mCustomDialogView.findViewById(R.id.symbolEdit);

                    // Reread at click time so the field shows the latest saved symbol, including
                    // one just restored by reset.
                    String customList = SkySettingsValues.getCustomPopupList(mSharedPref,
                            getResources());
                    mNewSymbol = String.valueOf(customList.charAt(buttonIndex));
                    mSymbolEditText.setText(mNewSymbol);

                    // set auto select the current symbol
                    mSymbolEditText.setSelection(0, 1);
                    
                    // Drops the entire inserted chunk if any of its characters is whitespace,
                    // since returning "" inserts nothing. Pasting "x y" therefore changes nothing,
                    // and returning null keeps the input as typed.
                    InputFilter spaceFilter = new InputFilter() {
                        
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                int dstart, int dend) {
                            for (int i = start; i < end; i++) {
                                if (Character.isWhitespace(source.charAt(i))) {
                                    return "";
                                }
                            }
                            return null;
                        }
                    };
                    
                    // set the maximum number of symbol length 
                    mSymbolEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1), spaceFilter});
                    // set the listener for editText
                    mSymbolEditText.addTextChangedListener(new TextWatcher() {

                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // android.R.id.button1 is the dialog's positive button.
                            Button positiveButton = (Button)mDialog.findViewById(android.R.id.button1);
                            
                            // Empty text disables OK, so the save path cannot be triggered by OK
                            // while the field is empty.
                            if (s.length() != 1) {
                                // OK button must be disable
                                positiveButton.setEnabled(false);
                            } else {
                                // OK button must be enable
                                positiveButton.setEnabled(true);
                                // initialize the text selection
                                mSymbolEditText.setSelection(1, 1);
                            }
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {
                        }

                        public void afterTextChanged(Editable s) {

                        }
                    });

                    // Recorded after setup so that the OK handler writes to the button that was
                    // tapped.
                    mCurrentButtonIndex = buttonIndex;
                    
                }
            });
        }

    }

    private void createCustomDialog() {

        DialogInterface.OnClickListener customDialogListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK saves the character to the preference first, then relabels only the edited
                // button.
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    // saving the button's label into preference file
                    String newSymbol = mSymbolEditText.getText().toString();
                    updateCustomPopupListAtPreference(newSymbol);
                    mSymbolButtonArray[mCurrentButtonIndex].setText(newSymbol);
                }

                // Dismissed for both buttons, because the same dialog instance is shown again
                // later.
                if (mDialog != null) mDialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.custom_popup_dialog_edit_title).setView(mCustomDialogView)
                .setNegativeButton(R.string.custom_popup_dialog_cancel, customDialogListener)
                .setPositiveButton(R.string.custom_popup_dialog_ok, customDialogListener);

        // Created once and reused by every button.
        mDialog = builder.create();

    }
    
    @Override    
    protected void onPause() {
        super.onPause();
        // Dismisses the dialog so it is not left showing while the activity is paused.
        if (mDialog != null) 
            mDialog.dismiss();
    }
    
    /**
     * Rewrites a single position of the stored string. For example, list "abcd", index 2 and
     * symbol "z" give "abzd". Requires a non-empty newSymbol and an index inside the string.
     */
    private void updateCustomPopupListAtPreference(String newSymbol) {

        String customList = SkySettingsValues.getCustomPopupList(mSharedPref, getResources());
        char symbols[] = customList.toCharArray();
        symbols[mCurrentButtonIndex] = newSymbol.charAt(0); // apply the newest symbol by
                                                                   // replacement
        customList = String.valueOf(symbols);

        Editor editor = mSharedPref.edit();
        editor.putString("edittext_preference", customList);
        editor.commit();
    }
    
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Dismisses any open dialog before normal back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDialog != null) mDialog.dismiss();
        }
        return super.onKeyDown(keyCode, event);        
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        // Redraws the most recently edited button after a configuration change.
        mSymbolButtonArray[mCurrentButtonIndex].invalidate();
        super.onConfigurationChanged(newConfig);
    }
    
    protected void onDestroy() {
        // Dismisses the dialog and drops the reference so no later callback shows it after
        // destruction.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        
        // Runs RecycleUtil over the whole view tree and requests a garbage collection before the
        // activity is torn down.
        RecycleUtil.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        
        super.onDestroy();
    };
}
