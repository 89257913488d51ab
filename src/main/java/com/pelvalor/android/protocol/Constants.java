/*
 * Protocol-wide bytes and lengths: frame start and end markers, chat and login type, version, and
 * the fixed length of each message kind.
 */
package com.pelvalor.android.protocol;

public class Constants {
	public static byte MSG_START_SIGN = 0x02;
	public static byte MSG_END_SIGN = 0x03;
	public static byte MSG_CHAT_TYPE = 0x01;// 0x01:单聊 其他值：群聊
	public static byte MSG_VERSION = 2;

	/**
	 * 状态回执消息长度
	 */
	public static int MSG_RECV_STATUS_LEN = 37;
	/**
	 * 请求登录VO类消息长度
	 */
	public static int MSG_LOGIN_LEN = MSG_RECV_STATUS_LEN + 25;

	/**
	 * Derived lengths are computed once at class load, so 37 + 25 = 62 here and 37 + 62 = 99
	 * below; reassigning MSG_RECV_STATUS_LEN later leaves them unchanged.
	 */
	public static int MSG_HEART_BEAT_LEN = MSG_RECV_STATUS_LEN + 25;
	public static int MSG_TALK_SEND_LEN = MSG_RECV_STATUS_LEN + 62;

	public static int MSG_EXPIRE_TIME = -1;

	public static byte LOGIN_TYPE = 0x01;// 0x01 APP
	public static int MSG_TALK_SEND_READ_LEN = MSG_RECV_STATUS_LEN + 22;
}
