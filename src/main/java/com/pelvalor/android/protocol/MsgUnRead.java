/*
 * Holds a read receipt for one chat: the chat and its two parties, the largest message id held
 * locally, and an unread count.
 */
package com.pelvalor.android.protocol;

/**
 * 聊天消息回执结构
 * */
public class MsgUnRead extends MsgBase {
	private static final long serialVersionUID = 1L;

	/**
	 * 消息类型
	 */
	public byte chat_type;

	/**
	 * 登录产品类型
	 */
	public byte login_type = Constants.LOGIN_TYPE;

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
	 * 本地库中最大的消息ID
	 */
	public long msg_id = 0;
	/**
	 * 未读消息数
	 */
	public int read_num = 0;

	public MsgUnRead() {
		read_num = 0;
	}

	@Override
	public String toString() {
		// msg_id here is this class's own long field, and it hides the msg_id inherited from
		// MsgBase. Code holding a MsgBase reference reads the inherited field, not this one.
		return "MsgUnRead [chat_type=" + chat_type + ", login_type="
				+ login_type + ", chat_id=" + chat_id + ", from_cust_id="
				+ from_cust_id + ", to_cust_id=" + to_cust_id + ", msg_id="
				+ msg_id + ", read_num=" + read_num + ", start=" + start
				+ ", len=" + len + ", msg_no=" + msg_no + ", msg_type="
				+ msg_type + ", check_code=" + check_code + ", end=" + end
				+ "]";
	}
}
