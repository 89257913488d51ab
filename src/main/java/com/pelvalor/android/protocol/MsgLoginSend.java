package com.pelvalor.android.protocol;

/**
 * 请求登录结构
 * */
public class MsgLoginSend extends MsgBase {

	private static final long serialVersionUID = 1L;
	/**
	 * 登录类型
	 */
	public byte login_type = Constants.LOGIN_TYPE;
	/**
	 * 登录客服编号
	 */
	public long from_cust_id;
	/**
	 * 客服核验码（32字节）
	 */
	public String login_auth = "";

	/**
	 * Type 1 with the fixed length of a login frame (MSG_LOGIN_LEN - 16 = 46), which holds a
	 * 32-byte login_auth.
	 */
	public MsgLoginSend() {
		msg_type = 1;
		len = Constants.MSG_LOGIN_LEN - 16;
	}

	@Override
	public String toString() {
		return "MsgLoginSend [login_type=" + login_type + ", from_cust_id="
				+ from_cust_id + ", login_auth=" + login_auth + ", start="
				+ start + ", len=" + len + ", msg_no=" + msg_no
				+ ", msg_type=" + msg_type + ", msg_id=" + msg_id
				+ ", check_code=" + check_code + ", end=" + end + "]";
	}

}
