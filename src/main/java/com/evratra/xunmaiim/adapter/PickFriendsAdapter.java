/*
 * Backs a friend picker list in which each row carries a selectedStatus. A status of 2 draws the
 * selected mark, 1 draws the normal mark, and any other value draws a gray mark. setSelectUser
 * changes one friend's status by cust_id and redraws, and isSelected reads it back. The list is
 * shared by reference with the caller, so status changes are visible to the caller as well.
 */
package com.evratra.xunmaiim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.SelectedFriendEntity;

import java.util.ArrayList;

public class PickFriendsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<SelectedFriendEntity> list;
	
	public PickFriendsAdapter(Context context, ArrayList<SelectedFriendEntity> friends){
		this.mInflater = LayoutInflater.from(context);
		this.list = friends;
	}
	
	public void setData(ArrayList<SelectedFriendEntity> friends){
		this.list = friends;
		notifyDataSetChanged();
	}
	
	/**
	 * Only the first friend with a matching cust_id is updated. The adapter is notified even when
	 * no friend matches.
	 */
	public void setSelectUser(String custId, int selectedStatus){
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).friend.cust_id.equals(custId)){
				list.get(i).selectedStatus = selectedStatus;
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * An unknown cust_id returns 1, the same value that getView draws as the normal, unselected
	 * mark.
	 */
	public int isSelected(String custId){
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).friend.cust_id.equals(custId)){
				return list.get(i).selectedStatus;
			}
		}
		return 1;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a row it cannot read.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list == null ? 0 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SelectedFriendEntity convo = list.get(position);
		
		PickFriendsViewHolder holder = null;
		if(null == convertView)
		{
			convertView = mInflater.inflate(R.layout.pick_friends_list_item_layout, parent,false);
			holder = new PickFriendsViewHolder();
			holder.avatar = (MaskImageView) convertView.findViewById(R.id.friend_avatar_iv);
			holder.seleced_friend_iv = (ImageView) convertView.findViewById(R.id.selected_friend_iv);
			holder.name = (TextView) convertView.findViewById(R.id.friend_name_tv);
			convertView.setTag(holder);
		}
		else 
		{
			holder = (PickFriendsViewHolder)convertView.getTag();
		}
		// The friend's remark name is preferred, with the nickname as fallback when it is empty.
		if(!TextUtils.isEmpty(convo.friend.remarks_name)){
			holder.name.setText(convo.friend.remarks_name);
		} else{
			holder.name.setText(convo.friend.nick_name);
		}
		
		holder.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(convo.friend.cust_id, 1));
		
		// Every row sets its mark explicitly, so a recycled view never keeps the previous row's
		// selection image.
		if(convo.selectedStatus == 2){
			holder.seleced_friend_iv.setImageResource(R.drawable.img_opinion_selected);
		} else if(convo.selectedStatus == 1){
			holder.seleced_friend_iv.setImageResource(R.drawable.img_opinion_normal);
		} else{
			holder.seleced_friend_iv.setImageResource(R.drawable.img_opinion_gray);
		}
		
		return convertView;
	}
	
	private class PickFriendsViewHolder{
		private MaskImageView avatar;
		private ImageView seleced_friend_iv;
		private TextView name;
		
	}

}
