/*
 * Shows group members as rows, each with an avatar loaded from a URL and a display name. The name
 * is the friend remark name from the app configuration when one exists, and otherwise the member's
 * nick_name. Rows are recycled through the GroupMember holder.
 */
package com.evratra.xunmaiim.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.ArrayList;

/**
 * 群成员列表适配器
 */
public class GroupMemberAdapter extends BaseAdapter {
	private LayoutInflater _mlLayoutInflater;
	/**
	 * The member list is held by reference, so changes to it appear after notifyDataSetChanged.
	 */
	private ArrayList<GroupMemberEntity> mArrayList;

	public GroupMemberAdapter(Context mContext, ArrayList<GroupMemberEntity> mArrayList) {
		this._mlLayoutInflater = LayoutInflater.from(mContext);
		this.mArrayList = mArrayList;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public GroupMemberEntity getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMember holder;
		if (convertView == null) {
			holder = new GroupMember();
			convertView = _mlLayoutInflater.inflate(R.layout.item_group_member, null);
			holder.member_avatar = (MaskImageView) convertView.findViewById(R.id.group_member_avatar);
			holder.member_name = (TextView) convertView.findViewById(R.id.group_member_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupMember) convertView.getTag();
		}
		GroupMemberEntity mGroupMemberEntity = getItem(position);
		// cust_id is turned into a string by appending "" and used as the key for the remark name
		// lookup. TextUtils.isEmpty treats both null and "" as no remark, so the nickname is used
		// in those cases.
		String name = QYXApplication.config.getFriendsRemarkName(mArrayList.get(position).cust_id + "");
		if (!TextUtils.isEmpty(name)) {
			holder.member_name.setText(name);
		} else {
			holder.member_name.setText(mGroupMemberEntity.nick_name);
		}
		// The avatar URL is rebuilt from the member id on every bind, so recycled rows always load
		// the current member's avatar.
		holder.member_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(mGroupMemberEntity.cust_id + "", 1));
		return convertView;
	}

	class GroupMember {
		private MaskImageView member_avatar;
		private TextView member_name;
	}
}
