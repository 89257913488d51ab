package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.SystemMsgEntity;

import java.util.ArrayList;

/**
 * Reads and writes the SYSTEM_INFO table (system messages kept by type, e.g. 25 = requests to
 * join a group) through the application's database helper.
 */
public class SystemMsgManager {

	private final String tableName = "SYSTEM_INFO";

	/**
	 * Stores one system message. Returns the new _id, or 0 when the insert fails.
	 */
	public synchronized long insertSystemMsg(SystemMsgEntity entity) {
		ContentValues cv = new ContentValues();
		cv.put("msg_type", entity.msg_type);
		cv.put("msg_no", entity.msg_no);
		cv.put("msg_time", entity.msg_time);
		cv.put("content_json", entity.content_json);
		return QuaviViaApplication.getInstance().getDbHelper().insert(tableName, cv);
	}

	/**
	 * All messages of one type, newest first. A null cursor gives an empty list.
	 */
	public ArrayList<SystemMsgEntity> querySystemMsgByMsgType(int msg_type) {
		ArrayList<SystemMsgEntity> list = new ArrayList<SystemMsgEntity>();
		String selection = "msg_type = ?";
		String[] selectionArgs = { String.valueOf(msg_type) };
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, selection, selectionArgs, null, null, "_id desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				SystemMsgEntity entity = new SystemMsgEntity();
				entity.id = cursor.getLong(cursor.getColumnIndex("_id"));
				entity.msg_type = cursor.getInt(cursor.getColumnIndex("msg_type"));
				entity.msg_no = cursor.getString(cursor.getColumnIndex("msg_no"));
				entity.msg_time = cursor.getString(cursor.getColumnIndex("msg_time"));
				entity.content_json = cursor.getString(cursor.getColumnIndex("content_json"));
				list.add(entity);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Deletes the message with this msg_no and type. True only when a row was removed.
	 */
	public synchronized boolean deleteSystemMsgByMsg(String msg_no, int msg_type) {
		String where = "msg_no=? AND msg_type=?";
		String[] whereValue = { msg_no, String.valueOf(msg_type) };
		return QuaviViaApplication.getInstance().getDbHelper().delete(tableName, where, whereValue);
	}
}
