/*
 * Keyboard subclass that builds keys parsed from layout XML as MyUniKey and records the enter and
 * space keys during that parse. Afterwards, setImeOptions relabels the enter key for the editor's
 * action, and setSpaceBarSubtypeName puts a subtype name or icon on the space bar. Both methods do
 * nothing when the layout had no such key.
 */
package com.velrotia.myunikeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

public class MyUniKeyboard extends Keyboard
{
	private Key mEnterKey;
	private Key mSpaceKey;

	static class MyUniKey extends Keyboard.Key
	{
		public MyUniKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser)
		{
			super(res, parent, x, y, parser);
		}

		// The cancel key's touch point is checked 10 pixels higher
		@Override
		public boolean isInside(int x, int y)
		{
			// Ignoring edge flags, a cancel key spanning y 100 to 149 thus accepts touches at y
			// 110 to 159.
			return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
		}
	}

	public MyUniKeyboard(Context context, int xmlLayoutResId)
	{
		super(context, xmlLayoutResId);
	}

	public MyUniKeyboard(Context context, int layoutTemplateResId, CharSequence characters, int columns, int horizontalPadding)
	{
		super(context, layoutTemplateResId, characters, columns, horizontalPadding);
	}

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y, XmlResourceParser parser)
	{
		// Return the custom key and remember the enter and space keys
		final Key key = new MyUniKey(res, parent, x, y, parser);
		// If several keys carry the same code, the last one parsed is kept.
		if (key.codes[0] == '\n')
		{
			mEnterKey = key;
		}
		if (key.codes[0] == ' ')
		{
			mSpaceKey = key;
		}
		return key;
	}

	void setImeOptions(Resources res, int options)
	{
		if (mEnterKey == null)
		{
			return;
		}

		// The mask keeps the action bits and the no-enter-action flag, so a set flag matches no
		// case and falls through to the return icon; e.g. IME_ACTION_SEARCH (3) with
		// IME_FLAG_NO_ENTER_ACTION (0x40000000) gives 0x40000003, the default case.
		switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION))
		{
		case EditorInfo.IME_ACTION_GO:
			mEnterKey.iconPreview = null;
			mEnterKey.icon = null;
			mEnterKey.label = res.getText(R.string.label_go_key);
			break;
		case EditorInfo.IME_ACTION_NEXT:
			mEnterKey.iconPreview = null;
			mEnterKey.icon = null;
			mEnterKey.label = res.getText(R.string.label_next_key);
			break;
		case EditorInfo.IME_ACTION_SEARCH:
			mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
			// The label is cleared so that CustomKeyboardView.drawText, which prefers a label,
			// draws the icon instead.
			mEnterKey.label = null;
			break;
		case EditorInfo.IME_ACTION_SEND:
			mEnterKey.iconPreview = null;
			mEnterKey.icon = null;
			mEnterKey.label = res.getText(R.string.label_send_key);
			break;
		default:
			mEnterKey.icon = res.getDrawable(R.drawable.sym_keyboard_return);
			mEnterKey.label = null;
			break;
		}
	}

	void setLanguageSwitchKeyVisibility(boolean visible)
	{
	}

	public void setSpaceBarSubtypeName(String subtypeName, Drawable subtypeIcon)
	{
		if (mSpaceKey == null)
		{
			return;
		}

		// A null or empty name keeps the current label, and a null icon keeps the current icon.
		if (subtypeName != null && !subtypeName.isEmpty())
		{
			mSpaceKey.label = subtypeName;
		}
		if (subtypeIcon != null)
		{
			mSpaceKey.icon = subtypeIcon;
		}
	}

}
