/*
 * Shows each Praise's nickname as a tag styled by TagAdapter.tagView. It gives no initial
 * selection, so a FlowTagLayout preselects none of these tags.
 */
package com.evratra.xunmaiim.views.flowUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evratra.xunmaiim.activity.dynamic.Praise;

import java.util.ArrayList;
import java.util.List;

/**
 * The nicknames of the users who rewarded a dynamic.
 */
public class TagRewardAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Praise> mDataList = new ArrayList<Praise>();

	public TagRewardAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * Replaces the names with those of the list.
	 */
	public void onlyAddAll(List<Praise> datas) {
		mDataList.clear();
		// The elements are copied in, so the caller may change its own list afterwards.
		mDataList.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call; convertView is not reused.
		return TagAdapter.tagView(mContext, mDataList.get(position).nickname);
	}
}
