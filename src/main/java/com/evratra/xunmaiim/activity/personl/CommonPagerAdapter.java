/*
 * Serves a fixed list of prebuilt views as ViewPager pages, each page's key being the view itself.
 */
package com.evratra.xunmaiim.activity.personl;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evratra.xunmaiim.activity.dynamic.data.RewardData;

import java.util.List;

/**
 * Pages over ready-made views, one per reward record.
 */
public class CommonPagerAdapter extends PagerAdapter {
	private List<View> listViews;
	private List<RewardData> rewardDatas;

	public CommonPagerAdapter(List<View> listViews, List<RewardData> rewardDatas) {
		this.listViews = listViews;
		this.rewardDatas = rewardDatas;
	}

	@Override
	public int getCount() {
		// The page count comes from listViews alone.
		return listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the view as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same view instance is reused when a page is rebuilt, so destroyItem must have
		// removed it from the container first.
		container.addView(listViews.get(position));
		return listViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
