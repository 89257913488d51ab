package com.pelvalor.android.message.manage;

import android.content.ContentValues;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.protocol.QyxMsg;

/**
 * Keeps system messages the SDK does not handle itself (for example group join requests, type
 * 25) in SYSTEM_INFO, where the app lists them by type.
 */
public class UnKnownMsgManage {

	/**
	 * 未知类型消息写入 SYSTEM_INFO 表：msg_type 为消息内容类型，content_json 为原始内容
	 */
	public long operUnknownMsgContentType(QyxMsg qyxMsg) {
		ContentValues cv = new ContentValues();
		cv.put("msg_type", qyxMsg.category);
		cv.put("msg_no", qyxMsg.msg_no);
		cv.put("msg_time", String.valueOf(qyxMsg.msg_time));
		cv.put("content_json", qyxMsg.content_json);
		return QuaviViaApplication.getInstance().getDbHelper().insert("SYSTEM_INFO", cv);
	}
}
