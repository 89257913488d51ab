package com.evratra.xunmaiim.activity.redenvelopes.redadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager of the given fragments, one page each, in list order.
 */
public class RedMingxiFragmentadapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public RedMingxiFragmentadapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
