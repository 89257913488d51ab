/*
 * A fixed-size frame of message type 6 whose body carries the same three fields as the login
 * frame: login type, customer id and the 32-byte auth code.
 */
package com.pelvalor.android.protocol;

/**
 * 心跳结构，包体与登录相同
 * */
public class MsgHeartBeat extends MsgBase {

	private static final long serialVersionUID = 1L;
	/**
	 * 登录类型
	 */
	public byte login_type = Constants.LOGIN_TYPE;
	/**
	 * 客服编号
	 */
	public long from_cust_id;
	/**
	 * 客服核验码（32字节）
	 */
	public String login_auth = "";

	/**
	 * Type 6 with the fixed length of a heartbeat frame (MSG_HEART_BEAT_LEN - 16 = 46).
	 */
	public MsgHeartBeat() {
		msg_type = 6;
		len = Constants.MSG_HEART_BEAT_LEN - 16;
	}

	@Override
	public String toString() {
		// Prints the body fields first and then the header fields; msg_id is not printed.
		return "MsgHeartBeat [login_type=" + login_type + ", from_cust_id="
				+ from_cust_id + ", login_auth=" + login_auth + ", start="
				+ start + ", len=" + len + ", msg_no=" + msg_no
				+ ", msg_type=" + msg_type + ", check_code=" + check_code
				+ ", end=" + end + "]";
	}

}
