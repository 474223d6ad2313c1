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
		Intent modIntent = new Intent(super.getIntent());
		Class<?> cls;
		try {
			// A missing class is rethrown as an Error, so it is not a checked exception.
			cls = Class.forName("com.velrotia.myunikeyboard.MyUniPref$Settings");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	
		// Opens the Settings fragment directly and hides the headers list.
		modIntent.putExtra(EXTRA_SHOW_FRAGMENT, cls.getName());
		modIntent.putExtra(EXTRA_NO_HEADERS, true);
		return modIntent;
	}
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
		Class<?> cls;
		try {
			cls = Class.forName("com.velrotia.myunikeyboard.MyUniPref$Settings");
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		// PreferenceActivity loads only the fragments approved here. Every name except Settings is
		// refused.
		return cls.getName().equals(fragmentName);
	}
	
    public static class Settings extends InputMethodSettingsFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
			setInputMethodSettingsCategoryTitle("Select Language");
            setSubtypeEnablerTitle(R.string.select_language);
			addPreferencesFromResource(R.xml.myunipref);
        }
    }

}
