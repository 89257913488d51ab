package com.pelvalor.android.callback.socket;

import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;

/**
 * 拆包后各类消息的回调
 */
public interface IReceivedMsgListener {
	/**
	 * 心跳回应
	 */
	void HeartBaetMsg();

	/**
	 * 登录状态
	 */
	void LoginStatusMsg(int status_code);

	/**
	 * 被踢下线
	 */
	void KickMsg(QyxMsg message);

	/**
	 * 发送消息的服务器回应
	 */
	void SendStatusMsg(MsgTalkSendStatus talkSendStatus);

	/**
	 * 收到聊天消息
	 */
	void RecvMsg(QyxMsg message, boolean is_online_msg, boolean is_new_group_msg);
}
