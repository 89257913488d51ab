package com.alvotor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A MaskImageView drawn inside an outline: a rounded square here (corners of an eighth of the
 * shorter side); subclasses give other outlines through BuildShape.
 */
public class ShapeImageView extends MaskImageView {
	private final Path mShapePath = new Path();

	public ShapeImageView(Context context) {
		super(context);
	}

	public ShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShapeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Fills path with the outline for a view of w x h pixels.
	 */
	protected void BuildShape(Path path, int w, int h) {
		float radius = Math.min(w, h) / 8f;
		path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mShapePath.reset();
		BuildShape(mShapePath, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mShapePath.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		int save = canvas.save();
		canvas.clipPath(mShapePath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
