/*
 * Shows a tag's members as cells with an avatar and a name, followed by two placeholder cells with
 * add and delete icons. The constructor appends two empty FriendEntity objects to the caller's
 * list. Any entry with an empty cust_id is drawn as a placeholder, and its icon is chosen by
 * position. setDeleteMode switches delete marks on for real members and hides the placeholders.
 */
package com.evratra.xunmaiim.activity.label;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.pelvalor.android.entity.FriendEntity;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.ArrayList;

public class LabelMemberAdapter extends BaseAdapter {

	private ArrayList<FriendEntity> arrayList = new ArrayList<FriendEntity>();
	private LayoutInflater layoutInflater;
	private boolean deleteMode = false;

	public LabelMemberAdapter(Context mContext, ArrayList<FriendEntity> fromList) {
		// The caller's list is used directly and extended by addDel. After construction its last
		// two entries are placeholders, which a caller reading members back must skip.
		arrayList = fromList;
		layoutInflater = LayoutInflater.from(mContext);
		addDel();
		this.notifyDataSetChanged();
	}

	private void addDel() {
		FriendEntity friendEntity = new FriendEntity();
		// The same object is added twice, so the two placeholders differ only by position. For
		// example, three members give a count of 5, with add at position 3 and delete at position
		// 4.
		arrayList.add(friendEntity);
		arrayList.add(friendEntity);
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList == null ? null : arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendEntity friendEntity = arrayList.get(position);
		labelViewHodler holder = null;

		if (convertView == null) {
			holder = new labelViewHodler();
			convertView = layoutInflater.inflate(
					R.layout.item_label_member_layout, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name);
			holder.avatarIv = (MaskImageView) convertView
					.findViewById(R.id.avatar);
			holder.deleteMark = (ImageView) convertView
					.findViewById(R.id.delete_mark);

			convertView.setTag(holder);
		} else {
			holder = (labelViewHodler) convertView.getTag();
		}
		// The remark name, when set, takes precedence over the nickname.
		if (!TextUtils.isEmpty(friendEntity.remarks_name)) {
			holder.nameTv.setText(friendEntity.remarks_name);
		} else {
			holder.nameTv.setText(friendEntity.nick_name);
		}
		if (TextUtils.isEmpty(friendEntity.cust_id)) {
			// The last cell gets the delete icon and the one before it the add icon; real members
			// load their avatar from the avatar URL instead.
			if(position == arrayList.size()-1){
				holder.avatarIv.SetSrc(R.drawable.icon_delete);
			}else if(position == arrayList.size()-2){
				holder.avatarIv.SetSrc(R.drawable.icon_add);
			}
				
		} else {
			holder.avatarIv.SetUrl(APIConfiguration.getAvatarUrlNormal(
					friendEntity.cust_id, 1));
		}
		// Each branch sets both visibilities because a reused view may still carry the state of
		// another row. In delete mode, placeholders become INVISIBLE, which keeps their space,
		// while real members show the mark.
		if (deleteMode) {
			holder.deleteMark.setVisibility(View.VISIBLE);
			holder.avatarIv.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(friendEntity.cust_id)) {
				holder.avatarIv.setVisibility(View.INVISIBLE);
				holder.deleteMark.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.avatarIv.setVisibility(View.VISIBLE);
			holder.deleteMark.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class labelViewHodler {
		private TextView nameTv;
		private MaskImageView avatarIv;
		private ImageView deleteMark;
	}

	public boolean isDeleteMode() {
		return deleteMode;
	}

	public void setDeleteMode(boolean isDeleteMode) {
		this.deleteMode = isDeleteMode;
		// Redraws every cell so the marks and placeholders follow the new mode.
		this.notifyDataSetChanged();
	}
}
