/*
 * Turns a stock SeekBar upright by swapping width and height in its measure and size callbacks and
 * rotating the canvas by -90 degrees before the parent draws. The parent's horizontal logic
 * therefore works on swapped sizes, while touches are handled here and mapped from the vertical
 * position to progress.
 */
package com.fendeto.magnifier.mirror;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar laid out, drawn and touched along its height: the bottom is 0, the top the maximum.
 */
public class VerticalSeekBar extends SeekBar
{
	public VerticalSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Measuring with the specs swapped and then reporting the result swapped makes the
		// parent's horizontal measurement come out as a tall view.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The parent receives the height as its width, so the track and thumb are sized along the
		// vertical length.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		canvas.rotate(-90);
		// After the -90 degree turn the drawing would lie above the view, so shifting by the
		// height brings it back inside the bounds.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress)
	{
		super.setProgress(progress);
		// The thumb is placed for the horizontal size; lay it out again for the vertical one.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
			return false;
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				int height = getHeight() - getPaddingTop() - getPaddingBottom();
				float fromBottom = getHeight() - getPaddingBottom() - event.getY();
				// Example: height 200 with 10 of padding at top and bottom leaves 180; a touch at
				// y=100 is 200-10-100=90 from the bottom, 90/180=0.5, so a max of 100 gives
				// progress 50. Touches in the padding or outside clamp to 0 or the maximum.
				setProgress(Math.round(getMax() * Math.max(0f, Math.min(1f, fromBottom / height))));
				// Consuming down, move and up keeps the rest of the gesture coming here.
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
