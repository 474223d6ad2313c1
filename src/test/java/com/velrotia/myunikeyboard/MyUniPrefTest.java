/*
 * Robolectric tests of the MyUniPref settings activity. They cover the fragment it shows, the
 * preferences in that fragment, and the language entry that opens this keyboard's subtype
 * settings. They also check that other fragments are refused and that changed values are stored.
 * The fields build the activity for each test and take its first fragment and that fragment's
 * preference screen, which every test then works on.
 */
package com.velrotia.myunikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadows.Imm.class)
public class MyUniPrefTest {
	private final MyUniPref activity = Robolectric.buildActivity(MyUniPref.class).setup().get();
	/**
	 * Takes the first fragment the manager holds after setup, and the first test checks that it is
	 * MyUniPref.Settings.
	 */
	private final PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
	private final PreferenceScreen screen = settings.getPreferenceScreen();

	@Test
	public void opensOnSettingsWithLanguageEntryAndPreferences() {
		assertTrue(settings instanceof MyUniPref.Settings);
		assertEquals(activity.getString(R.string.settings_name), activity.getTitle().toString());
		PreferenceCategory category = (PreferenceCategory) screen.getPreference(0);
		assertEquals("Select Language", category.getTitle().toString());
		assertEquals(activity.getString(R.string.select_language), category.getPreference(0).getTitle().toString());
		assertTrue(screen.findPreference("play_sound") instanceof CheckBoxPreference);
		assertTrue(screen.findPreference("switch_language") instanceof CheckBoxPreference);
		ListPreference theme = (ListPreference) screen.findPreference("keyboardtheme");
		// Nine theme values are expected, the last of them being 9.
		assertEquals(9, theme.getEntryValues().length);
		assertEquals("9", theme.getEntryValues()[8].toString());
	}

	@Test
	public void languageEntryOpensSubtypeSettingsOfThisKeyboard() {
		HostShadows.Imm imm = Shadow.extract(activity.getSystemService(InputMethodManager.class));
		InputMethodInfo other = new InputMethodInfo("org.other", "org.other.Ime", "Other", null);
		InputMethodInfo mine = new InputMethodInfo(activity.getPackageName(), MyUniKeyboardService.class.getName(),
				"Mine", MyUniPref.class.getName());
		// Two input methods are listed with this app's one second, so the entry must find its own
		// rather than take the first in the list.
		imm.setInputMethodInfoList(java.util.Arrays.asList(other, mine));
		Preference entry = ((PreferenceCategory) screen.getPreference(0)).getPreference(0);
		// performClick with the screen runs the preference's own click handling, as a user tap
		// would.
		entry.performClick(screen);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS, intent.getAction());
		// The extra carries this keyboard's id, so the subtype settings open for it.
		assertEquals(mine.getId(), intent.getStringExtra(Settings.EXTRA_INPUT_METHOD_ID));
	}

	@Test
	public void anotherFragmentIsRefused() {
		// switchToHeader with any other fragment class must throw IllegalArgumentException, which
		// PreferenceActivity raises when isValidFragment refuses it.
		assertThrows(IllegalArgumentException.class,
				() -> activity.switchToHeader(PreferenceFragment.class.getName(), null));
	}

	@Test
	public void changedPreferencesLandInDefaultSharedPreferences() {
		((CheckBoxPreference) screen.findPreference("play_sound")).performClick(screen);
		((ListPreference) screen.findPreference("keyboardtheme")).setValue("8");
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// One click turns the unchecked box on, and the change is stored at once.
		assertTrue(prefs.getBoolean("play_sound", false));
		// setValue stores the value just as a choice in the list dialog would.
		assertEquals("8", prefs.getString("keyboardtheme", null));
	}
}
