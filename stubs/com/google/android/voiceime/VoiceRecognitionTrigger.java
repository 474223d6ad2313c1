/*
 * Stand-in for the voice input trigger library that input methods embed, which no registry
 * serves. It looks for an input method on the device with a voice subtype (mode "voice") and
 * switches this keyboard to it; the voice input method itself is the device's.
 */
package com.google.android.voiceime;

import android.app.Dialog;
import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.IBinder;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;

public class VoiceRecognitionTrigger {
	private static final String VOICE_MODE = "voice";

	/** Told when the voice input method has been enabled or disabled. */
	public interface Listener {
		void onVoiceImeEnabledStatusChange();
	}

	private final InputMethodService mInputMethodService;
	private Listener mListener;
	private boolean mWasEnabled;

	public VoiceRecognitionTrigger(InputMethodService inputMethodService) {
		mInputMethodService = inputMethodService;
	}

	public void register(Listener listener) {
		mListener = listener;
		mWasEnabled = isEnabled();
	}

	public void unregister(Context context) {
		mListener = null;
	}

	/**
	 * This stub counts only input methods with a voice subtype, whereas the published library also
	 * counts a speech recognizer reachable through the platform's recognition intent.
	 */
	public boolean isInstalled() {
		return findVoiceIme(getInputMethodManager().getInputMethodList()) != null;
	}

	public boolean isEnabled() {
		return findVoiceIme(getInputMethodManager().getEnabledInputMethodList()) != null;
	}

	/** Looks again at the enabled input methods and tells the listener of a change. */
	public void onStartInputView() {
		boolean enabled = isEnabled();
		if (enabled != mWasEnabled) {
			mWasEnabled = enabled;
			if (mListener != null) {
				mListener.onVoiceImeEnabledStatusChange();
			}
		}
	}

	/** Switches to the voice input method, on its subtype for the language where it has one. */
	public void startVoiceRecognition(String language) {
		InputMethodInfo voiceIme = findVoiceIme(getInputMethodManager().getEnabledInputMethodList());
		// With no enabled voice input method this stub simply returns, whereas the published
		// library falls back to launching the platform speech recognizer and inserting the
		// recognized text.
		if (voiceIme == null) {
			return;
		}
		InputMethodSubtype chosen = null;
		for (int i = 0; i < voiceIme.getSubtypeCount(); i++) {
			InputMethodSubtype subtype = voiceIme.getSubtypeAt(i);
			if (!VOICE_MODE.equals(subtype.getMode())) {
				continue;
			}
			String tag = subtype.getLocale().replace('_', '-').toLowerCase();
			if (chosen == null || tag.equals(language.toLowerCase()) || tag.startsWith(language.toLowerCase() + "-")) {
				chosen = subtype;
			}
		}
		getInputMethodManager().setInputMethodAndSubtype(getToken(), voiceIme.getId(), chosen);
	}

	private InputMethodManager getInputMethodManager() {
		return (InputMethodManager) mInputMethodService.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private IBinder getToken() {
		Dialog dialog = mInputMethodService.getWindow();
		if (dialog == null || dialog.getWindow() == null) {
			return null;
		}
		return dialog.getWindow().getAttributes().token;
	}

	private static InputMethodInfo findVoiceIme(List<InputMethodInfo> inputMethods) {
		for (InputMethodInfo imi : inputMethods) {
			for (int i = 0; i < imi.getSubtypeCount(); i++) {
				if (VOICE_MODE.equals(imi.getSubtypeAt(i).getMode())) {
					return imi;
				}
			}
		}
		return null;
	}
}
