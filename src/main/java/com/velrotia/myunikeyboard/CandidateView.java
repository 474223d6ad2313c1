/*
 * Draws the current suggestions in one row, each centred in an equal slice of the view's width. A
 * finished touch is mapped back to the slice it fell in, and that index goes to the service's
 * pickSuggestionManually. setSuggestions and clear replace the list and redraw, and touches do
 * nothing until setService has been called.
 */
package com.velrotia.myunikeyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current suggestions side by side, each in an equal share of the width. A touch on
 * a suggestion hands its index to the service.
 */
public class CandidateView extends View
{
	private MyUniKeyboardService mService;
	/**
	 * Holds a private copy that is never null, so onDraw and onTouchEvent can read size() without
	 * checks.
	 */
	private List<String> mSuggestions = new ArrayList<String>();
	private final Paint mPaint = new Paint();
	private final int mHeight;

	public CandidateView(Context context)
	{
		super(context);
		final float density = getResources().getDisplayMetrics().density;
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(18 * density);
		mPaint.setColor(Color.BLACK);
		// Preferred height of 40 dp in pixels, which onMeasure asks for.
		mHeight = (int) (40 * density);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setService(MyUniKeyboardService service)
	{
		mService = service;
	}

	public void setSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid)
	{
		mSuggestions = suggestions == null ? new ArrayList<String>() : new ArrayList<String>(suggestions);
		invalidate();
	}

	public void clear()
	{
		mSuggestions = new ArrayList<String>();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The width takes whatever the parent allows, which is zero when it is unconstrained. The
		// height asks for 40 dp unless the parent caps it or fixes it.
		setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		final int count = mSuggestions.size();
		// ascent is negative, so this puts the middle of the text at the middle of the view.
		final float y = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
		for (int i = 0; i < count; i++)
		{
			// The centre of slot i is width*(2i+1)/(2*count). With a width of 300 and three
			// suggestions, the x values are 50, 150 and 250.
			canvas.drawText(mSuggestions.get(i), getWidth() * (2 * i + 1) / (2f * count), y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		final int count = mSuggestions.size();
		if (event.getAction() == MotionEvent.ACTION_UP && count > 0 && getWidth() > 0 && mService != null)
		{
			// At x 150 of 300 with three suggestions, 150*3/300 gives slot 1. The clamp keeps
			// touches at or beyond either edge in range.
			int index = (int) (event.getX() * count / getWidth());
			mService.pickSuggestionManually(Math.max(0, Math.min(count - 1, index)));
		}
		// Returning true even for the down event keeps the rest of the gesture, including the up
		// event, coming to this view.
		return true;
	}
}
