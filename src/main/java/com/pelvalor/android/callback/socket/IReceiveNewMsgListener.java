/*
 * Receives each new message as a parsed QyxMsg, with a group-is-new flag.
 */
package com.pelvalor.android.callback.socket;

import com.pelvalor.android.protocol.QyxMsg;

/**
 * 收到新消息回调；is_new_group_msg 表示消息来自本地尚未保存的群
 */
public interface IReceiveNewMsgListener {
	void onGetMsg(QyxMsg qyxMsg, boolean is_new_group_msg);
}
