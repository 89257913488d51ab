package com.pelvalor.android.weight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose layout pass can be held off, so that rows added to its adapter and the
 * selection moved to keep the same row in view show in one step rather than with a jump.
 */
public class BlockingListView extends ListView {
	private boolean blockLayoutChildren = false;

	public BlockingListView(Context context) {
		super(context);
	}

	public BlockingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlockingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBlockLayoutChildren(boolean block) {
		blockLayoutChildren = block;
	}

	@Override
	protected void layoutChildren() {
		if (!blockLayoutChildren) {
			super.layoutChildren();
		}
	}
}
