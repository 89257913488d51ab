/*
 * Holds the fields of an outgoing chat message on top of MsgBase's header. A new instance gets
 * msg_type 3, an expiry of -1 and the current time in seconds, and callers then fill in the ids,
 * content and the optional @ section.
 */
package com.pelvalor.android.protocol;

import com.pelvalor.android.utilities.DateUtils;

/**
 * 发送客户消息结构
 * */
public class MsgTalkSend extends MsgBase {

	private static final long serialVersionUID = 1L;
	/**
	 * 消息类型
	 */
	public byte chat_type;
	/**
	 * 登录类型
	 */
	public byte login_type = Constants.MSG_CHAT_TYPE;

	/**
	 * 客服核验码
	 */
	public String login_auth = "";

	/**
	 * 消息过期时间
	 */
	public int msg_expire_time = Constants.MSG_EXPIRE_TIME;
	/**
	 * 消息发送时间
	 */
	public long msg_time = DateUtils.getCurrentSeconds();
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
	 * 消息内容长度
	 * */
	public int content_len;
	/**
	 * 消息主体
	 * */
	public String content = "";

	/**
	 * @内容长度
	 * */
	public int at_length = 0;
	/**
	 * @内容
	 * */
	public String at_content ="";
	

	/**
	 * Sets the inherited msg_type to 3 for every instance. The field initializers have already run
	 * at this point, so login_type holds Constants.MSG_CHAT_TYPE (0x01 unless that static was
	 * reassigned), and msg_time holds the time of construction.
	 */
	public MsgTalkSend() {
		msg_type = 3;
	}

	@Override
	public String toString() {
		return "MsgTalkSend [chat_type=" + chat_type + ", login_type="
				+ login_type + ", login_auth=" + login_auth
				+ ", msg_expire_time=" + msg_expire_time + ", msg_time="
				+ msg_time + ", chat_id=" + chat_id + ", from_cust_id="
				+ from_cust_id + ", to_cust_id=" + to_cust_id
				+ ", content_len=" + content_len + ", content=" + content
				+ ", at_length=" + at_length + ", at_content=" + at_content
				+ ", start=" + start + ", len=" + len + ", msg_no=" + msg_no
				+ ", msg_type=" + msg_type + ", msg_id=" + msg_id
				+ ", check_code=" + check_code + ", end=" + end + "]";
	}

}
