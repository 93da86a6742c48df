/*
 * Draws a bar chart of integer counts, one vertical line per bin, scaled so the largest count
 * reaches fullHeight pixels, with bin index labels underneath. updateData stores the array and
 * requests layout and redraw, and onSizeChanged sets the plot width that onDraw uses to spread
 * bins across the middle 90% of the view.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class HistogramView extends View {

	int[] data;
	private Paint paint;
	/**
	 * Pixel height of the tallest bar; onMeasure reserves 60 px below it for labels, which are
	 * drawn 40 px under the baseline.
	 */
	int fullHeight = 400;
	private int plotWidth;
	private int plotHeight;

	public HistogramView(Context context) {
		super(context);
		initialize();
	}

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public HistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	public HistogramView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize();
	}

	private void initialize() {
		paint = new Paint();
		int color = ContextCompat.getColor(getContext(), R.color.text_primary_celestron);
		paint.setColor(color);
		paint.setStrokeWidth(1.0f);
		paint.setTextSize(48);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (data == null || data.length == 0) {
			return;
		}

		// If every count is zero, maxCount stays 0 and the float division gives NaN, which casts
		// to a height of 0, so every bar has zero height.
		int maxCount = -1;
		for (int i = 0; i < data.length; i++) {
			if (data[i] > maxCount) {
				maxCount = data[i];
			}
		}
		for (int i = 0; i < data.length; i++) {
			// For a 1000 px wide view, plotWidth is 900 and the margin is 50, so bin 128 of 256
			// lands at x = 50 + 450 = 500.
			int x = (getWidth() - plotWidth)/2 + (int) (1.0f * i/data.length * plotWidth);
			int height = (int)(1.0f * fullHeight * data[i] / maxCount);
			canvas.drawLine(x, fullHeight-height, x, fullHeight, paint);
		}
		// Labels every 51st bin; with 256 bins they read 0, 51, 102, 153, 204 and 255.
		for (int i = 0; i < data.length; i += 51) {
			int x = (getWidth() - plotWidth)/2 + (int) (1.0f * i/data.length * plotWidth);
			int y = fullHeight+40;
			canvas.drawText(""+i, x, y, paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		plotWidth = (int) (getWidth() * 0.9f);
		plotHeight = (int) (getHeight() * 0.9f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(),
				widthMeasureSpec, 0);
		int height = resolveSizeAndState(getPaddingBottom() + getPaddingTop() + fullHeight + 60,
				heightMeasureSpec, 0);
		setMeasuredDimension(width, height);
	}

	public void updateData(int[] data) {
		// The array is kept by reference, so later changes by the caller show up on the next
		// redraw.
		this.data = data;
		requestLayout();
		invalidate();
	}

}
