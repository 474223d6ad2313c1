/*
 * Robolectric tests of which views the input window shows. They cover the layout chosen by the
 * stored keyboardtheme preference, the key colours of themes 7 to 9, and the swap between the
 * letter keyboard and the emoji view with its tabs and page keys. They also cover committing an
 * emoji and the repeating delete button. Each test starts the host, changes a preference or sends
 * codes through onKey, then reads back view ids, visibilities, first key codes or editor text.
 */
package com.velrotia.myunikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostShadows.Imm.class)
public class KeyboardViewsTest {
	private final ImeHost host = new ImeHost();

	/**
	 * The first code on the current emoji page tells the tests which page is showing.
	 */
	private int emojiPageFirstCode() {
		MyUniKeyboardView emoji = host.view(R.id.emojikeyboard21);
		return emoji.getKeyboard().getKeys().get(0).codes[0];
	}

	@Test
	public void inputViewIsTheLayoutOfTheStoredTheme() {
		host.start(InputType.TYPE_CLASS_TEXT, 0);
		assertNotNull(host.view(R.id.keyboard21));
		// With the letter keyboard up, the title bar is visible and the emoji tab strip is gone.
		assertEquals(View.VISIBLE, host.view(R.id.maintitle).getVisibility());
		assertEquals(View.GONE, host.view(R.id.scrolltab).getVisibility());

		ImeHost.setPref("keyboardtheme", "5");
		// Theme 5 is expected to use the keyboard31 layout, with the theme 3 view no longer
		// present, and theme 8 to use keyboard41.
		host.focus(InputType.TYPE_CLASS_TEXT, 0);
		assertNotNull(host.view(R.id.keyboard31));
		assertNull(host.view(R.id.keyboard21));

		ImeHost.setPref("keyboardtheme", "8");
		host.focus(InputType.TYPE_CLASS_TEXT, 0);
		assertNotNull(host.view(R.id.keyboard41));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void themesSevenToNinePaintTheirKeyBackgrounds() {
		// Expected pixel colours of a normal key face for themes 7, 8 and 9, indexed by theme - 7.
		int[] normalFaces = {0xFFE0E0E0, 0xFF212121, 0xFF1976D2};
		host.start(InputType.TYPE_CLASS_TEXT, 0);
		for (int theme = 7; theme <= 9; theme++) {
			ImeHost.setPref("keyboardtheme", String.valueOf(theme));
			// Only the preference changes here, and idle lets any posted rebuild finish before the
			// view is looked up.
			host.idle();
			MyUniKeyboardView keyboard = host.view(R.id.keyboard41);
			Keyboard.Key w = keyboard.getKeyboard().getKeys().get(1);
			Bitmap bitmap = Bitmap.createBitmap(keyboard.getWidth(), keyboard.getHeight(), Bitmap.Config.ARGB_8888);
			keyboard.draw(new Canvas(bitmap));
			// Samples the horizontal middle of key 1, four pixels above its lower edge.
			assertEquals(normalFaces[theme - 7], bitmap.getPixel(w.x + w.width / 2, w.y + w.height - 4));
		}
	}

	@Test
	public void changingThemeWhileRunningRebuildsTheViews() {
		host.start(InputType.TYPE_CLASS_TEXT, 0);
		ImeHost.setPref("keyboardtheme", "1");
		// Checked right after the write with no idle, so the rebuild has to happen while the
		// preference change is handled.
		assertNotNull(host.view(R.id.keyboard11));
		assertNull(host.view(R.id.keyboard21));
		MyUniKeyboardView keyboard = host.view(R.id.keyboard11);
		assertEquals('q', keyboard.getKeyboard().getKeys().get(0).codes[0]);
	}

	@Test
	public void emojiKeyAndChangeKeyboardButtonSwapKeyboardAndEmojiView() {
		host.start(InputType.TYPE_CLASS_TEXT, 0);
		// After onKey(-7), the emoji view and tabs are expected to show, the letter keyboard and
		// title to be gone, and the first page to start at 0x1F600.
		host.service.onKey(-7, null);
		assertEquals(View.VISIBLE, host.view(R.id.emojikeyboard21).getVisibility());
		assertEquals(View.VISIBLE, host.view(R.id.scrolltab).getVisibility());
		assertEquals(View.GONE, host.keyboardView().getVisibility());
		assertEquals(View.GONE, host.view(R.id.maintitle).getVisibility());
		assertEquals(0x1F600, emojiPageFirstCode());

		// The change-keyboard button reverses the swap and brings the letter layout back.
		host.view(R.id.changekeyboard).performClick();
		assertEquals(View.GONE, host.view(R.id.emojikeyboard21).getVisibility());
		assertEquals(View.VISIBLE, host.keyboardView().getVisibility());
		assertEquals('q', host.key(0).codes[0]);
	}

	@Test
	public void tabsAndPageKeysChooseTheEmojiPage() {
		host.start(InputType.TYPE_CLASS_TEXT, 0);
		host.service.onKey(-7, null);
		// Tab emoji3 shows a page starting at 0x1F34F, and -12 then moves to one starting at
		// 0x26BD.
		host.view(R.id.emoji3).performClick();
		assertEquals(0x1F34F, emojiPageFirstCode());
		host.service.onKey(-12, null);
		assertEquals(0x26BD, emojiPageFirstCode());

		host.view(R.id.emoji1).performClick();
		// From tab 1, -11 reaches a page starting at 0x2764, and -12 undoes that step back to
		// 0x1F600.
		host.service.onKey(-11, null);
		assertEquals(0x2764, emojiPageFirstCode());
		host.service.onKey(-12, null);
		assertEquals(0x1F600, emojiPageFirstCode());
	}

	@Test
	public void emojiKeyCommitsItsCodePointWhole() {
		host.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0);
		host.service.onKey(-7, null);
		host.service.onKey(0x1F600, null);
		// 0x1F600 is above 0xFFFF, so both UTF-16 surrogates must arrive together as two chars.
		assertEquals("\uD83D\uDE00", host.text());
	}

	@Test
	public void heldDeleteButtonDeletesUntilReleased() {
		host.start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0);
		host.editor.setText("abcdefghi");
		host.editor.setSelection(9);
		View delete = host.view(R.id.delete);
		ImeHost.touch(delete, MotionEvent.ACTION_DOWN, 1, 1);
		// Holding the button for 20 + 2 * 200 ms removes three characters, and the 1000 ms after
		// release must remove no more.
		host.idleFor(20 + 2 * 200);
		ImeHost.touch(delete, MotionEvent.ACTION_UP, 1, 1);
		host.idleFor(1000);
		assertEquals("abcdef", host.text());
		// A touch that the system cancels stops the repeat as well.
		ImeHost.touch(delete, MotionEvent.ACTION_DOWN, 1, 1);
		host.idleFor(20 + 2 * 200);
		ImeHost.touch(delete, MotionEvent.ACTION_CANCEL, 1, 1);
		host.idleFor(1000);
		assertEquals("abc", host.text());
	}
}
