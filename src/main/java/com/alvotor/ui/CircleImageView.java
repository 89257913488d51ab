/*
 * Gives ShapeImageView a circular outline through BuildShape, so the image is clipped to a circle
 * centred in the view.
 */
package com.alvotor.ui;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * An image view drawn inside the largest centred circle.
 */
public class CircleImageView extends ShapeImageView {
	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void BuildShape(Path path, int w, int h) {
		// The radius is half the shorter side; for example, a 200x120 view gives centre (100, 60)
		// and radius 60.
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}
}
