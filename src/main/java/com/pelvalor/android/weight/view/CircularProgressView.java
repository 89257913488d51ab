/*
 * onDraw both paints the arc and drives the animation. Each frame drawn while visible moves the
 * start angle 10 degrees and schedules the next redraw about 16 ms later, so the spinner turns
 * only as long as drawing continues.
 */
package com.pelvalor.android.weight.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate progress spinner: an arc that turns while the view is shown.
 */
public class CircularProgressView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private float startAngle = 0;

	public CircularProgressView(Context context) {
		this(context, null);
	}

	public CircularProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(Color.GRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The arc fits the largest square inside the padding, centred along the longer axis.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		// The stroke is a tenth of the square and at least 2 px.
		float stroke = Math.max(2f, size / 10f);
		paint.setStrokeWidth(stroke);
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		// A stroke is centred on its path, so the oval is inset by half the stroke to stay inside
		// the square: size 100 gives stroke 10 and an oval 90 across.
		bounds.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
		canvas.drawArc(bounds, startAngle, 270, false, paint);
		if (getVisibility() == VISIBLE) {
			// The angle stays within 0..350, so one full turn takes 36 frames.
			startAngle = (startAngle + 10) % 360;
			postInvalidateDelayed(16);
		}
	}
}
