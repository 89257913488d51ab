/*
 * After the common header come the chat type, login type, chat id, sender and receiver ids, status
 * code and server message time. msg_type and len come from the decoded header, since nothing here
 * sets them.
 */
package com.pelvalor.android.protocol;

/**
 * 发送消息状态回应结构，包头 msg_no 为所发消息的编号
 * */
public class MsgTalkSendStatus extends MsgBase {

	private static final long serialVersionUID = 1L;
	/**
	 * 消息类型
	 */
	public byte chat_type;
	/**
	 * 登录类型
	 */
	public byte login_type;
	/**
	 * 聊天ID
	 */
	public long chat_id;
	/**
	 * 发送消息客服编号
	 */
	public long from_cust_id;
	/**
	 * 接收消息客服编号
	 */
	public long to_cust_id;
	/**
	 * 状态码：200 成功
	 */
	public int status_code;
	/**
	 * 服务器记录的消息时间
	 */
	public long msg_time;

	@Override
	public String toString() {
		// msg_id is not printed, although MsgBase holds it.
		return "MsgTalkSendStatus [chat_type=" + chat_type + ", login_type="
				+ login_type + ", chat_id=" + chat_id + ", from_cust_id="
				+ from_cust_id + ", to_cust_id=" + to_cust_id
				+ ", status_code=" + status_code + ", msg_time=" + msg_time
				+ ", start=" + start + ", len=" + len + ", msg_no=" + msg_no
				+ ", msg_type=" + msg_type + ", check_code=" + check_code
				+ ", end=" + end + "]";
	}

}
