/*
 * Robolectric tests of typing into editors through the keyboard service. Keys arrive three ways:
 * soft keys through onKey, touches on the keyboard view, and hardware keys through the input
 * method session. Each test starts the host on a text, email or number field, drives the service,
 * and checks the editor text, whether a word is being composed, or key labels and codes on the
 * letter keyboard view. The manager and audio shadows record input method switches and sound
 * effects for the tests that read them.
 */
package com.velrotia.myunikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Imm.class, HostShadows.Audio.class})
public class TypingTest {
	private static final int TEXT = InputType.TYPE_CLASS_TEXT;
	private static final int EMAIL = TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
	private final ImeHost host = new ImeHost();

	// Label of a key on the current keyboard; String.valueOf turns a null label into the text
	// null.
	private String label(int index) {
		return String.valueOf(host.key(index).label);
	}

	private void longPress(Keyboard.Key key) {
		// Touches the centre of the key.
		ImeHost.touch(host.keyboardView(), MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2);
		// Held for 1000 ms, which the test expects to count as a long press.
		host.idleFor(1000);
		ImeHost.touch(host.keyboardView(), MotionEvent.ACTION_UP, key.x + key.width / 2, key.y + key.height / 2);
		host.idle();
	}

	private void hardwareKey(InputMethodSession session, int action, int keyCode) {
		// Event time is 0 and the callback is empty, because only the effect on the editor is
		// checked.
		session.dispatchKeyEvent(0, new KeyEvent(action, keyCode), (seq, handled) -> { });
	}

	@Test
	public void lettersComposeInTextFieldsAndSeparatorsCommitThem() {
		host.start(TEXT, 0);
		// In a plain text field letters stay composing, and a comma commits the word along with
		// itself.
		host.type("hi");
		assertEquals("hi", host.text());
		assertTrue(host.composing());
		host.type(",");
		assertEquals("hi,", host.text());
		assertFalse(host.composing());
		host.focus(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0);
		// In a multi-line field, a digit and a newline are typed as text.
		host.type("7\n");
		assertEquals("7\n", host.text());

		host.focus(EMAIL, 0);
		// Email fields commit each letter at once, with nothing composing.
		host.type("a");
		assertEquals("a", host.text());
		assertFalse(host.composing());
		// A key's output text leaves the cursor after it.
		host.service.onText("bc");
		host.type("d");
		assertEquals("abcd", host.text());
	}

	@Test
	public void shiftUpperCasesEnglishAndSwapsBurmeseLayouts() {
		host.start(TEXT, 0);
		// Shift then a gives A, and pressing shift again before b leaves b in lower case.
		host.service.onKey(Keyboard.KEYCODE_SHIFT, null);
		host.type("a");
		host.service.onKey(Keyboard.KEYCODE_SHIFT, null);
		host.type("b");
		assertEquals("Ab", host.text());

		host.changeSubtype(2, R.string.subtype_burmese, "my_MM");
		// On the Burmese subtype, shift swaps the layout so key 0 changes label, and a second
		// shift restores it.
		assertEquals("ဆ", label(0));
		host.service.onKey(Keyboard.KEYCODE_SHIFT, null);
		assertEquals("ဈ", label(0));
		host.service.onKey(Keyboard.KEYCODE_SHIFT, null);
		assertEquals("ဆ", label(0));
	}

