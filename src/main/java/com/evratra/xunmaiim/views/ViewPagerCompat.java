/*
 * A plain ViewPager subclass with only the two standard constructors; it changes none of its
 * parent's behaviour.
 */
package com.evratra.xunmaiim.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager used with a page transformer.
 */
public class ViewPagerCompat extends ViewPager {

	public ViewPagerCompat(Context context) {
		super(context);
	}

	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
