/*
 * Stores friend-request records in the FRIENDS_REQUEST table through the application-wide database
 * helper, mapping cursor rows to UserRequestEntity objects and entities to ContentValues. Rows are
 * found by three keys: the row _id, the notice_id, or the pair of sender id and request type.
 * saveOrUpdate uses getMsgId, insertRequest, updateRequestById and deleteRequest(int), so saving a
 * sender and type that are already stored rewrites that row instead of adding one, and it also
 * clears the sender's rows of other types that the new type replaces. Write methods are
 * synchronized on the instance, while the query methods are not.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.UserRequestEntity;

import java.util.ArrayList;

public class FriendsRequestManager {

	/**
	 * Used by every query and write here, and concatenated directly into the SQL text of queryAll
	 * and getMsgId.
	 */
	private final String tableName = "FRIENDS_REQUEST";

	/**
	 * 查询所有记录
	 */

	public ArrayList<UserRequestEntity> queryAll() {

		String sql = "select * from " + tableName + " order by request_time desc";

		ArrayList<UserRequestEntity> userList = new ArrayList<UserRequestEntity>();
		Cursor cursor = null;
		// A null cursor yields an empty list; otherwise every row is mapped in newest-first
		// request_time order and the cursor is closed before returning.
		cursor = QuaviViaApplication.getInstance().getDbHelper().rawQuery(sql, null);
		if (cursor == null) {
			return userList;
		}

		// On an empty cursor isAfterLast is already true after moveToFirst, so the loop is skipped
		// and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			UserRequestEntity userEntity = new UserRequestEntity();

			userEntity._id = cursor.getInt(cursor.getColumnIndex("_id"));
			userEntity.notice_id = cursor.getLong(cursor.getColumnIndex("notice_id"));
			userEntity.from_cust_id = cursor.getLong(cursor.getColumnIndex("from_cust_id"));
			userEntity.from_cust_name = cursor.getString(cursor.getColumnIndex("from_cust_name"));
			userEntity.content = cursor.getString(cursor.getColumnIndex("content"));
			userEntity.request_type = cursor.getString(cursor.getColumnIndex("request_type"));
			userEntity.request_time = cursor.getString(cursor.getColumnIndex("request_time"));
			userEntity.request_status = cursor.getString(cursor.getColumnIndex("request_status"));

			userList.add(userEntity);
			cursor.moveToNext();
		}
		cursor.close();
		return userList;
	}

	/**
	 * Returns the _id of the sender's row with this request type, or 0 when no row matches or the
	 * cursor is null; if several rows match, the loop keeps the last one read.
	 */
	public int getMsgId(long from_cust_id, String request_type) {
		String sql = "select _id from " + tableName + " where (from_cust_id=? AND request_type=?)";
		String[] selectionArgs = { String.valueOf(from_cust_id), String.valueOf(request_type) };

		Cursor cursor = null;
		cursor = QuaviViaApplication.getInstance().getDbHelper().rawQuery(sql, selectionArgs);
		if (cursor == null) {
			return 0;
		}

		cursor.moveToFirst();
		int _id = 0;
		while (!cursor.isAfterLast()) {
			_id = cursor.getInt(cursor.getColumnIndex("_id"));
			cursor.moveToNext();
		}
		cursor.close();
		return _id;
	}

	// 提供对外的方法
	public int saveOrUpdate(UserRequestEntity requestentity) {

		// The result is 1 after a successful insert and 0 if the insert fails; after an update it
		// starts at 1 and drops by one for each stored row of this sender, e.g. a sender with one
		// row gives 0 and a sender with two rows gives -1.
		int isUpdate = 0;

		// Looked up before the cleanup below; the cleanup deletes only other types, so this _id
		// stays valid.
		int _id = getMsgId(requestentity.from_cust_id, requestentity.request_type);

		// request_type must parse as an integer, or Integer.valueOf throws NumberFormatException
		// before anything is written. Saving type 8 removes the sender's type 28 row, and saving
		// type 10 removes both the type 8 and type 28 rows.
		if (Integer.valueOf(requestentity.request_type) == 8) {
			int _id28 = getMsgId(requestentity.from_cust_id, "28");
			if (_id28 > 0) {
				// _id28 is an int, so this call resolves to deleteRequest(int), which deletes by
				// _id and not by notice_id.
				deleteRequest(_id28);
			}
		} else if (Integer.valueOf(requestentity.request_type) == 10) {
			int _id8 = getMsgId(requestentity.from_cust_id, "8");
			if (_id8 > 0) {
				deleteRequest(_id8);
			}
			int _id28 = getMsgId(requestentity.from_cust_id, "28");
			if (_id28 > 0) {
				deleteRequest(_id28);
			}
		}

		if (_id == 0) {
			boolean status = (insertRequest(requestentity) > 0) ? true : false;
			if (status) {
				isUpdate++;
			}
		} else {
			// Overwrites the entity's _id so updateRequestById targets the existing row.
			requestentity._id = _id;
			updateRequestById(requestentity);
			ArrayList<UserRequestEntity> userentity = queryAll();

			isUpdate = 1;
			// Every row with this from_cust_id counts, whatever its request type.
			for (int i = 0; i < userentity.size(); i++) {
				if (userentity.get(i).from_cust_id == requestentity.from_cust_id) {
					isUpdate--;
				}

			}

		}

		return isUpdate;
	}

	/**
	 * 保存项目
	 */

	public synchronized long insertRequest(UserRequestEntity requestEntity) {

		// _id is left out of the values; saveOrUpdate treats a returned value above 0 as a
		// successful insert.
		ContentValues cv = new ContentValues();
		cv.put("notice_id", requestEntity.notice_id);
		cv.put("from_cust_id", requestEntity.from_cust_id);
		cv.put("from_cust_name", requestEntity.from_cust_name);
		cv.put("content", requestEntity.content);
		cv.put("request_type", requestEntity.request_type);
		cv.put("request_time", requestEntity.request_time);
		cv.put("request_status", requestEntity.request_status);

		return QuaviViaApplication.getInstance().getDbHelper().insert(tableName, cv);

	}

	/**
	 * 修改项目
	 */
	public synchronized boolean updateRequestById(UserRequestEntity requestEntity) {
		// Matches by _id, so requestEntity._id must be set; all seven data columns are
		// overwritten, and a null field in the entity is stored as null.
		String selection = "_id =?";

		String[] selectionArgs = { String.valueOf(requestEntity._id) };

		ContentValues cv = new ContentValues();
		cv.put("notice_id", requestEntity.notice_id);
		cv.put("from_cust_id", requestEntity.from_cust_id);
		cv.put("from_cust_name", requestEntity.from_cust_name);
		cv.put("content", requestEntity.content);
		cv.put("request_type", requestEntity.request_type);
		cv.put("request_time", requestEntity.request_time);
		cv.put("request_status", requestEntity.request_status);

		boolean result = QuaviViaApplication.getInstance().getDbHelper().update(tableName, cv, selection, selectionArgs);

		return result;
	}

	/**
	 * 修改好友相关请求
	 */
	public synchronized boolean updateRequest(UserRequestEntity requestEntity) {
		// Matches by notice_id instead of _id, so every row sharing that notice_id is rewritten.
		String selection = "notice_id =?";

		String[] selectionArgs = { String.valueOf(requestEntity.notice_id) };

		ContentValues cv = new ContentValues();
		cv.put("notice_id", requestEntity.notice_id);
		cv.put("from_cust_id", requestEntity.from_cust_id);
		cv.put("from_cust_name", requestEntity.from_cust_name);
		cv.put("content", requestEntity.content);
		cv.put("request_type", requestEntity.request_type);
		cv.put("request_time", requestEntity.request_time);
		cv.put("request_status", requestEntity.request_status);

		boolean result = QuaviViaApplication.getInstance().getDbHelper().update(tableName, cv, selection, selectionArgs);

		return result;
	}

	/**
	 * 删除好友相关请求
	 */
	public synchronized boolean deleteRequest(long notice_id) {
		// This long overload deletes by notice_id; passing an int selects the other overload,
		// which deletes by _id.
		String selection = "notice_id =?";

		String[] selectionArgs = { String.valueOf(notice_id) };

		boolean result = QuaviViaApplication.getInstance().getDbHelper().delete(tableName, selection, selectionArgs);

		return result;
	}

	/**
	 * 删除好友相关请求
	 */
	public synchronized boolean deleteFriendAndRequest(int from_cust_id) {
		// Removes every request row from this sender, whatever its type.
		String selection = "from_cust_id =?";

		String[] selectionArgs = { String.valueOf(from_cust_id) };

		boolean result = QuaviViaApplication.getInstance().getDbHelper().delete(tableName, selection, selectionArgs);

		return result;
	}

	/**
	 * 删除好友相关请求
	 */
	public synchronized boolean deleteRequest(int _id) {
		String selection = "_id =?";

		String[] selectionArgs = { String.valueOf(_id) };

		boolean result = QuaviViaApplication.getInstance().getDbHelper().delete(tableName, selection, selectionArgs);

		return result;
	}

	/**
	 * 删除请求
	 */

	public synchronized boolean deleteAll() {
		return QuaviViaApplication.getInstance().getDbHelper().delete(tableName, null, null);
	}

	/**
	 * 查询好友请求
	 */
	public UserRequestEntity queryOneRequest(long notice_id) {
		// Returns an empty entity when the cursor is null, null when no row has this notice_id,
		// and otherwise the first matching row; _id is not copied from the row.
		String selection = "notice_id =?";

		String[] selectionArgs = { String.valueOf(notice_id) };

		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, selection, selectionArgs, null, null, null);

		UserRequestEntity userEntity = new UserRequestEntity();

		if (cursor == null) {
			return userEntity;
		}

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			userEntity.notice_id = cursor.getLong(cursor.getColumnIndex("notice_id"));
			userEntity.from_cust_id = cursor.getLong(cursor.getColumnIndex("from_cust_id"));
			userEntity.from_cust_name = cursor.getString(cursor.getColumnIndex("from_cust_name"));
			userEntity.content = cursor.getString(cursor.getColumnIndex("content"));
			userEntity.request_type = cursor.getString(cursor.getColumnIndex("request_type"));
			userEntity.request_time = cursor.getString(cursor.getColumnIndex("request_time"));
			userEntity.request_status = cursor.getString(cursor.getColumnIndex("request_status"));

		} else {
			userEntity = null;
		}
		cursor.close();
		return userEntity;
	}

}
