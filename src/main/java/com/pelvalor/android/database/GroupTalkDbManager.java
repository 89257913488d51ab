/*
 * Reads and writes rows of the GROUP_TALK table through the application's shared database helper,
 * and every query that returns groups turns cursor rows into GroupTalkEntity objects with
 * serializableGroupTalk. insertFor is an upsert: it calls queryExists first, then updates or
 * inserts depending on the result. The single-field setters all go through updateGroupInfoByField.
 * Writing methods are synchronized on the manager instance, while the query methods are not.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.GroupTalkEntity;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 群聊列表
 * 
 */
public class GroupTalkDbManager {

	/**
	 * Used by every helper call below, but the raw SQL in queryAlls and clear spells the table
	 * name out again, so renaming the table means changing all three places.
	 */
	private final String tableName = "GROUP_TALK";

	/*
	 * 查询所有
	 */
	public ArrayList<GroupTalkEntity> queryAlls() {
		// Sorts oldest row first by _id, while queryAll sorts the opposite way.
		String sql = "select * from GROUP_TALK order by _id asc";
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().rawQuery(sql, null);
		ArrayList<GroupTalkEntity> mList = new ArrayList<GroupTalkEntity>();
		if (cursor != null) {
			// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
			// never runs; callers get an empty list, never null, even when the cursor itself is
			// null.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				mList.add(serializableGroupTalk(cursor));
			}
			cursor.close();
		}
		return mList;
	}

	/**
	 * 查询 join_status 为 2 的群聊列表
	 * */
	public ArrayList<GroupTalkEntity> queryAll(){
		ArrayList<GroupTalkEntity> resultList = new ArrayList<GroupTalkEntity>();
		String whereClause = "join_status = ?";
		// Only rows whose join_status matches "2" are returned, newest _id first.
		String[] whereArgs = new String[] { String.valueOf("2") };
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, whereClause, whereArgs, null, null, "_id desc");
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				GroupTalkEntity group = serializableGroupTalk(cursor);  
				resultList.add(group);
			}
			cursor.close();
		}
		return resultList;
	}

	/**
	 * 获取数量
	 * 
	 * @return
	 */
	public int queryCount() {
		// Asks the helper's select for the whole table and uses only the row count of the
		// resulting cursor; a null cursor counts as 0.
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName);
		if (cursor == null) {
			return 0;
		} else {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
	}

	/**
	 * 通过群ID查询是否存在
	 * 
	 * @param groupId
	 * @return
	 */
	public boolean queryExists(long groupId) {
		boolean flag = false;
		String where = "group_id = ?";
		String[] params = new String[] { String.valueOf(groupId) };
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, where, params, null, null, null);
		if (cursor != null) {
			// Any number of matching rows, including duplicates of the same group_id, yields true.
			if (cursor.getCount() > 0) {
				flag = true;
			}
			cursor.close();
		}
		return flag;
	}

	/**
	 * 已存在则更新，否则插入
	 * 
	 * @param mGroupTalk
	 */
	public synchronized void insertFor(GroupTalkEntity mGroupTalk) {
		// The existence check and the later write are separate statements; the method lock stops
		// two insertFor calls on this manager from interleaving between them, but not writers
		// outside this class.
		boolean flag = queryExists(mGroupTalk.group_id);
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("group_id", mGroupTalk.group_id);
		// Each optional field is copied only when it holds a real value: empty strings, -1 for
		// group_type, is_admin and join_status, 0 for the counts and non-positive org ids are
		// treated as unset. On the update path an unset field leaves the stored column unchanged,
		// e.g. an entity with group_name "" keeps the old name, and a count can never be reset to
		// 0 here.
		if (!TextUtils.isEmpty(mGroupTalk.group_name)) {
			mContentValues.put("group_name", mGroupTalk.group_name);
		}
		if (mGroupTalk.group_type != -1) {
			mContentValues.put("group_type", mGroupTalk.group_type);
		}
		if (!TextUtils.isEmpty(mGroupTalk.created_date)) {
			mContentValues.put("created_date", mGroupTalk.created_date);
		}
		if (mGroupTalk.is_admin != -1) {
			mContentValues.put("is_admin", mGroupTalk.is_admin);
		}
		if (mGroupTalk.max_count != 0) {
			mContentValues.put("max_count", mGroupTalk.max_count);
		}
		if (mGroupTalk.has_count != 0) {
			mContentValues.put("has_count", mGroupTalk.has_count);
		}
		if (mGroupTalk.org_type_id > 0) {
			mContentValues.put("org_type_id", mGroupTalk.org_type_id);
		}
		if (mGroupTalk.org_id > 0) {
			mContentValues.put("org_id", mGroupTalk.org_id);
		}
		if (!TextUtils.isEmpty(mGroupTalk.group_info_json)) {
			mContentValues.put("group_info_json", mGroupTalk.group_info_json);
		}
		if (!TextUtils.isEmpty(mGroupTalk.introduce)) {
			mContentValues.put("introduce", mGroupTalk.introduce);
		}
		if (!TextUtils.isEmpty(mGroupTalk.my_name_in_group)) {
			mContentValues.put("my_name_in_group", mGroupTalk.my_name_in_group);
		}
		if (!TextUtils.isEmpty(mGroupTalk.creator_cust_name)) {
			mContentValues.put("creator_cust_name", mGroupTalk.creator_cust_name);
		}
		if (!TextUtils.isEmpty(mGroupTalk.creator_cust_id)) {
			mContentValues.put("creator_cust_id", mGroupTalk.creator_cust_id);
		}
		if (mGroupTalk.join_status != -1) {
			mContentValues.put("join_status", mGroupTalk.join_status);
		}
		if (!TextUtils.isEmpty(mGroupTalk.spare_field)) {
			mContentValues.put("spare_field", mGroupTalk.spare_field);
		}
		if (!TextUtils.isEmpty(mGroupTalk.spare_field1)) {
			mContentValues.put("spare_field1", mGroupTalk.spare_field1);
		}
		if (!TextUtils.isEmpty(mGroupTalk.spare_field2)) {
			mContentValues.put("spare_field2", mGroupTalk.spare_field2);
		}
		if (!TextUtils.isEmpty(mGroupTalk.spare_field3)) {
			mContentValues.put("spare_field3", mGroupTalk.spare_field3);
		}
		if (!TextUtils.isEmpty(mGroupTalk.spare_field4)) {
			mContentValues.put("spare_field4", mGroupTalk.spare_field4);
		}
		// Updates write only the optional fields gathered above, so is_top, is_shock, is_sound,
		// is_remind, is_show_member_name and request_count keep their stored values; only a first
		// insert takes them from the entity.
		if(flag){
			String where = "group_id = ?";
			String[] params = new String[] { String.valueOf(mGroupTalk.group_id) };
			QuaviViaApplication.getInstance().getDbHelper().update(tableName, mContentValues, where, params);
		}else{
			mContentValues.put("is_top", mGroupTalk.is_top);
			mContentValues.put("is_shock", mGroupTalk.is_shock);
			mContentValues.put("is_sound", mGroupTalk.is_sound);
			mContentValues.put("is_remind", mGroupTalk.is_remind);
			mContentValues.put("is_show_member_name", mGroupTalk.is_show_member_name);
			mContentValues.put("request_count", mGroupTalk.request_count);
			QuaviViaApplication.getInstance().getDbHelper().insert(tableName, mContentValues);
		}
	}

	/**
	 * 获取一个群聊
	 * 
	 * @param group_id
	 * @return
	 */
	public GroupTalkEntity getSingleCircle(long group_id) {
		String where = "group_id =?";
		String[] whereValue = new String[] { String.valueOf(group_id) };
		// Returns an empty new entity when no row matches, but null when the helper gives no
		// cursor, so callers must handle both.
		GroupTalkEntity circle = new GroupTalkEntity();
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, where, whereValue, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// The cursor starts before the first row, so one moveToNext lands on the first
				// match; further rows with the same group_id are ignored.
				cursor.moveToNext();
				circle = serializableGroupTalk(cursor);
			}
			cursor.close();
		} else {
			circle = null;
		}
		return circle;
	}
	
	/**
	 * 获取一个群聊名称
	 *
	 * @param group_id
	 * @return
	 */
	public String getGroupName(long group_id) {
		String where = "group_id =?";
		String[] whereValue = new String[] { String.valueOf(group_id) };
		// Yields "" when the group is missing or the cursor is null, but can yield null when the
		// stored group_name column is NULL.
		String group_name = "";
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName, null, where, whereValue, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToNext();
				int group_name_col = cursor.getColumnIndex("group_name");
				group_name = cursor.getString(group_name_col);
			}
			cursor.close();
		} else {
			group_name = "";
		}
		return group_name;
	}

	/**
	 * 根据字段,更新
	 *
	 * @param group_id
	 * @param key
	 * @param value
	 * @return
	 */
	public synchronized int updateGroupInfoByField(long group_id, String key, String value) {
		String where = "group_id =?";
		String[] whereValue = { String.valueOf(group_id) };
		// Exactly one column is set, and its value is always passed as a string, so numeric
		// settings are converted by the callers below. The result is whatever count the helper's
		// update returns.
		String[] updateKey = { key };
		String[] updateValue = { value };
		return QuaviViaApplication.getInstance().getDbHelper().update(tableName, updateKey, updateValue, where, whereValue);
	}
	
	/**
	 * 更新群名称
	 * @param group_id
	 * @param group_name
	 */
	public synchronized void updateGroupName(long group_id, String group_name) {
		// A group_id of 0 is treated as no group and skipped, and an empty name never overwrites
		// the stored one.
		if (group_id != 0 && !TextUtils.isEmpty(group_name)) {
			updateGroupInfoByField(group_id,"group_name", group_name);
		}
	}

	/**
	 * 更新群新成员申请数量
	 * @param group_id
	 * @param member_request_add_count
	 */
	public synchronized void updateGroupNewMemberCount(long group_id, int member_request_add_count) {
		// Only the stored request_count is replaced; nothing here adds to or reads the previous
		// value.
		if(group_id != 0){
			updateGroupInfoByField(group_id,"request_count", String.valueOf(member_request_add_count));
		}
	}
	
	/**
	 * 群新消息推送
	 * @param group_id
	 * @param Tb_is_remind
	 */
	public synchronized void updateGroupNewMsgPush(long group_id, int Tb_is_remind) {
		if (group_id != 0) {
			updateGroupInfoByField(group_id, "is_remind", String.valueOf(Tb_is_remind));
		}
	}
	
	/**
	 * 群成员名称是否显示
	 * @param group_id
	 * @param is_show_member_name
	 */
	public synchronized void updateIsShowGroupMemenberName(long group_id,int is_show_member_name){
		if(group_id != 0){
			updateGroupInfoByField(group_id, "is_show_member_name", String.valueOf(is_show_member_name));
		}
	}
	
	/**
	 * 删除群聊
	 * 
	 * @param group_id
	 */
	public synchronized void deleteGroup(long group_id) {
		// Deletes every row carrying this group_id; if none exists the statement simply affects no
		// rows.
		String where = "group_id =?";
		String[] whereValue = { String.valueOf(group_id) };
		QuaviViaApplication.getInstance().getDbHelper().delete(tableName, where, whereValue);
	}

	/**
	 * 清空
	 */
	public synchronized void clear() {
		// Removes all rows but keeps the table; any SQLException is printed and swallowed, so
		// callers cannot tell whether it worked.
		String sql = "DELETE FROM GROUP_TALK";
		try {
			QuaviViaApplication.getInstance().getDbHelper().execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 序列化
	 */
	private GroupTalkEntity serializableGroupTalk(Cursor cursor) {
		// Reads only the cursor's current row and never moves it, so the caller must position the
		// cursor first. Column positions are looked up by name each call, making the mapping
		// independent of column order in the query.
		GroupTalkEntity mGroupTalk = new GroupTalkEntity();
		int group_id_col = cursor.getColumnIndex("group_id");
		int group_name_col = cursor.getColumnIndex("group_name");
		int group_type_col = cursor.getColumnIndex("group_type");
		int created_date_col = cursor.getColumnIndex("created_date");
		int is_top_col = cursor.getColumnIndex("is_top");
		int is_admin_col = cursor.getColumnIndex("is_admin");
		int max_count_col = cursor.getColumnIndex("max_count");
		int has_count_col = cursor.getColumnIndex("has_count");
		int org_type_id_col = cursor.getColumnIndex("org_type_id");
		int org_id_col = cursor.getColumnIndex("org_id");
		int is_sound_col = cursor.getColumnIndex("is_sound");
		int is_shock_col = cursor.getColumnIndex("is_shock");
		int is_remind_col = cursor.getColumnIndex("is_remind");
		int is_save_to_book_col = cursor.getColumnIndex("is_save_to_book");
		int is_show_member_name_col = cursor.getColumnIndex("is_show_member_name");
		int group_info_json_col = cursor.getColumnIndex("group_info_json");
		int join_status_col = cursor.getColumnIndex("join_status");
		int request_count_col = cursor.getColumnIndex("request_count");
		int introduce_col = cursor.getColumnIndex("introduce");
		int my_name_in_group_col = cursor.getColumnIndex("my_name_in_group");
		int creator_cust_id_col = cursor.getColumnIndex("creator_cust_id");
		int creator_cust_name_col = cursor.getColumnIndex("creator_cust_name");
		int spare_field_col = cursor.getColumnIndex("spare_field");
		int spare_field1_col = cursor.getColumnIndex("spare_field1");
		int spare_field2_col = cursor.getColumnIndex("spare_field2");
		int spare_field3_col = cursor.getColumnIndex("spare_field3");
		int spare_field4_col = cursor.getColumnIndex("spare_field4");
		mGroupTalk.group_id = cursor.getLong(group_id_col);
		mGroupTalk.group_name = cursor.getString(group_name_col);
		mGroupTalk.group_type = cursor.getInt(group_type_col);
		mGroupTalk.created_date = cursor.getString(created_date_col);
		mGroupTalk.is_top = cursor.getInt(is_top_col);
		mGroupTalk.is_admin = cursor.getInt(is_admin_col);
		mGroupTalk.max_count = cursor.getInt(max_count_col);
		mGroupTalk.has_count = cursor.getInt(has_count_col);
		mGroupTalk.org_type_id = cursor.getInt(org_type_id_col);
		mGroupTalk.org_id = cursor.getInt(org_id_col);
		mGroupTalk.is_shock = cursor.getInt(is_shock_col);
		mGroupTalk.is_sound = cursor.getInt(is_sound_col);
		mGroupTalk.is_remind = cursor.getInt(is_remind_col);
		// is_save_to_book is read back here although insertFor never sets it, so its value comes
		// from whatever else wrote that column.
		mGroupTalk.is_save_to_book = cursor.getInt(is_save_to_book_col);
		mGroupTalk.is_show_member_name = cursor.getInt(is_show_member_name_col);
		mGroupTalk.group_info_json = cursor.getString(group_info_json_col);
		mGroupTalk.introduce = cursor.getString(introduce_col);
		mGroupTalk.my_name_in_group = cursor.getString(my_name_in_group_col);
		// Integer columns stored as NULL come back as 0, which insertFor later treats as a real
		// value for join_status but as unset for the counts.
		mGroupTalk.join_status = cursor.getInt(join_status_col);
		mGroupTalk.request_count = cursor.getInt(request_count_col);
		mGroupTalk.creator_cust_id = cursor.getString(creator_cust_id_col);
		mGroupTalk.creator_cust_name = cursor.getString(creator_cust_name_col);
		mGroupTalk.spare_field = cursor.getString(spare_field_col);
		mGroupTalk.spare_field1 = cursor.getString(spare_field1_col);
		mGroupTalk.spare_field2 = cursor.getString(spare_field2_col);
		mGroupTalk.spare_field3 = cursor.getString(spare_field3_col);
		mGroupTalk.spare_field4 = cursor.getString(spare_field4_col);
		return mGroupTalk;
	}
}
