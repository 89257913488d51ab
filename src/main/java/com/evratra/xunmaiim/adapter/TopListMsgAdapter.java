package com.evratra.xunmaiim.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotor.ui.ShapeImageView;
import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.pelvalor.android.database.DraftMsgManager;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.entity.DraftEntity;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.weight.edittext.Emoji;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.utilities.QyxDateUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Conversation list adapter. Each row shows avatar, display name, time and unread badge, plus
 * either a saved draft or the last message.
 */
public class TopListMsgAdapter extends QuaviViaAdapter {

	private LayoutInflater mInflater;
	ArrayList<QyxTopMsg> circleMsgs;
	private Context context;
	private Emoji mEmoji;
	private DraftMsgManager databaseManager;

	private GroupTalkDbManager groupTalkDbManager = null;

	public TopListMsgAdapter(Context context, ArrayList<QyxTopMsg> circleMsgs) {
		mInflater = LayoutInflater.from(context);
		this.circleMsgs = circleMsgs;
		this.context = context;
		mEmoji = new Emoji();
		groupTalkDbManager = new GroupTalkDbManager();
		databaseManager=new DraftMsgManager();
	}

	public int getCount() {
		return circleMsgs.size();
	}

	public Object getItem(int position) {
		return circleMsgs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setData(ArrayList<QyxTopMsg> datas) {
		this.circleMsgs = datas;
		TopListMsgAdapter.this.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// circleMsgs is read with no null check here and in getCount, so setData must never be
		// given null.
		QyxTopMsg circleMsg = circleMsgs.get(position);

		String from_icon = "";
		String from_name = "";
		// Defaults to 1, the numeric badge. It drops to 0 only when a friend or group record
		// exists with is_remind == 1. Chat types other than 1 and 2 leave the icon and name empty.
		int new_msg_notice = 1;
		if (circleMsg.chat_type == 1)// 点对点
		{
			from_icon = APIConfiguration.getAvatarUrlNormal(circleMsg.chat_id
					+ "", 1);
			FriendEntity entity = FriendDB.getFriend(circleMsg.chat_id
					+ "");
			if (entity != null) {
				if (TextUtils.isEmpty(entity.remarks_name)) {
					from_name = entity.nick_name;
				} else {
					from_name = entity.remarks_name;
				}
			}
			// Falls back to chat_name when there is no friend record or both names are empty;
			// chat_name must be non-null here. If it equals the current user's name, a user-info
			// refresh for this chat id is requested.
			if (TextUtils.isEmpty(from_name)) {
				if (circleMsg.chat_name
						.equals(QYXApplication.config.getUserName())) {
					QYXApplication.updateUserInfo(circleMsg.chat_id
							+ "");
				}
				from_name = circleMsg.chat_name;
			}
			if (entity != null) {
				if (entity.is_remind == 1) {
					new_msg_notice = 0;
				} else {
					new_msg_notice = 1;
				}
			} else {
				new_msg_notice = 1;
			}
		} else if (circleMsg.chat_type == 2)// 群聊
		{
			from_icon = APIConfiguration.getAvatarUrlNormal(circleMsg.chat_id
					+ "", 2);
			from_name = circleMsg.chat_name;
			GroupTalkEntity groupTalk = groupTalkDbManager.getSingleCircle(circleMsg.chat_id);
			if (groupTalk != null) {
				if (groupTalk.is_remind == 1) {
					new_msg_notice = 0;
				} else {
					new_msg_notice = 1;
				}
			} else {
				new_msg_notice = 1;
			}
		}

		// Rows are inflated once and reused through the ViewHolder tag, so each view below is set
		// again on every call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.layout_chat_msg_list_item, null);
			holder.img = (ShapeImageView) convertView.findViewById(R.id.image);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.info = (TextView) convertView
					.findViewById(R.id.last_message);
			holder.msg_count = (TextView) convertView
					.findViewById(R.id.unread_count);
			holder.at_me_tv = (TextView) convertView
					.findViewById(R.id.at_me_tv);
			
			holder.new_msg_count=(TextView) convertView.findViewById(R.id.new_msg_count);
			holder.msg_item_username = (TextView) convertView
					.findViewById(R.id.title);
			holder.is_editor = (ImageView) convertView
					.findViewById(R.id.is_edited);
			holder.new_msg_iv=(ImageView) convertView.findViewById(R.id.new_msg_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.img.SetUrl(from_icon);
		holder.is_editor.setVisibility(View.GONE);
		holder.msg_item_username.setText(from_name);
		if (circleMsg.msg_time != 0) {
			// msg_time holds seconds and Date wants milliseconds. Multiplying by 1000L keeps the
			// product in long, e.g. 1,700,000,000 becomes 1,700,000,000,000.
			long tempTime=circleMsg.msg_time*1000L;
			holder.time.setText(QyxDateUtils.generateDateTimeString(new Date(tempTime)));
		} else {
			holder.time.setText("");
		}
		// When reminders are muted, the numeric badge is hidden. A separate icon and a formatted
		// new-message count show instead, and only if the count is above 0.
		if (new_msg_notice == 0) {
			holder.msg_count.setVisibility(View.GONE);
			if (circleMsg.msg_count>0) {
				holder.new_msg_iv.setVisibility(View.VISIBLE);
				holder.new_msg_count.setVisibility(View.VISIBLE);
				holder.new_msg_count.setText(MessageFormat.format(context.getResources().getString(R.string.new_msg_count),
						circleMsg.msg_count));
			}else {
				holder.new_msg_count.setVisibility(View.GONE);
				holder.new_msg_iv.setVisibility(View.GONE);
			}
		} else {
			holder.new_msg_count.setVisibility(View.GONE);
			holder.new_msg_iv.setVisibility(View.GONE);
			// Counts of 100 and up are capped as "99+". A count of 0 or less hides the badge.
			if (circleMsg.msg_count >= 100) {
				holder.msg_count.setText("99+");
			} else {
				holder.msg_count.setText(circleMsg.msg_count + "");
			}
			if (circleMsg.msg_count > 0) {
				holder.msg_count.setVisibility(View.VISIBLE);
			} else {
				holder.msg_count.setVisibility(View.GONE);
			}
		}

		if (circleMsg.is_editor == 1) {
			holder.is_editor.setVisibility(View.VISIBLE);
		} else {
			holder.is_editor.setVisibility(View.GONE);
		}
		if (circleMsg.cust_type == 3) {
			holder.msg_item_username.setTextColor(context.getResources().getColor(
					R.color.the_color_blue_dark));
		} else {
			holder.msg_item_username.setTextColor(context.getResources().getColor(
					R.color.the_color_black));
		}
		if (circleMsg.is_at == 1) {
			holder.at_me_tv.setVisibility(View.VISIBLE);
		} else {
			holder.at_me_tv.setVisibility(View.GONE);
		}
		
		// A saved draft for this chat takes priority over the last message. It is shown only if
		// the first returned draft carries this chat id.
		if (databaseManager.searchChatId(String.valueOf(circleMsg.chat_id))) {
			List<DraftEntity> listDatas;
				  listDatas=databaseManager.selectMergeOrderList(String.valueOf(circleMsg.chat_id));
			if (listDatas.size()>0&&listDatas.get(0).getChat_id().equals(String.valueOf(circleMsg.chat_id))) {
				SpannableString tSS = new SpannableString("[草稿]"+listDatas.get(0).getMsg_content());
				// The span 0..4 covers exactly the four characters of the "[草稿]" prefix, colouring
				// it red. A different prefix needs a different end index.
				tSS.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				 holder.info.setText(tSS);
			}
		}else {
				// In group chats, messages from others are prefixed with the sender's remark name,
				// or else from_cust_name. Own messages and one-to-one chats show the content
				// alone. getCustId must parse as a long.
				if (circleMsg.chat_type==2
						&&circleMsg.from_cust_id!=Long.valueOf(QYXApplication.getCustId())) {
					//不是我自己发送的消息。
					if (TextUtils.isEmpty(circleMsg.from_cust_name)) {
						holder.info.setText(mEmoji.getSpannedRate(circleMsg.content, context, 3));
					}else {
						String name=QYXApplication.config.getFriendsRemarkName(circleMsg.from_cust_id+"");
						if (TextUtils.isEmpty(name)) {
							holder.info.setText(mEmoji.getSpannedRate(circleMsg.from_cust_name+":"+circleMsg.content, context, 3));
						}else {
						    holder.info.setText(mEmoji.getSpannedRate(name+":"+circleMsg.content, context, 3));
						}
					}
				}else {
					holder.info.setText(mEmoji.getSpannedRate(circleMsg.content, context, 3));
				}
		}
		
		return convertView;
	}

	public final class ViewHolder {
		private ShapeImageView img;
		private TextView time;
		private TextView info;
		private TextView msg_count;
		private TextView at_me_tv;
		private TextView new_msg_count;
		private TextView msg_item_username;
		private ImageView is_editor;
		private ImageView new_msg_iv;
	}
}
