/*
 * Robolectric tests of MainActivity's info text and its three buttons. click performs a button's
 * click and returns the next intent the activity shadow recorded, so each test checks where a
 * button leads. The picker button starts nothing, so its test reads the HostShadows.Imm call count
 * instead.
 */
package com.velrotia.myunikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadows.Imm.class)
public class MainActivityTest {
	/**
	 * setup takes the activity through create, start and resume, so its views exist.
	 */
	private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	private Intent click(int id) {
		activity.findViewById(id).performClick();
		// Returns null if the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void opensWithTitleVersionAndSetupSteps() {
		String info1 = ((TextView) activity.findViewById(R.id.info1)).getText().toString();
		assertTrue(info1, info1.startsWith("My Unicode Keyboard"));
		assertTrue(info1, info1.contains("Version: 1.0"));
		String info2 = ((TextView) activity.findViewById(R.id.info2)).getText().toString();
		assertTrue(info2, info2.contains("=>add keyboard"));
	}

	@Test
	public void addKeyboardOpensInputMethodSettings() {
		assertEquals("android.settings.INPUT_METHOD_SETTINGS", click(R.id.addkeyboard).getAction());
	}

	@Test
	public void setKeyboardShowsInputMethodPicker() {
		click(R.id.setkeyboard);
		HostShadows.Imm imm = Shadow.extract(activity.getSystemService(InputMethodManager.class));
		assertEquals(1, imm.pickerShown);
	}

	@Test
	public void preferencesOpensMyUniPref() {
		assertEquals(MyUniPref.class.getName(), click(R.id.setpref).getComponent().getClassName());
	}
}
