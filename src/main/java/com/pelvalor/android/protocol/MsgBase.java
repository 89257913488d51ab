package com.pelvalor.android.protocol;

import java.io.Serializable;

/**
 * 消息公共头结构
 * Header and trailer shared by every socket frame: start byte, len (bytes after the 16-byte
 * header), version, msg_no, msg_type, then the body, the check code and the end byte.
 * msg_id is not on the wire in the header; the bodies that carry it fill it in.
 */
public class MsgBase implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 包头标识
	 */
	public byte start = Constants.MSG_START_SIGN;
	/**
	 * 包长度（包头之后的字节数）
	 */
	public int len;
	/**
	 * 协议版本
	 */
	public byte version = Constants.MSG_VERSION;
	/**
	 * 消息编号
	 */
	public long msg_no;
	/**
	 * 消息类型
	 */
	public short msg_type;
	/**
	 * 服务器消息ID
	 */
	public long msg_id;
	/**
	 * 校验码
	 */
	public int check_code;
	/**
	 * 包尾标识
	 */
	public byte end = Constants.MSG_END_SIGN;

}
