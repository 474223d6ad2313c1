/*
 * Robolectric tests of the buttons on the keyboard's title bar. Tests that need voice input
 * register a method from voiceIme in the HostShadows.Imm lists before host.start. Being in the
 * full list makes the mic visible, and being in the enabled list as well makes it usable. A mic
 * click is read back from the arguments the shadow recorded for setInputMethodAndSubtype, and the
 * about and website buttons from the application's next started activity.
 */
package com.velrotia.myunikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadows.Imm.class)
public class TitleBarTest {
	private final ImeHost host = new ImeHost();

	/** A voice input method of the device, with English and German voice subtypes. */
	private static InputMethodInfo voiceIme() {
		ResolveInfo ri = new ResolveInfo();
		ri.serviceInfo = new ServiceInfo();
		ri.serviceInfo.packageName = "org.voice";
		ri.serviceInfo.name = "org.voice.VoiceIme";
		List<InputMethodSubtype> subtypes = Arrays.asList(ImeHost.subtype(0, 0, "en_US", "voice"),
				ImeHost.subtype(0, 0, "de_DE", "voice"));
		// Built from a ResolveInfo so the subtypes can be given; the service info carries only the
		// package and class name.
		return new InputMethodInfo(ri, false, null, subtypes, 0, false);
	}

	private Intent nextStarted() {
		// The record is read from the application's shadow, since the service has no activity of
		// its own.
		return shadowOf((Application) host.context).getNextStartedActivity();
	}

	@Test
	public void aboutButtonOpensMainActivityWithAboutRequest() {
		host.start(InputType.TYPE_CLASS_TEXT, 0);
		host.view(R.id.about).performClick();
		Intent intent = nextStarted();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// The request extra with value about is expected to tell MainActivity what to show.
		assertEquals("about", intent.getStringExtra("request"));
	}

	@Test
	public void websiteButtonOpensTheBrowser() {
		host.start(InputType.TYPE_CLASS_TEXT, 0);
		host.view(R.id.sslcomunity).performClick();
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.keyboard-maker.example", intent.getDataString());
	}

	@Test
	public void micIsGoneWithoutVoiceInputMethod() {
		host.start(InputType.TYPE_CLASS_TEXT, 0);
		// With no voice input method listed, the mic is hidden rather than only disabled.
		assertEquals(View.GONE, host.view(R.id.mic_button).getVisibility());
	}

	@Test
	public void enabledVoiceInputStartsInTheKeyboardLanguage() {
		InputMethodInfo voice = voiceIme();
		host.imm().setInputMethodInfoList(Collections.singletonList(voice));
		host.imm().setEnabledInputMethodInfoList(Collections.singletonList(voice));
		host.start(InputType.TYPE_CLASS_TEXT, 0);
		// Switches to the German subtype, so the mic is expected to ask for the voice method's
		// de_DE subtype rather than the en_US one listed first.
		host.changeSubtype(3, R.string.subtype_german, "de_DE");
		View mic = host.view(R.id.mic_button);
		assertEquals(View.VISIBLE, mic.getVisibility());
		assertTrue(mic.isEnabled());
		mic.performClick();
		// switchedTo holds the id that was passed to setInputMethodAndSubtype.
		assertEquals(voice.getId(), host.imm().switchedTo);
		assertEquals("de_DE", host.imm().switchedSubtype.getLocale());
	}

	@Test
	public void micIsDisabledWhileVoiceInputIsNotEnabled() {
		// The voice method is listed but not enabled, so the mic shows but is disabled.
		host.imm().setInputMethodInfoList(Collections.singletonList(voiceIme()));
		host.start(InputType.TYPE_CLASS_TEXT, 0);
		View mic = host.view(R.id.mic_button);
		assertEquals(View.VISIBLE, mic.getVisibility());
		assertFalse(mic.isEnabled());
	}
}
