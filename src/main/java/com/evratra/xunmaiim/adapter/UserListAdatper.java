/*
 * Supplies an AdapterView with one row per FriendEntity, each showing an avatar loaded from a URL
 * built from the friend's cust_id and a name label; addData appends to the held list and setData
 * replaces it, and both call notifyDataSetChanged so the widget asks again for getCount and
 * getView.
 */
package com.evratra.xunmaiim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotor.ui.ShapeImageView;
import com.pelvalor.android.entity.FriendEntity;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.ArrayList;

public class UserListAdatper extends BaseAdapter{

	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list by reference, not a copy; getCount and getItem treat null as empty.
	 */
	private ArrayList<FriendEntity> list;
	
	
	public UserListAdatper(Context context,ArrayList<FriendEntity> _list) {
		mInflater = LayoutInflater.from(context);
		list = _list;
	}

	public void addData(ArrayList<FriendEntity> _list) {
		list.addAll(_list);
		notifyDataSetChanged();
	}
	
	public void setData(ArrayList<FriendEntity> _list){
		list = _list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are inserted or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FriendEntity user = list.get(position);

		UserViewHodler holder;
		// With no recycled row, a new one is inflated and its child views cached in a holder kept
		// as the tag, so reused rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new UserViewHodler();
			convertView = mInflater.inflate(R.layout.user_list_item_layout, parent, false);
			holder.avatar = (ShapeImageView) convertView.findViewById(R.id.user_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.user_name);
			convertView.setTag(holder);
		} else {
			holder = (UserViewHodler) convertView.getTag();
		}
		
		String url = APIConfiguration.getAvatarUrlNormal(user.cust_id, 1);

		holder.avatar.SetUrl(url);
		
		// A non-empty remarks_name wins over nick_name, and the text is always overwritten so a
		// recycled row never keeps a stale name.
		if (!TextUtils.isEmpty(user.remarks_name))
			holder.name.setText(user.remarks_name);
		else
			holder.name.setText(user.nick_name);
		
		return convertView;
	}
	
	class UserViewHodler {
		private ShapeImageView avatar;
		private TextView name;
	}

}
