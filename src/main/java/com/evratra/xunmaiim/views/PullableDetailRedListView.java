/*
 * Adds nothing to PullableListView; each constructor only passes its arguments on, so the pull
 * rules and list behaviour come entirely from the parent class.
 */
package com.evratra.xunmaiim.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The red envelope detail list, pulled like PullableListView.
 */
public class PullableDetailRedListView extends PullableListView {

	public PullableDetailRedListView(Context context) {
		super(context);
	}

	public PullableDetailRedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableDetailRedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
