package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.protocol.QyxTopMsg;

import java.util.ArrayList;

/**
 * The recent-chats list: one TOP_MSG row per conversation, keyed by (chat_id, chat_type). For a
 * one-to-one chat (chat_type 1) chat_id is the other party's cust id, for a group (2) the group
 * id. msg_count is the number of unread messages, is_at marks an unread @ of the user.
 */
public class TopListMsgManager {

	private final String tableName = "TOP_MSG";
	private final String keyWhere = "chat_id=? AND chat_type=?";

	private String[] keyArgs(long chat_id, int chat_type) {
		return new String[] { String.valueOf(chat_id), String.valueOf(chat_type) };
	}

	/**
	 * Inserts the conversation's row, or updates it with the latest message. top.msg_count is
	 * added to the stored count (1 for an unread message, 0 for a read one). On update an empty
	 * chat_name keeps the stored name, and is_at, is_top and is_editor are left as stored.
	 */
	public synchronized void saveOrUpdate(QyxTopMsg top) {
		ContentValues cv = new ContentValues();
		cv.put("msg_no", top.msg_no);
		cv.put("msg_id", top.msg_id);
		cv.put("msg_type", top.msg_type);
		cv.put("cust_type", top.cust_type);
		cv.put("msg_time", top.msg_time);
		cv.put("from_cust_id", top.from_cust_id);
		cv.put("from_cust_name", top.from_cust_name);
		cv.put("content", top.content);
		cv.put("content_json", top.content_json);
		cv.put("category", top.category);
		if (!TextUtils.isEmpty(top.chat_name)) {
			cv.put("chat_name", top.chat_name);
		}
		MyDbHelper dbHelper = QuaviViaApplication.getInstance().getDbHelper();
		int stored = queryMsgCount(top.chat_id, top.chat_type);
		if (stored >= 0) {
			cv.put("msg_count", stored + top.msg_count);
			dbHelper.update(tableName, cv, keyWhere, keyArgs(top.chat_id, top.chat_type));
		} else {
			cv.put("chat_id", top.chat_id);
			cv.put("chat_type", top.chat_type);
			cv.put("msg_count", top.msg_count);
			cv.put("is_at", top.is_at);
			cv.put("is_top", top.is_top);
			cv.put("is_editor", top.is_editor);
			cv.put("spare_field", top.spare_field);
			cv.put("spare_field1", top.spare_field1);
			cv.put("spare_field2", top.spare_field2);
			cv.put("spare_field3", top.spare_field3);
			cv.put("spare_field4", top.spare_field4);
			dbHelper.insert(tableName, cv);
		}
	}

	/** Every conversation, latest message first. */
	public ArrayList<QyxTopMsg> query() {
		return queryWhere(null);
	}

	/** The one-to-one and group conversations (chat_type 1 or 2), latest message first. */
	public ArrayList<QyxTopMsg> queryChat() {
		return queryWhere("chat_type IN (1,2)");
	}

