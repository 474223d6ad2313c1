package com.velrotia.myunikeyboard;

import android.media.AudioManager;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowInputMethodManager;

/** The system's side of the calls that Robolectric leaves unrecorded. */
public class HostShadows {
	@Implements(InputMethodManager.class)
	public static class Imm extends ShadowInputMethodManager {
		int pickerShown;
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
		int lastEffect = -1;

		@Implementation
		protected void playSoundEffect(int effectType) {
			lastEffect = effectType;
		}
	}
}
