/*
 * Stand-in for the input-method settings fragment of the Android input-method samples' common
 * library, which no registry serves. Its screen begins with a category holding one entry; a
 * click on that entry opens the system's subtype settings for this input method. Subclasses add
 * their own preferences to the same screen.
 */
package com.android.inputmethodcommon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

public class InputMethodSettingsFragment extends PreferenceFragment {
	private PreferenceCategory mCategory;
	private Preference mSubtypeEnabler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Context context = getActivity();
		final PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
		setPreferenceScreen(screen);
		mCategory = new PreferenceCategory(context);
		screen.addPreference(mCategory);
		mSubtypeEnabler = new Preference(context);
		mSubtypeEnabler.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
				intent.putExtra(Settings.EXTRA_INPUT_METHOD_ID, getInputMethodId(context));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
		});
		mCategory.addPreference(mSubtypeEnabler);
	}

	public void setInputMethodSettingsCategoryTitle(CharSequence title) {
		mCategory.setTitle(title);
	}

	public void setSubtypeEnablerTitle(int resId) {
		// This stub only sets the entry's title and gives it no summary, whereas the samples'
		// common library also lists the labels of the enabled subtypes as the entry's summary.
		mSubtypeEnabler.setTitle(resId);
	}

	/** The id of this package's input method, as the InputMethodManager lists it. */
	private static String getInputMethodId(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (InputMethodInfo imi : imm.getInputMethodList()) {
			if (imi.getPackageName().equals(context.getPackageName())) {
				return imi.getId();
			}
		}
		return null;
	}
}