	@Test
	public void deleteTrimsTheComposedWordThenDeletesInTheEditor() {
		host.start(TEXT, 0);
		host.type("abc");
		// With a composed word, delete trims the word by one character.
		host.service.onKey(Keyboard.KEYCODE_DELETE, null);
		assertEquals("ab", host.text());
		InputMethodSession session = host.service.onCreateInputMethodSessionInterface();
		// A hardware delete does the same, and the rest of the word stays composing.
		hardwareKey(session, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		assertEquals("a", host.text());
		assertTrue(host.composing());
		// The space commits a and itself, and the next delete removes that space from the editor.
		host.type(" ");
		host.service.onKey(Keyboard.KEYCODE_DELETE, null);
		host.idle();
		assertEquals("a", host.text());
	}

	@Test
	public void symbolsAndMathKeysToggleAndReturn() {
		host.start(TEXT, 0);
		// Mode change shows symbols with @ at key 10, shift moves to a second symbol page, and
		// mode change again returns to letters.
		host.service.onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
		assertEquals("@", label(10));
		host.service.onKey(Keyboard.KEYCODE_SHIFT, null);
		assertEquals("~", label(0));
		host.service.onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
		assertEquals("q", label(0));

		// The ALT code does the same for the maths layout, with α at key 10 and ∑ after shift.
		host.service.onKey(Keyboard.KEYCODE_ALT, null);
		assertEquals("α", label(10));
		host.service.onKey(Keyboard.KEYCODE_SHIFT, null);
		assertEquals("∑", label(0));
		host.service.onKey(Keyboard.KEYCODE_ALT, null);
		assertEquals("q", label(0));
	}

	@Test
	public void numberFieldsOpenOnSymbols() {
		host.start(InputType.TYPE_CLASS_NUMBER, 0);
		// A number field opens on the symbols layout, not the letters.
		assertEquals("@", label(10));
	}

	@Test
	public void subtypePicksTheKeyboardAndNamesItOnTheSpaceBar() {
		host.start(TEXT, 0);
		// The subtype's extra value picks the layout and its name labels the space key; German has
		// z at key 5, and Shan shows ၸ at key 0.
		host.changeSubtype(3, R.string.subtype_german, "de_DE");
		assertEquals("z", label(5));
		assertEquals("German", String.valueOf(host.keyWithCode(' ').label));
		host.changeSubtype(2, R.string.subtype_burmese, "my_MM");
		assertEquals("Burmese", String.valueOf(host.keyWithCode(' ').label));
		host.changeSubtype(4, R.string.subtype_shan, "shn_MM");
		assertEquals("ၸ", label(0));
		assertEquals("Shan", String.valueOf(host.keyWithCode(' ').label));
	}

	@Test
	public void languageKeySwitchesToTheNextInputMethod() {
		host.start(TEXT, 0);
		host.service.onKey(MyUniKeyboardView.KEYCODE_LANGUAGE_SWITCH, null);
		// By default the language key passes true, switching only within this input method's
		// subtypes.
		assertEquals(Boolean.TRUE, host.imm().nextOnlyThisIme);

		ImeHost.setPref("switch_language", true);
		host.focus(TEXT, 0);
		host.service.onKey(MyUniKeyboardView.KEYCODE_LANGUAGE_SWITCH, null);
		// Once switch_language is on and a new field is focused, false is passed so that other
		// input methods can be reached.
		assertEquals(Boolean.FALSE, host.imm().nextOnlyThisIme);
	}

	@Test
	public void enterKeyFollowsTheEditorAction() {
		int[] actions = {EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_SEND};
		String[] labels = {"Go", "Next", "Send"};
		host.start(TEXT, EditorInfo.IME_ACTION_SEARCH);
		Keyboard.Key enter = host.keyWithCode('\n');
		// For a search action the enter key shows an icon and no label.
		assertNull(enter.label);
		assertNotNull(enter.icon);
		for (int i = 0; i < actions.length; i++) {
			host.focus(TEXT, actions[i]);
			assertEquals(labels[i], String.valueOf(host.keyWithCode('\n').label));
		}
		// IME_FLAG_NO_ENTER_ACTION removes the action label even though SEND is set.
		host.focus(TEXT, EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_ENTER_ACTION);
		assertNull(host.keyWithCode('\n').label);
	}

	@Test
	public void longPressTypesTheAlternateOfTheLanguage() {
		host.start(EMAIL, 0);
		// Long presses give @ on key 0 in English, ä on key 11 in German and ∀ on the α maths key.
		// The email field commits each at once, so they join in order.
		longPress(host.key(0));
		host.changeSubtype(3, R.string.subtype_german, "de_DE");
		longPress(host.key(11));
		host.service.onKey(Keyboard.KEYCODE_ALT, null);
		longPress(host.keyWithCode('α'));
		assertEquals("@ä∀", host.text());
	}

	@Test
	public void playSoundClicksOnEachPress() {
		ImeHost.setPref("play_sound", true);
		host.start(TEXT, 0);
		Keyboard.Key q = host.key(0);
		ImeHost.touch(host.keyboardView(), MotionEvent.ACTION_DOWN, q.x + 2, q.y + 2);
		// The down event alone is enough to play the standard keypress effect.
		assertEquals(AudioManager.FX_KEYPRESS_STANDARD, host.audio().lastEffect);
	}

	@Test
	public void hardwareKeysTypeCharactersWhilePredictionIsOn() {
		host.start(TEXT, 0);
		InputMethodSession session = host.service.onCreateInputMethodSessionInterface();
		// Left shift held over H gives a capital, and releasing it leaves i in lower case. With
		// prediction on, the word stays composing.
		hardwareKey(session, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT);
		hardwareKey(session, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H);
		hardwareKey(session, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT);
		hardwareKey(session, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_I);
		assertEquals("Hi", host.text());
		assertTrue(host.composing());

		host.focus(TEXT, 0);
		for (int keyCode : new int[] {KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_K,
				KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_SPACE,
				KeyEvent.KEYCODE_GRAVE, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_X,
				KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_Y,
				KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_MINUS}) {
			hardwareKey(session, KeyEvent.ACTION_DOWN, keyCode);
		}
		assertEquals("book it \u00e8 x - y --", host.text());
	}

	@Test
	public void leavingTheFieldClearsTheWordAndReturnsToTheLanguageKeyboard() {
		host.start(TEXT, 0);
		host.type("ab");
		host.service.onKey(Keyboard.KEYCODE_MODE_CHANGE, null);
		// The composed ab is not carried into the new field, typing c there gives just c, and the
		// symbols layout goes back to letters.
		host.focus(TEXT, 0);
		assertEquals("q", label(0));
		host.type("c");
		assertEquals("c", host.text());
	}

	@Test
	public void movingTheCursorAwayClearsTheComposedWord() {
		host.start(TEXT, 0);
		host.type("ab");
		host.editor.setSelection(0);
		// Reports the cursor moving from 2 to 0 while the composing region still spans 0 to 2. The
		// word is expected to be finished, so c lands in front and gives cab.
		host.service.onCreateInputMethodSessionInterface().updateSelection(2, 2, 0, 0, 0, 2);
		assertFalse(host.composing());
		host.type("c");
		assertEquals("cab", host.text());
	}
}
