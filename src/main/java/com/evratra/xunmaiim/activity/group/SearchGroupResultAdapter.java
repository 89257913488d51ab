/*
 * Binds search results, one GroupTalkEntity per row, to list items that show the avatar, the name,
 * the member count and a joined marker. The list is held by reference: setData swaps it and
 * addData appends to it, and both call notifyDataSetChanged so the list view redraws.
 */
package com.evratra.xunmaiim.activity.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.ArrayList;

/**
 * 搜索群组 的结果 的adapter
 * 
 */
public class SearchGroupResultAdapter extends BaseAdapter{
	LayoutInflater inflater;
	private ArrayList<GroupTalkEntity> groups;
	 
	public SearchGroupResultAdapter(Context mContext,
			ArrayList<GroupTalkEntity> _groups) {
		inflater = LayoutInflater.from(mContext);
		groups = _groups;
	}
	
	public void addData(ArrayList<GroupTalkEntity> _groups){
		// Appends into the list held now, which is the same object the caller passed in, so the
		// caller's list grows too.
		groups.addAll(_groups);
		notifyDataSetChanged();
	}
	
	public void setData(ArrayList<GroupTalkEntity> _groups){
		groups = _groups;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view draws no rows.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int arg0) {
		return groups == null ? 0 : groups.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return groups == null ? 0 : arg0;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		MyGroupsViewHolder holder;
		GroupTalkEntity gt = groups.get(position);
		// Only a fresh row is inflated and searched for its child views; a recycled row reuses the
		// holder kept in its tag.
		if (v == null) {
			holder = new MyGroupsViewHolder();
			v = inflater.inflate(R.layout.search_groups_list_item, null);
			holder.iv = (MaskImageView) v
					.findViewById(R.id.my_groups_avatar);
			holder.name = (TextView) v.findViewById(R.id.my_groups_name);
			holder.size = (TextView) v.findViewById(R.id.group_size);
			holder.joinStatus = (TextView) v.findViewById(R.id.join_status);
			v.setTag(holder);
		} else {
			holder = (MyGroupsViewHolder) v.getTag();
		}

		holder.name.setText(gt.group_name);
		// 2 = 群组头像
		holder.iv.SetUrl(APIConfiguration.getAvatarUrlNormal(gt.group_id
				+ "", 2));
		// Shows members over capacity, for example 12/500.
		holder.size.setText(gt.has_count + "/" + gt.max_count);
		// Both branches set visibility because a recycled row may still show the marker of the
		// group it held before; INVISIBLE keeps the row's layout unchanged.
		if(gt.join_status == 1){
			holder.joinStatus.setVisibility(View.VISIBLE);
		}else{
			holder.joinStatus.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	/**
	 * ViewHolder类用于缓存控件
	 * 
	 */
	class MyGroupsViewHolder {
		private MaskImageView iv;
		private TextView name;
		private TextView size;
		private TextView joinStatus;
	}


}
