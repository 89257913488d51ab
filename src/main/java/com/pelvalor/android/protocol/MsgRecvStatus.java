package com.pelvalor.android.protocol;

/**
 * 消息已收到回执结构：包体为 from_cust_id 与 msg_id，包头 msg_no 为收到消息的编号
 * */
public class MsgRecvStatus extends MsgBase {

	private static final long serialVersionUID = 1L;
	/**
	 * 接收消息客服编号
	 */
	public long from_cust_id;

	/**
	 * Type 8 with the fixed length of a receipt frame (MSG_RECV_STATUS_LEN - 16 = 21).
	 */
	public MsgRecvStatus() {
		msg_type = 8;
		len = Constants.MSG_RECV_STATUS_LEN - 16;
	}

	@Override
	public String toString() {
		return "MsgRecvStatus [from_cust_id=" + from_cust_id + ", start="
				+ start + ", len=" + len + ", msg_no=" + msg_no
				+ ", msg_type=" + msg_type + ", msg_id=" + msg_id
				+ ", check_code=" + check_code + ", end=" + end + "]";
	}

}