	private ArrayList<QyxTopMsg> queryWhere(String where) {
		ArrayList<QyxTopMsg> list = new ArrayList<QyxTopMsg>();
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, where, null, null, null, "msg_time desc, _id desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(serializeTopMsg(cursor));
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * With is_read the conversation's unread count and @ mark are cleared; otherwise its count
	 * goes up by one. Only top.chat_id and top.chat_type are read.
	 */
	public synchronized void update(QyxTopMsg top, boolean is_read) {
		if (is_read) {
			clearByMsg(top.chat_id, top.chat_type);
		} else {
			int stored = queryMsgCount(top.chat_id, top.chat_type);
			if (stored >= 0) {
				updateTopMsgByField(top.chat_id, top.chat_type, "msg_count", String.valueOf(stored + 1));
			}
		}
	}

	/** The stored unread count of a conversation, or -1 when it has no row. */
	private int queryMsgCount(long chat_id, int chat_type) {
		int count = -1;
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName,
				new String[] { "msg_count" }, keyWhere, keyArgs(chat_id, chat_type), null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/** Clears the unread count and the @ mark of a conversation. */
	public synchronized void clearByMsg(long chat_id, int chat_type) {
		ContentValues cv = new ContentValues();
		cv.put("msg_count", 0);
		cv.put("is_at", 0);
		QuaviViaApplication.getInstance().getDbHelper().update(tableName, cv, keyWhere, keyArgs(chat_id, chat_type));
	}

	/**
	 * Shows another message as the conversation's last one (after one was deleted): content,
	 * category and msg_time come from top.
	 */
	public synchronized void updateLast(long chat_id, int chat_type, QyxTopMsg top) {
		ContentValues cv = new ContentValues();
		cv.put("content", top.content);
		cv.put("category", top.category);
		cv.put("msg_time", top.msg_time);
		QuaviViaApplication.getInstance().getDbHelper().update(tableName, cv, keyWhere, keyArgs(chat_id, chat_type));
	}

	/**
	 * Sets one column of a conversation's row; field must be a TOP_MSG column. Returns the number
	 * of rows changed.
	 */
	public synchronized int updateTopMsgByField(long chat_id, int chat_type, String field, String value) {
		String[] updateKey = { field };
		String[] updateValue = { value };
		return QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, keyWhere, keyArgs(chat_id, chat_type));
	}

	/** Renames a conversation (e.g. a group). */
	public synchronized int updateName(long chat_id, String chat_name, int chat_type) {
		return updateTopMsgByField(chat_id, chat_type, "chat_name", chat_name);
	}

	/** Removes a conversation from the list. */
	public synchronized boolean deleteByMsg(long chat_id, int chat_type) {
		return QuaviViaApplication.getInstance().getDbHelper().delete(tableName, keyWhere, keyArgs(chat_id, chat_type));
	}

	/** Removes every conversation. */
	public synchronized boolean clearEmpty() {
		return QuaviViaApplication.getInstance().getDbHelper().delete(tableName, null, null);
	}

	private QyxTopMsg serializeTopMsg(Cursor cursor) {
		QyxTopMsg top = new QyxTopMsg();
		top._id = cursor.getInt(cursor.getColumnIndex("_id"));
		top.msg_no = cursor.getString(cursor.getColumnIndex("msg_no"));
		top.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
		top.msg_type = cursor.getString(cursor.getColumnIndex("msg_type"));
		top.chat_type = cursor.getInt(cursor.getColumnIndex("chat_type"));
		top.cust_type = cursor.getInt(cursor.getColumnIndex("cust_type"));
		top.is_editor = cursor.getInt(cursor.getColumnIndex("is_editor"));
		top.is_at = cursor.getInt(cursor.getColumnIndex("is_at"));
		top.msg_time = cursor.getLong(cursor.getColumnIndex("msg_time"));
		top.from_cust_id = cursor.getLong(cursor.getColumnIndex("from_cust_id"));
		top.chat_id = cursor.getLong(cursor.getColumnIndex("chat_id"));
		top.from_cust_name = cursor.getString(cursor.getColumnIndex("from_cust_name"));
		top.chat_name = cursor.getString(cursor.getColumnIndex("chat_name"));
		top.content = cursor.getString(cursor.getColumnIndex("content"));
		top.content_json = cursor.getString(cursor.getColumnIndex("content_json"));
		top.category = cursor.getInt(cursor.getColumnIndex("category"));
		top.msg_count = cursor.getInt(cursor.getColumnIndex("msg_count"));
		top.is_top = cursor.getInt(cursor.getColumnIndex("is_top"));
		top.spare_field = cursor.getString(cursor.getColumnIndex("spare_field"));
		top.spare_field1 = cursor.getString(cursor.getColumnIndex("spare_field1"));
		top.spare_field2 = cursor.getString(cursor.getColumnIndex("spare_field2"));
		top.spare_field3 = cursor.getString(cursor.getColumnIndex("spare_field3"));
		top.spare_field4 = cursor.getString(cursor.getColumnIndex("spare_field4"));
		return top;
	}
}
