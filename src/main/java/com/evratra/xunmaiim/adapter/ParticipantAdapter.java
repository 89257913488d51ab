/*
 * Shows group members as avatar tiles and, when the join status is 1, keeps placeholder entries at
 * the tail of the list for action tiles: one for every viewer, plus one more for the creator. The
 * constructor and setData take the caller's list and append these placeholders through addDel, and
 * addData inserts new members just ahead of them. getView tells a placeholder from a member by a
 * cust_id of 0 and picks its icon by its distance from the end. Real members get a network avatar,
 * and their remark name is used before their nickname.
 */
package com.evratra.xunmaiim.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ParticipantAdapter extends QuaviViaAdapter {
	/**
	 * The caller's list is stored by reference, so the placeholders that addDel appends end up in
	 * the caller's own list too.
	 */
	public List<GroupMemberEntity> participants = new ArrayList<GroupMemberEntity>();
	private LayoutInflater inflate;
	private int _joinStatus;
	private boolean _isCreator;

	public ParticipantAdapter(Activity context, List<GroupMemberEntity> data, boolean isCreator, int joinStatus) {
		inflate = LayoutInflater.from(context);
		_isCreator = isCreator;
		_joinStatus = joinStatus;
		participants = data;
		addDel();
	}

	/**
	 * Returns the row count including placeholders; for example, 5 members with a creator at join
	 * status 1 gives 7.
	 */
	public int setData(List<GroupMemberEntity> data) {
		participants = data;
		addDel();

		notifyDataSetInvalidated();

		return participants.size();
	}

	public void addData(List<GroupMemberEntity> data) {
		// Counts the placeholders already at the tail so new members go in front of them. For
		// example, a creator at join status 1 with 5 members has size 7 and slots 2, so new data
		// is inserted at index 5. This needs addDel to have run on the current list.
		int slots = _joinStatus == 1 ? (_isCreator ? 2 : 1) : 0;
		participants.addAll(participants.size() - slots, data);
		notifyDataSetInvalidated();
	}


	/**
	 * The creator gets two placeholders and any other member gets one, but only at join status 1.
	 * getView reads the last one as delete and the one before it as add.
	 */
	private void addDel() {
		if(this._isCreator) {
			if(_joinStatus == 1) {
				GroupMemberEntity participant = new GroupMemberEntity();
				participants.add(participant);
			}
		}
		if(_joinStatus == 1) {
			GroupMemberEntity participant = new GroupMemberEntity();
			participants.add(participant);
		}
	}

	public int getCount() {
		return participants.size();
	}

	@Override
	public GroupMemberEntity getItem(int i) {
		return participants.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private class TalkDetailViewHolder {
		public MaskImageView avatar;

		public TextView name;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		TalkDetailViewHolder holder = null;
		if (view == null) {
			holder = new TalkDetailViewHolder();
			view = inflate.inflate(R.layout.friend_info_for_talk_detail,
					viewGroup, false);
			holder.avatar = (MaskImageView) view.findViewById(R.id.avatar);
			holder.name = (TextView) view.findViewById(R.id.name);
			view.setTag(holder);
		} else {
			holder = (TalkDetailViewHolder) view.getTag();
		}
		GroupMemberEntity participantEntity = participants.get(i);
		// Recycled views keep old text and images, so both are reset before this row's state is
		// applied.
		holder.name.setText("");
		holder.avatar.SetSrc(R.drawable.default_avatar);
		if (participantEntity.cust_id == 0) {
			if(_isCreator) {
				// For the creator, the last tile is delete and the second-to-last is add, matching
				// the two placeholders added by addDel.
				if(i == participants.size() - 1){//删除
					holder.avatar.SetSrc(R.drawable.icon_delete);
				} else if(i == participants.size() - 2){//添加
					holder.avatar.SetSrc(R.drawable.icon_add);
				} else if(i == participants.size() - 1){//添加
					holder.avatar.SetSrc(R.drawable.icon_add);
				}
			} else {
				// A non-creator has a single placeholder, which shows the add icon.
				if(i == participants.size() - 1){//添加
					holder.avatar.SetSrc(R.drawable.icon_add);
				}
			}
		}
		else {
			holder.avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(
					participantEntity.cust_id + "", 1));
			// A remark name saved for this member takes priority, and the nickname is the fallback
			// when it is empty.
			String name = QYXApplication.config.getFriendsRemarkName(participantEntity.cust_id + "");
			if(!TextUtils.isEmpty(name)) {
				holder.name.setText(name);
			} else {
				holder.name.setText(participantEntity.nick_name);
			}
		}

		holder.avatar.setVisibility(View.VISIBLE);
		return view;
	}
}
