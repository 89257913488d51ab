/*
 * Keeps group-member rows in the GROUP_TALK_CUST table, matched by the pair of group_id and
 * cust_id, through the application-wide database helper. Cursor rows become GroupMemberEntity
 * objects in serGroupMemberEntity, and the two insert paths turn entities into ContentValues with
 * ObjSqlReserver.getContentValuesByObj. insertFor and deleteGroupMember call queryExists first;
 * because they are all synchronized on the same instance, the lock is re-entered, so no other
 * synchronized call on this manager can run between the check and the write.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

public class GroupMemberManager {

	private final String tableName = "GROUP_TALK_CUST";

	/**
	 * 查询群的所有成员
	 */

	public ArrayList<GroupMemberEntity> queryAll(long groupid) {
		// Returns the members of one group with the highest _id first; a null cursor gives an
		// empty list.
		String selection = "group_id = ?";

		String[] selectionArgs = { String.valueOf(groupid) };

		ArrayList<GroupMemberEntity> circles = new ArrayList<GroupMemberEntity>();

		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, selection, selectionArgs, null, null, "_id desc");

		if (cursor != null) {

			// moveToNext from the cursor's starting position lands on the first row, so no
			// moveToFirst is needed.
			while (cursor.moveToNext()) {
				circles.add(serGroupMemberEntity(cursor));
			}
			cursor.close();

			return circles;
		} else {
			return circles;
		}
	}

	/**
	 * 查询本地群成员记录的总数
	 */

	public int queryCount() {

		// No group filter is applied here, unlike queryCountByGroupId; a null cursor counts as 0.
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName);
		int count = 0;
		if (cursor == null) {
			count = 0;
		} else {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * 根据groupid查询本地群的人数
	 */

	public int queryCountByGroupId(String group_id) {
		String selection = "group_id = ?";

		String[] selectionArgs = { group_id };

		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, selection, selectionArgs, null, null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * 查询群成员是否存在
	 */
	public synchronized boolean queryExists(long group_id, long userid) {
		boolean result = false;

		String selection = " group_id=? AND cust_id=?";

		String[] selectionArgs = { String.valueOf(group_id), String.valueOf(userid) };

		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, selection, selectionArgs, null, null, null);

		// A null cursor reports the member as absent.
		if (cursor == null) {
			return result;
		}

		if (cursor.getCount() > 0) {
			result = true;
		} else {
			result = false;
		}
		cursor.close();
		return result;
	}

	/**
	 * 保存或更新群成员
	 */

	public synchronized long insertFor(GroupMemberEntity circle) {
		// Returns the new row id after an insert, and 0 after an update or when building the
		// values throws, because the exception is caught and printed.
		long _id = 0;
		boolean result = queryExists(circle.group_id, circle.cust_id);
		ContentValues cv = new ContentValues();
		try {
			cv = ObjSqlReserver.getContentValuesByObj(circle);
			if (result) {
				String selection = "group_id=? AND cust_id=?";

				String[] selectionArgs = { String.valueOf(circle.group_id), String.valueOf(circle.cust_id) };

				QuaviViaApplication.getInstance().getDbHelper().update(tableName, cv, selection, selectionArgs);
			} else {
				_id = QuaviViaApplication.getInstance().getDbHelper().insert(tableName, cv);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return _id;
	}

	/**
	 * 保存群成员
	 */

	public synchronized long insert(GroupMemberEntity circle) {

		ContentValues cv = new ContentValues();
		// Unlike insertFor, no queryExists check is made first; if conversion throws, the empty
		// ContentValues created above is what gets passed to insert.
		try {
			cv = ObjSqlReserver.getContentValuesByObj(circle);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return QuaviViaApplication.getInstance().getDbHelper().insert(tableName, cv);

	}

	/**
	 * 根据群id和用户id查询群成员
	 */
	public GroupMemberEntity getSingleParticipant(String groupid, String userid) {
		// Returns an empty entity when the cursor is null, null when no row matches, and otherwise
		// the first matching row.
		String selection = "group_id=? AND cust_id=?";
		String[] selectionArgs = { groupid, userid };
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, selection, selectionArgs, null, null, null);
		GroupMemberEntity circle = new GroupMemberEntity();

		if (cursor == null) {
			return circle;
		}

		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			circle = serGroupMemberEntity(cursor);
		} else {
			circle = null;
		}
		cursor.close();
		return circle;
	}

	/**
	 * 删除群成员
	 */
	public synchronized void deleteGroupMember(String group_id, String cust_id) {
		// Long.valueOf throws NumberFormatException for non-numeric ids before any delete; when
		// the member is absent, no delete call is made.
		if (queryExists(Long.valueOf(group_id), Long.valueOf(cust_id))) {
			String selection = "group_id=? AND cust_id=?";
			String[] selectionArgs = { group_id, cust_id };
			QuaviViaApplication.getInstance().getDbHelper().delete(tableName, selection, selectionArgs);
		}
	}

	/**
	 * 删除群的所有成员
	 */
	public synchronized void deleteGroupAllMembers(long group_id) {
		String selection = "group_id=? ";

		String[] selectionArgs = { String.valueOf(group_id) };

		QuaviViaApplication.getInstance().getDbHelper().delete(tableName, selection, selectionArgs);

	}

	/**
	 * 更新群成员昵称
	 */
	public synchronized void updateName(String group_id, String cust_id, String name) {
		String selection = "group_id=? AND cust_id=?";

		String[] selectionArgs = { group_id, cust_id };

		// Only nick_name is put, so the row's other columns keep their values.
		ContentValues cv = new ContentValues();
		cv.put("nick_name", name);
		QuaviViaApplication.getInstance().getDbHelper().update(tableName, cv, selection, selectionArgs);

	}

	/**
	 * 解析
	 */
	private GroupMemberEntity serGroupMemberEntity(Cursor cursor) {
		GroupMemberEntity circle = new GroupMemberEntity();

		// Column indexes are looked up by name on each call, so the mapping does not depend on
		// column order; cust_class is read as an int, while both ids are read as longs.
		int group_id = cursor.getColumnIndex("group_id");
		int name = cursor.getColumnIndex("nick_name");
		int role = cursor.getColumnIndex("role");
		int cust_id = cursor.getColumnIndex("cust_id");
		int rank_name = cursor.getColumnIndex("rank_name");
		int cust_class = cursor.getColumnIndex("cust_class");
		int group_member_json = cursor.getColumnIndex("group_member_json");

		circle.group_id = cursor.getLong(group_id);
		circle.nick_name = cursor.getString(name);
		circle.role = cursor.getString((role));
		circle.cust_id = cursor.getLong(cust_id);
		circle.rank_name = cursor.getString(rank_name);
		circle.cust_class = cursor.getInt(cust_class);
		circle.group_member_json = cursor.getString(group_member_json);

		return circle;

	}

}
