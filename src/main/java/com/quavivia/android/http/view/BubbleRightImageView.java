package com.quavivia.android.http.view;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

import com.alvotor.ui.ShapeImageView;

/**
 * A sent chat picture: drawn inside a bubble whose pointer is on the right.
 */
public class BubbleRightImageView extends ShapeImageView {
	public BubbleRightImageView(Context context) {
		super(context);
	}

	public BubbleRightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BubbleRightImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void BuildShape(Path path, int w, int h) {
		BubbleImageView.BuildBubble(path, w, h, true);
	}
}
