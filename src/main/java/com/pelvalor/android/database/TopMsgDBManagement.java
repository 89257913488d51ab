package com.pelvalor.android.database;

import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.message.MessageUtils;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;

/**
 * Puts a stored chat message into the recent-chats list (TOP_MSG) as its conversation's last
 * message.
 */
public class TopMsgDBManagement {

	private TopListMsgManager topListMsgManager = new TopListMsgManager();
	private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
	private MessageUtils messageUtils = null;

	/** The message's content is shown as it is. */
	public TopMsgDBManagement() {
	}

	/** Messages other than text (category 1) are shown by their type name from messageUtils. */
	public TopMsgDBManagement(MessageUtils _MessageUtils) {
		this.messageUtils = _MessageUtils;
	}

	/**
	 * The conversation is the other party for a one-to-one chat (chat_type 1) and chat_id
	 * otherwise. An unread message (is_read false) adds one to the unread count. Read receipts
	 * (msg_type "9") carry no message and are skipped.
	 */
	public void saveOrupdateTopMsg(QyxMsg qyxMsg, boolean is_read) {
		if ("9".equals(qyxMsg.msg_type)) {
			return;
		}
		boolean is_mine = String.valueOf(qyxMsg.from_cust_id).equals(QuaviViaApplication.getCustId());
		QyxTopMsg mQyxTopMsg = new QyxTopMsg();

		mQyxTopMsg.msg_no = qyxMsg.msg_no;
		mQyxTopMsg.msg_id = qyxMsg.msg_id;
		mQyxTopMsg.msg_type = qyxMsg.msg_type;
		mQyxTopMsg.chat_type = qyxMsg.chat_type;
		mQyxTopMsg.cust_type = qyxMsg.cust_type;
		mQyxTopMsg.msg_time = qyxMsg.msg_time;
		mQyxTopMsg.from_cust_id = qyxMsg.from_cust_id;
		mQyxTopMsg.from_cust_name = qyxMsg.from_cust_name;
		mQyxTopMsg.content = qyxMsg.content;
		mQyxTopMsg.content_json = qyxMsg.content_json;
		mQyxTopMsg.category = qyxMsg.category;
		mQyxTopMsg.msg_count = is_read ? 0 : 1;

		if (qyxMsg.chat_type == 1) {// 个人
			mQyxTopMsg.chat_id = is_mine ? qyxMsg.to_cust_id : qyxMsg.from_cust_id;
			mQyxTopMsg.chat_name = is_mine ? qyxMsg.to_cust_name : qyxMsg.from_cust_name;
		} else {
			mQyxTopMsg.chat_id = qyxMsg.chat_id;
			mQyxTopMsg.chat_name = qyxMsg.to_cust_name;
			if (qyxMsg.chat_type == 2) {// 群组
				GroupTalkEntity groupTalkEntity = groupTalkDbManager.getSingleCircle(qyxMsg.chat_id);
				if (groupTalkEntity != null && !TextUtils.isEmpty(groupTalkEntity.group_name)) {
					mQyxTopMsg.chat_name = groupTalkEntity.group_name;
				}
			}
		}

		if (messageUtils != null) {
			String contentTypeName = messageUtils.GetMsgContentTypeName(qyxMsg);
			if (qyxMsg.category != 1 && !TextUtils.isEmpty(contentTypeName)) {
				mQyxTopMsg.content = contentTypeName;
			}
		}
		topListMsgManager.saveOrUpdate(mQyxTopMsg);
	}
}
