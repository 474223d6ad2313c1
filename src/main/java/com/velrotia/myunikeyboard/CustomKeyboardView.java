/*
 * Extends the platform KeyboardView with two drawing helpers that take a canvas and a key. One
 * paints the key's background from a drawable resource id. The other paints the key's label, or
 * its icon when there is no label. Label size is KeyboardView's own label size, read by
 * reflection, with the smallkeytext dimension as the fallback.
 */
package com.velrotia.myunikeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Keyboard view that draws key backgrounds and key labels itself.
 */
public class CustomKeyboardView extends KeyboardView
{
	protected Context mContext;
	protected InputMethodManager mInputMethodManager;

	/**
	 * 构造函数
	 */
	public CustomKeyboardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Both constructors keep the context, which drawKeyBackground uses to load drawables, and
		// look up the system input method manager.
		mContext = context;
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 构造函数
	 */
	public CustomKeyboardView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	/**
	 * 绘制键盘背影
	 * 
	 * @param bgid
	 *            图象ID
	 * @param canvas
	 *            画布
	 * @param key
	 *            键
	 */
	protected void drawKeyBackground(int bgid, Canvas canvas, Keyboard.Key key)
	{
		Drawable bg = mContext.getResources().getDrawable(bgid);
		int[] currentState = key.getCurrentDrawableState();
		// Only keys with a non-zero code take the pressed/normal state
		if (key.codes[0] != 0)
		{
			bg.setState(currentState);
		}
		// Draw the back ground
		int x = key.x;
		int y = key.y;
		// Bounds are the key's own rectangle in view coordinates; e.g. a key at x=10, y=20 with
		// width 40 and height 50 gets bounds (10, 20, 50, 70).
		bg.setBounds(x, y, x + key.width, y + key.height);
		bg.draw(canvas);
	}

	protected void drawText(Canvas canvas, Keyboard.Key key, int keyTextColor)
	{
		Rect bounds = new Rect();
		// Starting size in pixels; it is kept only if reading mLabelTextSize fails below.
		int textSize = getResources().getDimensionPixelSize(R.dimen.smallkeytext);

		Paint keyPaint = new Paint();
		keyPaint.setTextAlign(Paint.Align.CENTER);
		keyPaint.setAntiAlias(true);
		keyPaint.setColor(keyTextColor);

		if (key.label != null)
		{
			String label = key.label.toString();

			// Labels of two or more characters on a key with fewer than two codes are drawn bold.
			// A one-character label, or any label on a key with several codes, takes the regular
			// branch below.
			if (label.length() > 1 && key.codes.length < 2)
			{
				// Read the hidden label text size of KeyboardView
				try
				{
					Field labelTextSizeField = KeyboardView.class.getDeclaredField("mLabelTextSize");
					labelTextSizeField.setAccessible(true);
					// Reads KeyboardView's private mLabelTextSize so these labels match its size.
					// If the field is not found, textSize stays the small key text size.
					textSize = (Integer) labelTextSizeField.get(this);
				} catch (NoSuchFieldException e)
				{
					e.printStackTrace();
				} catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				keyPaint.setTextSize(textSize);
				keyPaint.setTypeface(Typeface.DEFAULT_BOLD);
			} else
			{
				if (isShifted())
				{
					// Upper-casing changes only the drawn text, not key.label.
					label = key.label.toString().toUpperCase();
				}
				try
				{
					Field labelTextSizeField = KeyboardView.class.getDeclaredField("mLabelTextSize");
					labelTextSizeField.setAccessible(true);
					textSize = (Integer) labelTextSizeField.get(this);
				} catch (NoSuchFieldException e)
				{
					e.printStackTrace();
				} catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				keyPaint.setTextSize(textSize);
				keyPaint.setTypeface(Typeface.DEFAULT);
			}

			keyPaint.getTextBounds(label, 0, label.length(), bounds);
			int x = key.x + key.width / 2;
			// Align.CENTER centers the text horizontally, and the baseline is lowered by half the
			// text height so the glyphs sit around the key's middle; e.g. y=0, height 60 and text
			// bounds 20 high give a baseline of 40.
			int y = key.y + key.height / 2 + bounds.height() / 2;
			canvas.drawText(label, x, y, keyPaint);
		} else if (key.icon != null)
		{
			// The icon is centered at its intrinsic size; e.g. a 60-wide key at x=0 with a 24-wide
			// icon gets left 18 and right 42.
			key.icon.setBounds(
					key.x + (key.width - key.icon.getIntrinsicWidth()) / 2,
					key.y + (key.height - key.icon.getIntrinsicHeight()) / 2,
					key.x + (key.width - key.icon.getIntrinsicWidth()) / 2 + key.icon.getIntrinsicWidth(),
					key.y + (key.height - key.icon.getIntrinsicHeight()) / 2 + key.icon.getIntrinsicHeight());

			key.icon.draw(canvas);
		}
	}

}
