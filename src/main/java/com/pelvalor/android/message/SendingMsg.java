/*
 * Pairs an outgoing QyxMsg with whether its send has been confirmed.
 */
package com.pelvalor.android.message;

import com.pelvalor.android.protocol.QyxMsg;

/**
 * 待发送消息：服务器回应发送状态后 is_sended 置为 true，登录成功后重发未确认的消息
 */
public class SendingMsg {
	public QyxMsg msg;
	public boolean is_sended = false;
}
