/*
 * Robolectric shadows that replace system services with recorders. Each overridden method stores
 * its arguments in a package-visible field, or counts the call, so a test can read them back after
 * Shadow.extract. A test class turns a shadow on by listing it in its Config shadows. The spelling
 * pair work together: the manager shadow hands out sessions and keeps them, and the session shadow
 * ignores suggestion requests and marks itself closed.
 */
package com.velrotia.myunikeyboard;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The system's side of the calls that Robolectric leaves unrecorded. */
public class HostShadows {
	@Implements(InputMethodManager.class)
	public static class Imm extends ShadowInputMethodManager {
		/**
		 * Counts picker requests, and MainActivityTest expects one per click.
		 */
		int pickerShown;
		/**
		 * Null until switchToNextInputMethod runs, so a test can tell a missing call apart from
		 * either argument.
		 */
		Boolean nextOnlyThisIme;
		String switchedTo;
		InputMethodSubtype switchedSubtype;

		@Implementation
		protected void showInputMethodPicker() {
			pickerShown++;
		}

		@Implementation
		protected boolean switchToNextInputMethod(IBinder token, boolean onlyCurrentIme) {
			nextOnlyThisIme = onlyCurrentIme;
			return true;
		}

		@Implementation
		protected void setInputMethodAndSubtype(IBinder token, String id, InputMethodSubtype subtype) {
			switchedTo = id;
			switchedSubtype = subtype;
		}
	}

	@Implements(AudioManager.class)
	public static class Audio extends ShadowAudioManager {
		/**
		 * Holds the last effect passed to playSoundEffect, and is -1 until the first call.
		 */
		int lastEffect = -1;

		@Implementation
		protected void playSoundEffect(int effectType) {
			lastEffect = effectType;
		}
	}

	/** A spell checker service that keeps the sessions it opens; they answer nothing. */
	@Implements(TextServicesManager.class)
	public static class Spelling {
		final List<SpellCheckerSession> opened = new ArrayList<>();

		@Implementation
		protected SpellCheckerSession newSpellCheckerSession(Bundle bundle, Locale locale,
				SpellCheckerSession.SpellCheckerSessionListener listener, boolean referToLanguageSettings) {
			SpellCheckerSession session = Shadow.newInstanceOf(SpellCheckerSession.class);
			// Every session is kept, so a test can later check that each one was closed.
			opened.add(session);
			return session;
		}
	}

	@Implements(SpellCheckerSession.class)
	public static class Session {
		boolean closed;

		/**
		 * Does nothing, so suggestions reach the service only when a test calls
		 * onGetSentenceSuggestions itself.
		 */
		@Implementation
		protected void getSentenceSuggestions(TextInfo[] textInfos, int suggestionsLimit) {
		}

		@Implementation
		protected void close() {
			closed = true;
		}
	}
}
