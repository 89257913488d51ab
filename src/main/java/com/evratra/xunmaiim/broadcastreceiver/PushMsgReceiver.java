package com.evratra.xunmaiim.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.PushServiceConn;
import com.evratra.xunmaiim.activity.SignInOnOtherDeviceDialog;
import com.evratra.xunmaiim.configuration.ShareData;

import java.text.MessageFormat;

/**
 * Dispatches push broadcasts by action. Message-carrying actions hold a parcelable QyxMsg under
 * "message".
 */
public class PushMsgReceiver extends BroadcastReceiver {
	
	private PushMsgReceiverHandle mPushMsgReceiverHandle = null;
	private Context mContext;
	private TalkMsgManager talkMsgManager = new TalkMsgManager();

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// A new handler is built for each broadcast, bound to that broadcast's context.
		mPushMsgReceiverHandle = new PushMsgReceiverHandle(mContext);
		if(intent.getAction().equals(BroadcastAction.ACTION_PUSH_MSG_RECIVE)){
			QyxMsg message = (QyxMsg)intent.getExtras().getParcelable("message");
			// is_last_msg defaults to true, so a sender that omits it gets the list refresh,
			// notification and unread broadcast.
			operRecvMsg(message,intent.getBooleanExtra("is_last_msg", true));
		}else if(intent.getAction().equals(BroadcastAction.ACTION_FRIENDS_REQUEST)){
			QyxMsg message = (QyxMsg)intent.getExtras().getParcelable("message");
			if (message != null) {
				mPushMsgReceiverHandle.showNotification(message.chat_id +"", 1, message.from_cust_name, message.content, message, 0, 0);
			}
			// The request count goes on to the new-friends badges (config and flag on resume, broadcast now).
			int count = intent.getIntExtra("count", 0);
			QYXApplication.config.setIsNewFriend(count);
			QYXApplication.IS_SHOW_NEW_FRIENDS = true;
			mContext.sendBroadcast(new Intent(BroadcastAction.SHOW_NEW_FRIENDS_ACTION).putExtra("count", count +""));
		}
		else if(intent.getAction().equals(BroadcastAction.ACTION_AUTH_EXPIRES)){//服务密匙过期
			PushServiceConn.getInstance(mContext).stopChatService();
			Intent intent_SignInOnOtherDeviceDialog = new Intent(mContext , SignInOnOtherDeviceDialog.class);
			// Type 401 marks the expiry case. The other-device case for msg_type 7 passes no type.
			intent_SignInOnOtherDeviceDialog.putExtra("type", 401);
			intent_SignInOnOtherDeviceDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			mContext.startActivity(intent_SignInOnOtherDeviceDialog);
		}

	}

	/**
	 * 处理收到的QyxMsg
	 * 
	 * @param message
	 */
	public void operRecvMsg(final QyxMsg message,boolean is_last_msg) {
		
		// msg_type is checked before category, so a type-7 message is never handled as dynamic,
		// deletion or chat. msg_type must be non-null.
		if (message.msg_type.equals("7")) {// 账号在别处登陆
			PushServiceConn.getInstance(mContext).stopChatService();
			Intent intent = new Intent(mContext, SignInOnOtherDeviceDialog.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			mContext.startActivity(intent);
		} else if (message.category == 40) {// 动态-新增一条用户发布的状态
			mPushMsgReceiverHandle.receiveDynamicNewPublish(message);
		} else if (message.category == 41) {// 动态-被评论、回复
			mPushMsgReceiverHandle.receiveDynamicNewReply(message);
		}  else if (message.category == 30) {// 删除好友
			mPushMsgReceiverHandle.receiveDeleteFriend(message);
		} else if (message.category == 39) {// 撤销信息
			mPushMsgReceiverHandle.receiveWithdrawMsg(message);
		} else if (message.category == 14 || 
				message.category == 26) {// 头像更改
			mPushMsgReceiverHandle.receivePhotoUpdate(message,message.category);
		} else { 
			//聊天信息
			boolean is_read = false;
			QYXApplication.IS_REFRESH_TOP_MSG = true;
			// Messages sent by the current user count as read and never raise a notification.
			if((message.from_cust_id+"").equals(QYXApplication.getCustId())){
				is_read = true;
			}
			boolean is_cur_chat =  mPushMsgReceiverHandle.isCurrentChat(message);
			// When this message belongs to the open chat, the chat screen gets it directly.
			if(is_cur_chat){
				Bundle bundle = new Bundle();
				bundle.putParcelable("message", message);
				Intent intent = new Intent();
				intent.setAction(BroadcastAction.ACTION_MSG_RECIVE);
				intent.putExtras(bundle);
				mContext.sendBroadcast(intent);
			}
			if(QYXApplication.PAGE.PAGE_TALK == ShareData.getInstance().getCurPage()){
				//当前聊天列表界面
				if(is_last_msg){
					Bundle bundle = new Bundle();
					bundle.putParcelable("message", message);
					Intent intent = new Intent();
					intent.setAction(BroadcastAction.TAKEING_MSG_TOP_MSG);
					intent.putExtras(bundle);
					mContext.sendBroadcast(intent);
				}
			}else{
				//当前没在聊天列表界面，需求更新数据
				QYXApplication.IS_REFRESH_TOP_MSG = true;
			}
			int unread_msg_count = QYXApplication.config.getUnreadChatMsgCount();
			if(!is_cur_chat){
				boolean is_add_total = true;
				if (message.chat_type == 2) {// 群聊
					GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
					GroupTalkEntity groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(message.chat_id));
					// A muted chat, with is_remind set to 1, leaves the unread total alone.
					if(groupTalk.is_remind == 1){
						is_add_total = false;
					}
				}else{
					FriendEntity entity = FriendDB.getFriend(message.from_cust_id+"");
					if(entity != null){
						if(entity.is_remind == 1){
							is_add_total = false;
						}
					}
				}
				
				// A type-9 message from an unmuted chat that is not open resets the stored unread
				// count to 0.
				if(is_add_total && message.msg_type.equals("9")){//清空未读数
					unread_msg_count = 0;
					QYXApplication.config.setUnreadChatMsgCount(unread_msg_count);
				}
			}
			boolean is_notify = false;
			// Notify only for messages from others. The message must come from another chat or
			// arrive outside the detail page, and never while the chat list is on screen.
			if(!is_read && ((!is_cur_chat )||(QYXApplication.PAGE.PAGE_TALK_DETAIL != ShareData.getInstance().getCurPage()))){
				if(QYXApplication.PAGE.PAGE_TALK != ShareData.getInstance().getCurPage()){
					is_notify = true;
				}
			}
			// Only a message flagged as last bumps the count and notifies. A batch that flags only
			// its final message adds 1 and shows one notification.
			if(is_notify&&is_last_msg){
				unread_msg_count++;
				QYXApplication.config.setUnreadChatMsgCount(unread_msg_count);
				String content = QYXApplication.GetMsgContentTypeName(message.category);
				// Category 1 and categories with no type name show the raw content.
				if (TextUtils.isEmpty(content)||message.category == 1) {// 文本消息
					content = message.content;
				}
				// Category 31 replaces the text with a formatted line built from the sender name
				// and file_name.
				if(message.category == 31){
					content = MessageFormat.format(QYXApplication.getAppContext().getResources().getString(R.string.crad_msg_notice), message.from_cust_name,message.file_name);
				}
				mPushMsgReceiverHandle.showNotification(message.chat_id +"", 1, message.from_cust_name, content, message, 0, 0);
				// 锁屏显示新消息（设置中的锁屏开关）
				if (QYXApplication.config.getMsgLockScreen() == 1) {
					mPushMsgReceiverHandle.checkPhoneStatus(message);
				}
			}
			
			// Sent even when no notification fired, carrying the current count, which is 0 after a
			// reset.
			if(!is_cur_chat&&is_last_msg){
				Intent intent = new Intent(BroadcastAction.MSG_ACTION);
				intent.putExtra("count", unread_msg_count);
				intent.putExtra("info", "add");
				mContext.sendBroadcast(intent);
			}
		}
	}

}
