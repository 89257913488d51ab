/*
 * Gives a ViewPager a fixed fragment list through FragmentPagerAdapter, with page i showing
 * fragments.get(i).
 */
package com.evratra.xunmaiim.activity.personl;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment of the list, in order.
 */
public class SimpleViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public SimpleViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when the fragment manager does not already hold
		// that page's fragment.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
