package com.evratra.xunmaiim.activity.contacts.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows are SlideViews: the row touched last is kept in mFocusedItemView and
 * receives the touch events so it can slide.
 */
public class MyListView extends ListView {

	/** The row under the last touch down, or null. */
	public static SlideView mFocusedItemView;

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) event.getX(), (int) event.getY());
			View child = position == INVALID_POSITION ? null
					: getChildAt(position - getFirstVisiblePosition());
			mFocusedItemView = child instanceof SlideView ? (SlideView) child : null;
		}
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mFocusedItemView != null && mFocusedItemView.getContext() == getContext()) {
			mFocusedItemView = null;
		}
		super.onDetachedFromWindow();
	}
}
