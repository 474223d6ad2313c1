/*
 * Test helper that stands in for the system around the keyboard service. start binds a fresh
 * MyUniKeyboardService, gives it an editor through focus, hands its window a token and shows it.
 * Later calls type keys, switch subtypes, touch views and read back the editor. Every instance
 * method except the preference and touch helpers relies on service or editor, so start must run
 * first. idle drains the main looper after each step so that posted work is done before a test
 * asserts.
 */
package com.velrotia.myunikeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Plays the system's part: binds the keyboard service, starts editors on it and shows it. */
class ImeHost {
	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Window focus is set so the editor this activity hosts can take focus as the current field.
	 */
	final Activity app = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
	MyUniKeyboardService service;
	EditText editor;

	static void setPref(String key, String value) {
		// commit writes at once, so the service's next read already sees the value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(key, value).commit();
	}

	static void setPref(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(key, value).commit();
	}

	HostShadows.Imm imm() {
		// The cast works only when the test class lists HostShadows.Imm in its shadows.
		return Shadow.extract(context.getSystemService(InputMethodManager.class));
	}

	HostShadows.Audio audio() {
		return Shadow.extract(context.getSystemService(AudioManager.class));
	}

	/** Binds the service, starts input on a new editor of this type, then shows the keyboard. */
	ImeHost start(int inputType, int imeOptions) {
		// A new process: the service keeps its views in static fields.
		ReflectionHelpers.setStaticField(MyUniKeyboardService.class, "mKeyboardView", null);
		ReflectionHelpers.setStaticField(MyUniKeyboardService.class, "mEmojiView", null);
		// create runs only onCreate, and the input and window come from focus and showWindow
		// below.
		service = Robolectric.buildService(MyUniKeyboardService.class).create().get();
		focus(inputType, imeOptions);
		// The system hands the window its token; its own call needs a display area Robolectric lacks.
		ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken",
				ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
		service.showWindow(true);
		idle();
		return this;
	}

	/** Moves the focus to a new editor, as the system does when the user taps another field. */
	void focus(int inputType, int imeOptions) {
		editor = new EditText(app);
		editor.setInputType(inputType);
		editor.setImeOptions(imeOptions);
		app.setContentView(editor);
		editor.requestFocus();
		EditorInfo ei = new EditorInfo();
		// Asks the new editor for its InputConnection, which also fills ei, then passes both to
		// startInput. This way the service sees this editor's input type and options.
		InputConnection ic = editor.onCreateInputConnection(ei);
		service.onCreateInputMethodInterface().startInput(ic, ei);
		idle();
	}

	void changeSubtype(int extra, int nameResId, String locale) {
		InputMethodSubtype subtype = subtype(extra, nameResId, locale, "keyboard");
		// Both the manager's current subtype and the service's notification are set, so either
		// source gives the same subtype.
		imm().setCurrentInputMethodSubtype(subtype);
		service.onCreateInputMethodInterface().changeInputMethodSubtype(subtype);
	}

	static InputMethodSubtype subtype(int extra, int nameResId, String locale, String mode) {
		// The number is carried as the extra value in text form. The mode, keyboard or voice, says
		// what kind of subtype it is.
		return new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeExtraValue(String.valueOf(extra))
				.setSubtypeNameResId(nameResId).setSubtypeLocale(locale).setSubtypeMode(mode).build();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		// Looks only in the input window, so views of the activity are not found here.
		return (T) service.getWindow().findViewById(id);
	}

	/** The letter keyboard view of the default theme (3). */
	MyUniKeyboardView keyboardView() {
		return view(R.id.keyboard21);
	}

	Keyboard.Key key(int index) {
		return keyboardView().getKeyboard().getKeys().get(index);
	}

	Keyboard.Key keyWithCode(int code) {
		for (Keyboard.Key k : keyboardView().getKeyboard().getKeys()) {
			// Compares only the first code of each key.
			if (k.codes[0] == code) return k;
		}
		// Fails the test instead of returning null, and the message names the missing code.
		throw new AssertionError("no key " + code);
	}

	String text() {
		return editor.getText().toString();
	}

	boolean composing() {
		// A start of -1 means nothing is being composed.
		return BaseInputConnection.getComposingSpanStart(editor.getText()) >= 0;
	}

	void type(String s) {
		for (int i = 0; i < s.length(); i++) {
			// Each char is sent as a key code with a null code list, and a single idle follows the
			// whole string.
			service.onKey(s.charAt(i), null);
		}
		idle();
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now and meta state is 0, so callers send the down and
		// up events as separate calls.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
