package com.evratra.xunmaiim.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The square page's list: the same pull-to-refresh / load-more list as XListView, with its own
 * listener type.
 */
public class SquareListView extends XListView {

	public SquareListView(Context context) {
		super(context);
	}

	public SquareListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface ISquareListViewListener extends IXListViewListener {
	}
}
