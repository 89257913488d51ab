/*
 * Holds the fields of a received chat message on top of the header fields inherited from MsgBase,
 * and toString prints both sets.
 */
package com.pelvalor.android.protocol;

/**
 * 接收客户消息结构
 * */
public class MsgTalkRecv extends MsgBase {

	private static final long serialVersionUID = 1L;
	/**
	 * 消息类型
	 */
	public byte chat_type;
	/**
	 * 消息发送时间
	 */
	public long msg_time;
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
	 * 内容长度
	 */
	public int content_len;
	/**
	 * 消息主体
	 */
	public String content = "";
	/**
	 * at标记
	 */
	public byte is_at;

	@Override
	public String toString() {
		// content_len is its own field and is not checked against content's actual length. content
		// starts as an empty string, so it prints as empty rather than null until it is set.
		return "MsgTalkRecv [chat_type=" + chat_type + ", msg_time="
				+ msg_time + ", chat_id=" + chat_id + ", from_cust_id="
				+ from_cust_id + ", to_cust_id=" + to_cust_id
				+ ", content_len=" + content_len + ", content=" + content
				+ ",is_at=" + is_at +", start=" + start + ", len=" + len + ", msg_no="
				+ msg_no + ", msg_type=" + msg_type + ", msg_id=" + msg_id
				+ ", check_code=" + check_code + ", end=" + end + "]";
	}

}
