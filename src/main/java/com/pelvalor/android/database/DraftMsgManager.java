/*
 * Stores and reads one text draft per chat in the talk_data table, keyed by chat_id. Every method
 * fetches the shared database from the application's helper on each call instead of keeping its
 * own reference. Inserting does not check for an existing row, so searchChatId is how a caller
 * decides between insertExecutedOrder and updateSQLite.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.DraftEntity;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DraftMsgManager {
	/**
	 * Name of the table that every query in this class targets.
	 */
	private final String tableName = "talk_data";

	/**
	 * Leaves null fields out of the values, so those columns take their defaults. It always adds a
	 * row, even when one already exists for the same chat_id.
	 */
	public synchronized void insertExecutedOrder(DraftEntity info) {
		ContentValues cv = new ContentValues();

		if (info.getChat_id() != null) {
			cv.put("chat_id", info.getChat_id());
		}
		if (info.getMsg_content() != null) {
			cv.put("msg_content", info.getMsg_content());
		}
		final SQLiteDatabase db = QuaviViaApplication.getInstance()
				.getDbHelper().getmDb();
		db.insert(tableName, null, cv);
	}

	/**
	 * 搜索
	 * 
	 * @param chat_id
	 */
	public boolean searchChatId(String chat_id) {
		List<DraftEntity> entityList = new ArrayList<DraftEntity>();
		final SQLiteDatabase db = QuaviViaApplication.getInstance()
				.getDbHelper().getmDb();
		String where = "chat_id =? ";
		String[] whereValue = { chat_id };
		Cursor cursor = db.query(tableName, null, where, whereValue, null, null,
				null, null);
		if (cursor != null && cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DraftEntity info = new DraftEntity();
				info.setChat_id(cursor.getString(cursor
						.getColumnIndex("chat_id")));
				info.setMsg_content(cursor.getString(cursor
						.getColumnIndex("msg_content")));
				entityList.add(info);
				cursor.moveToNext();
			}
		}
		cursor.close();
		boolean is_exist;
		if (entityList.size() > 0) {
			is_exist = true;
		} else
			is_exist = false;

		return is_exist;
	}

	/**
	 * The first delete call removes every row with this chat_id. With 3 matching rows, the loop
	 * issues 3 deletes; the first removes all three, and the next two affect 0 rows.
	 */
	public void delete(String chat_id) {
		List<DraftEntity> tDatas = selectMergeOrderList(chat_id);
		if (tDatas != null) {
			for (int j = 0; j < tDatas.size(); j++) {
				DraftEntity data = tDatas.get(j);
				String string = String.valueOf(data.getChat_id());
				if (string.equals(chat_id)) {
					final SQLiteDatabase db = QuaviViaApplication.getInstance()
							.getDbHelper().getmDb();
					db.delete(tableName, "chat_id=?", new String[] { chat_id });
				}
			}

		}
	}

	/**
	 * Returns every row matching chat_id, or an empty list when none match.
	 */
	public List<DraftEntity> selectMergeOrderList(String chat_id) {
		List<DraftEntity> entityList = new ArrayList<DraftEntity>();
		final SQLiteDatabase db = QuaviViaApplication.getInstance()
				.getDbHelper().getmDb();
		String where = "chat_id =? ";
		String[] whereValue = { chat_id };
		Cursor cursor = db.query(tableName, null, where, whereValue, null, null,
				null, null);
		if (cursor != null && cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DraftEntity info = new DraftEntity();
				info.setChat_id(cursor.getString(cursor
						.getColumnIndex("chat_id")));
				info.setMsg_content(cursor.getString(cursor
						.getColumnIndex("msg_content")));
				entityList.add(info);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return entityList;
	}

	/**
	 * Changes msg_content on every row with this chat_id. When no row matches, nothing is written
	 * and no row is inserted.
	 */
	public synchronized void updateSQLite(String chat_id, String msg_content) {
		ContentValues cv = new ContentValues();
		cv.put("msg_content", msg_content);
		final SQLiteDatabase db = QuaviViaApplication.getInstance()
				.getDbHelper().getmDb();
		db.update(tableName, cv, "chat_id=?", new String[] { chat_id });
	}
}
