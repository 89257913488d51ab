/*
 * Presents recent conversations for picking exactly one of them. setData wraps each message in
 * SelectedQyxTopMsg to hold a selection flag. Either setSelectedItem overload clears the other
 * flags, marks the chosen row and records its talk for getSelectedItem. For each row, getView
 * decides between group and one-to-one display by chat_type. For one-to-one chats it resolves the
 * name through FriendDB, using the remark name, then the nickname, then the chat_name.
 */
package com.evratra.xunmaiim.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.ArrayList;

public class SelectedTalkListAdapter extends QuaviViaAdapter {

	private ArrayList<SelectedQyxTopMsg> data;
	private LayoutInflater inflater;
	private QyxTopMsg _selectedTalk;
	
	public SelectedTalkListAdapter(Activity activity) {
		data = new ArrayList<SelectedTalkListAdapter.SelectedQyxTopMsg>();
		inflater = LayoutInflater.from(activity);
	}

	public void setData(ArrayList<QyxTopMsg> talkEntityArrayList) {

		// A fresh wrapper list means every flag starts false. _selectedTalk is not cleared, so
		// getSelectedItem can still return a talk from before the reset.
		data = new ArrayList<SelectedQyxTopMsg>();
		for (QyxTopMsg talkEntity : talkEntityArrayList) {
			data.add(new SelectedQyxTopMsg(talkEntity));
		}
		notifyDataSetChanged();
	}
	
	/**
	 * The position must be a valid index into data. Clearing all flags first keeps the selection
	 * to a single row.
	 */
	public void setSelectedItem(int position) {
		for (SelectedQyxTopMsg selectedTalkEntity : data) {
			selectedTalkEntity.isSelected = false;
		}
		data.get(position).isSelected = true;
		this._selectedTalk = data.get(position).talkEntity;
		notifyDataSetChanged();
	}

	/**
	 * Matches on chat_type and from_cust_id. If nothing matches, every flag is cleared but
	 * _selectedTalk keeps its previous value. If several rows match, all are flagged and the last
	 * match becomes the selected talk.
	 */
	public void setSelectedItem(QyxTopMsg topMsg) {
		for (SelectedQyxTopMsg selectedItem : data) {
			if (selectedItem.talkEntity.chat_type == topMsg.chat_type && selectedItem.talkEntity.from_cust_id == topMsg.from_cust_id) {
				selectedItem.isSelected = true;
				this._selectedTalk = selectedItem.talkEntity;
			} else {
				selectedItem.isSelected = false;
			}
		}
		notifyDataSetChanged();
	}
	
	public QyxTopMsg getSelectedItem() {
		return this._selectedTalk;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SelectedQyxTopMsg getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		MaskImageView image;
		ImageView selectedMark;
		TextView textView;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.pick_talk_item, null);

			holder.image = (MaskImageView) view.findViewById(R.id.talk_image);
			holder.selectedMark = (ImageView) view.findViewById(R.id.talk_selected_mark);
			holder.textView = (TextView) view.findViewById(R.id.talk_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		SelectedQyxTopMsg selectedQyxTopMsg = getItem(position);
		QyxTopMsg topMsg = selectedQyxTopMsg.talkEntity;
		
		String from_icon = "";
		String from_name = "";
		FriendEntity entity;
		// chat type 2 is a group chat
		if (topMsg.chat_type == 2) {
			from_icon = APIConfiguration.getAvatarUrlNormal(topMsg.chat_id + "", 2);
			from_name = topMsg.chat_name;
		} else {
			// One-to-one chats use avatar kind 1, while groups above use kind 2, both keyed by
			// chat_id.
			from_icon = APIConfiguration.getAvatarUrlNormal(topMsg.chat_id + "", 1);
			
			entity = FriendDB.getFriend(topMsg.chat_id + "");
			if (TextUtils.isEmpty(entity.remarks_name)) {
				from_name = entity.nick_name;
			} else {
				from_name = entity.remarks_name;
			}
			// With no friend name available, chat_name is shown. If it equals the current user's
			// configured name, updateUserInfo is also called for this chat_id before falling back.
			if (TextUtils.isEmpty(from_name)) {
				if (topMsg.chat_name.equals(QYXApplication.config.getUserName())) {
					QYXApplication.updateUserInfo(topMsg.chat_id + "");
				}
				from_name = topMsg.chat_name;
			}
		}
		holder.image.SetUrl(from_icon);
		
		holder.textView.setText(from_name);
		// The mark is always set, either selected or normal, so recycled views don't carry over a
		// stale check.
		if (selectedQyxTopMsg.isSelected) {
			holder.selectedMark.setImageResource(R.drawable.img_opinion_selected);
		} else {
			holder.selectedMark.setImageResource(R.drawable.img_opinion_normal);
		}

		return view;
	}

	/**
	 * Pairs a conversation with its selection state. It always starts unselected.
	 */
	class SelectedQyxTopMsg {
		public QyxTopMsg talkEntity;
		public boolean isSelected;
		
		public SelectedQyxTopMsg(QyxTopMsg talkEntity) {
			this.talkEntity = talkEntity;
			this.isSelected = false;
		}
		
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}
	
}
