/*
 * Builds a paged grid of function buttons for a ViewPager, where each page shows up to eight
 * MoreEntity items in a MyGridView backed by MoreGridAdapter. The constructor fills the entry list
 * once through initData. getCount derives the page count from that list, so the list must be
 * filled before the pager asks for pages. Every page's grid adapter gets the same click listener,
 * so a tap on any page reaches one IMoreOnClickListener with the entry's moreType.
 */
package com.evratra.xunmaiim.adapter.more;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvalor.android.weight.view.MyGridView;
import com.evratra.xunmaiim.R;

import java.util.ArrayList;

/**
 * 作 用：更多功能Adapter
 */
public class MoreAdapter extends PagerAdapter {

	private ArrayList<MoreEntity> arrayList;
	private LayoutInflater _inflater;
	private Context _context;
	private IMoreOnClickListener mIMoreOnClickListener;

	// 每页共8个
	private final int ONE_PAGE_COUNT = 8;

	public MoreAdapter(int chatType, Context context,IMoreOnClickListener _IMoreOnClickListener) {
		this._context = context;
		this._inflater = LayoutInflater.from(context);
		this.mIMoreOnClickListener = _IMoreOnClickListener;
		initData(chatType);
	}

	@Override
	public int getCount() {
		// Ceiling division of the entry count by the page size: 6 entries give (6 - 1 + 8) / 8 = 1
		// page, 9 entries give 2 pages, and an empty list gives 7 / 8 = 0 pages.
		return (arrayList.size() - 1 + ONE_PAGE_COUNT) / ONE_PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ViewPager pViewPager = (ViewPager) container;
		ArrayList<MoreEntity> selectedList = new ArrayList<MoreEntity>();
		// Number of entries on this page, capped at eight; with 6 entries, page 0 takes min(6, 8)
		// = 6, so indices 0 to 5 are copied.
		int nextIndex = Math.abs(Math.min(arrayList.size() - position * 8, 8));
		for (int i = position * 8; i < position * 8 + nextIndex; i++) {
			selectedList.add(arrayList.get(i));
		}
		// Inflated without a parent because the view is attached to the pager explicitly below.
		View view = _inflater.inflate(R.layout.gif_grid, null);
		MyGridView gridView = (MyGridView) view.findViewById(R.id.yutumei_gridview);
		gridView.setAdapter(new MoreGridAdapter(_context, selectedList,mIMoreOnClickListener));
		// The page view itself is returned as the page key, which is why isViewFromObject compares
		// by identity and destroyItem removes the key directly as a view.
		pViewPager.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	// 数据
	private void initData(int chatType) {
		arrayList = new ArrayList<MoreEntity>();
		MoreEntity moreEntity1 = new MoreEntity(R.drawable.action_take_photo_selector,R.string.action_take_photo, 1);
		MoreEntity moreEntity2 = new MoreEntity(R.drawable.action_pick_image_selector,R.string.action_pick_image, 2);
		MoreEntity moreEntity3 = new MoreEntity(R.drawable.action_location_selector,R.string.action_location, 3);
		MoreEntity moreEntity4 = new MoreEntity(R.drawable.action_file_selector,R.string.action_file, 4);
		MoreEntity moreEntity5 = new MoreEntity(R.drawable.action_crad_selector,R.string.action_crad, 5);
		MoreEntity moreEntity6 = new MoreEntity(R.drawable.action_red_selector,R.string.red, 6);
		MoreEntity moreEntity7 = new MoreEntity(R.drawable.action_video_chat_selector,R.string.video_chat, 7);
		MoreEntity moreEntity8 = new MoreEntity(R.drawable.lianjie,R.string.lianjiename, 8);
		// The order of these adds sets each entry's page and grid cell, eight per page.
		arrayList.add(moreEntity1);
		arrayList.add(moreEntity2);
		arrayList.add(moreEntity3);
		arrayList.add(moreEntity4);
		arrayList.add(moreEntity6);
		arrayList.add(moreEntity8);
		
	}

}
