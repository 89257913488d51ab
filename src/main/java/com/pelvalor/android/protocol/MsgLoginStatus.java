/*
 * Carries login type, customer id and status code after the common header. It sets no msg_type or
 * len of its own, so both are taken from whatever header is decoded into it.
 */
package com.pelvalor.android.protocol;

/**
 * 登录状态返回结构
 * */
public class MsgLoginStatus extends MsgBase {

	private static final long serialVersionUID = 1L;
	/**
	 * 登录类型
	 */
	public byte login_type;
	/**
	 * 客服编号
	 */
	public long from_cust_id;
	/**
	 * 状态码：200 成功，401 核验码过期
	 */
	public int status_code;

	@Override
	public String toString() {
		return "MsgLoginStatus [login_type=" + login_type + ", from_cust_id="
				+ from_cust_id + ", status_code=" + status_code + ", start="
				+ start + ", len=" + len + ", msg_no=" + msg_no
				+ ", msg_type=" + msg_type + ", check_code=" + check_code
				+ ", end=" + end + "]";
	}

}
