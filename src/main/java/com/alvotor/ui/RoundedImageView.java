/*
 * Gives ShapeImageView a rounded-rectangle outline that covers the whole view, in place of the
 * base class's radius of an eighth of the shorter side.
 */
package com.alvotor.ui;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.quavivia.android.http.common.SystemUtil;

/**
 * An image view with rounded corners of 6dp.
 */
public class RoundedImageView extends ShapeImageView {
	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void BuildShape(Path path, int w, int h) {
		// The radius does not depend on w or h; it comes from passing 6 to SystemUtil.Dip2Px.
		float radius = SystemUtil.Dip2Px(6);
		path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
	}
}
