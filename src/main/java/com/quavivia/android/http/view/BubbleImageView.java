package com.quavivia.android.http.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.alvotor.ui.ShapeImageView;
import com.quavivia.android.http.common.SystemUtil;

/**
 * A received chat picture: drawn inside a bubble whose pointer is on the left.
 */
public class BubbleImageView extends ShapeImageView {
	public BubbleImageView(Context context) {
		super(context);
	}

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void BuildShape(Path path, int w, int h) {
		BuildBubble(path, w, h, false);
	}

	/**
	 * A rounded body with a triangular pointer near the top of the left (or right) side.
	 */
	static void BuildBubble(Path path, int w, int h, boolean right) {
		float arrow = SystemUtil.Dip2Px(6);
		float radius = SystemUtil.Dip2Px(6);
		float top = SystemUtil.Dip2Px(12);
		RectF body = right ? new RectF(0, 0, w - arrow, h) : new RectF(arrow, 0, w, h);
		path.addRoundRect(body, radius, radius, Path.Direction.CW);
		Path pointer = new Path();
		if (right) {
			pointer.moveTo(w - arrow - 1, top);
			pointer.lineTo(w, top + arrow);
			pointer.lineTo(w - arrow - 1, top + arrow * 2);
		} else {
			pointer.moveTo(arrow + 1, top);
			pointer.lineTo(0, top + arrow);
			pointer.lineTo(arrow + 1, top + arrow * 2);
		}
		pointer.close();
		path.addPath(pointer);
	}
}
