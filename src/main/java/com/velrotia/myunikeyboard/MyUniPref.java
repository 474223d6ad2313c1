/*
 * Keyboard settings screen, shown as the single Settings fragment with no header list. getIntent
 * steers the activity to that fragment, and isValidFragment accepts no other.
 */
package com.velrotia.myunikeyboard;

import adrt.ADRTLogCatReader;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.android.inputmethodcommon.InputMethodSettingsFragment;

public class MyUniPref extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		
		super.onCreate(savedInstanceState);
        setTitle(R.string.settings_name);
	}
	
	@Override
	public Intent getIntent() {
		// Each intent the activity reads is rewritten to open Settings directly with headers
		// hidden.
		Intent modIntent = new Intent(super.getIntent());
		modIntent.putExtra(EXTRA_SHOW_FRAGMENT, Settings.class.getName());
		modIntent.putExtra(EXTRA_NO_HEADERS, true);
		return modIntent;
	}
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
		return Settings.class.getName().equals(fragmentName);
	}
	
    public static class Settings extends InputMethodSettingsFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
			// Titles the subtype section, then loads the keyboard's own preference entries from
			// XML.
			setInputMethodSettingsCategoryTitle("Select Language");
            setSubtypeEnablerTitle(R.string.select_language);
			addPreferencesFromResource(R.xml.myunipref);
        }
    }

}
