package com.evratra.xunmaiim.activity.contacts.localbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * The alphabet bar for a non-scrolling list inside a ScrollView: a touched letter scrolls the
 * ScrollView to that letter's row.
 */
public class ScrollAlphabeticBar extends QuickAlphabeticBar {

	private ScrollView mScrollView;
	/** Row height used when the row itself is not laid out. */
	private int mItemHeight;

	public ScrollAlphabeticBar(Context context) {
		super(context);
	}

	public ScrollAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the touched letter over the given view's window. */
	public void init(View view) {
		initDialog(view);
	}

	public void setListView(ScrollView scrollView, ListView listView, int itemHeight) {
		mScrollView = scrollView;
		mItemHeight = itemHeight;
		setListView(listView);
	}

	@Override
	protected void scrollToPosition(int position) {
		if (mScrollView == null || mList == null) {
			return;
		}
		position += mList.getHeaderViewsCount();
		// The list's offset inside the scroll view, then the row's offset inside the list.
		int top = 0;
		View v = mList;
		while (v != mScrollView && v.getParent() instanceof View) {
			top += v.getTop();
			v = (View) v.getParent();
		}
		View row = mList.getChildAt(position - mList.getFirstVisiblePosition());
		top += row != null ? row.getTop() : position * mItemHeight;
		mScrollView.scrollTo(0, top);
	}
}
