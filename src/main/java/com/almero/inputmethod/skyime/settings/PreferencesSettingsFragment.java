/*
 * Preference screen loaded from XML whose sound type list is mirrored into the system setting
 * "index_of_keyboard_feedback_sound". On resume the list is enabled only in normal ringer mode,
 * its selection is reset from that system setting, and its summary is set to the matching entry. A
 * change in the list writes the system setting through onPreferenceChange. It also reaches
 * onSharedPreferenceChanged, through the listener registered in onCreate and removed in onDestroy,
 * which refreshes the summary. A "silent_mode_on" change re-checks the ringer mode.
 */
package com.almero.inputmethod.skyime.settings;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import com.almero.inputmethod.skyime.R;

public final class PreferencesSettingsFragment extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener  {

    private SKYSoundListPreference mSoundTypePreference;

    private AudioManager mAudioManager;


    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        getResources();
        addPreferencesFromResource(R.xml.prefs_screen_preferences);
        
        // The "sound_type" entry in the XML must be a SKYSoundListPreference for this cast;
        // listeners are attached only when it is found.
        mSoundTypePreference = (SKYSoundListPreference) findPreference("sound_type");
        if(mSoundTypePreference != null) {
            mSoundTypePreference.setSoundValues(R.array.keyboard_touch_sound_pathes);
            mSoundTypePreference.setOnPreferenceChangeListener(this);
            PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
            mSoundTypePreference.setSoundEffectEnable(false);
        }
        
        // Used to read the ringer mode; each use checks it for null.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // The value index is set first, so the summary computed next matches it.
        updateKeyEffectPreference();
        updateSoundTypeSummary();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate so no callbacks arrive after the activity is
        // destroyed.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if( key.equals("sound_type") ) {
            mSoundTypePreference.findIndexOfValue(mSoundTypePreference.getValue());
            // Shows the newly chosen entry as the summary.
            updateSoundTypeSummary();
        } else if( key.equals("silent_mode_on") ) {
            // Any ringer mode other than normal, such as silent or vibrate, disables the sound
            // choice.
            if( mAudioManager != null && mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL ) {
                mSoundTypePreference.setEnabled(false);
            } else {
                mSoundTypePreference.setEnabled(true);
            }
        }
    }

    private void updateSoundTypeSummary() {
        // The summary is the entry at the current value's index, so a value at position 3 shows
        // entries[3]; this array needs an entry for every index the preference can return.
        CharSequence[] entries = getResources().getStringArray(R.array.sound_type_entries);
        mSoundTypePreference.setSummary(
                entries[mSoundTypePreference.findIndexOfValue(mSoundTypePreference.getValue())]);
    }
    
    private void updateKeyEffectPreference() {        
        if( mAudioManager != null && mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL ) {
            mSoundTypePreference.setEnabled(false);
        } else {
            mSoundTypePreference.setEnabled(true);
        }
        // Falls back to index 0 when the system setting has never been written; the exception is
        // printed and the first entry is selected.
        int keyboard_sound_index = 0;
        try {
            keyboard_sound_index = Settings.System.getInt(getContentResolver(), "index_of_keyboard_feedback_sound");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        mSoundTypePreference.setValueIndex(keyboard_sound_index);        
    }

    /* (non-Javadoc)
     * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference, java.lang.Object)
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == this.mSoundTypePreference) {
            // The selected value string is parsed as a decimal index ("2" stores 2), so the list's
            // values must be numeric. Returning true lets the preference save the value, which
            // then triggers onSharedPreferenceChanged.
            int keyboard_sound_index = Integer.parseInt((String)newValue);
            Settings.System.putInt(getContentResolver(), "index_of_keyboard_feedback_sound", keyboard_sound_index);
        }
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rst = false;

        switch (item.getItemId()) {
        // The up arrow enabled in onCreate finishes the screen; other items fall through to the
        // default handling.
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
        actionbar.setTitle(getString(R.string.keypress_setting_key));
        return super.onCreateOptionsMenu(menu);
    }
}
