/*
 * Reads and writes the FRIENDS table, one row per cust_id, through static synchronized writers
 * that share the application's single database. Writes are upserts: an update by cust_id runs
 * first, and an insert follows only when the update touched no rows. Read paths turn cursor rows
 * into FriendEntity objects, either with every column through serializationsFriendEntity or with
 * only the name columns. Lookups by an absent or missing cust_id return an empty FriendEntity
 * rather than null.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.FriendEntity;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据操作类
 */
public class FriendDB {
    
    /**
     * Returns how many friends were newly inserted, not how many rows were written. With 5
     * friends, 3 of which already exist, the result is 2. is_remind and is_top are not in the
     * content values, so updates keep those columns and inserts leave them null.
     */
    public static synchronized int updateFriends(ArrayList<FriendEntity> friends) {
        int result = 0;

        final SQLiteDatabase db = QuaviViaApplication.getInstance().getDbHelper().getmDb();

        // Wrapping the loop in one transaction commits every upsert together instead of committing
        // once per row.
        db.beginTransaction();

        for (FriendEntity friend : friends) {
            ContentValues cv = getUpdateFriendContentValues(friend);

            final int rowsAffected = db.update("FRIENDS", cv, "cust_id=?",
                    new String[] {
                        friend.cust_id
                    });

            if (rowsAffected == 0) {
                long ret = db.insert("FRIENDS", null, cv);

                // insert returns -1 when the row could not be written, so failed inserts are left
                // out of the count.
                if (ret != -1L) {
                    result++;
                }
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();

        return result;
    }

    /**
     * Single-row version of updateFriends without a transaction. It returns 1 only when a new row
     * was inserted, and 0 after an update or a failed insert.
     */
    public static synchronized int updateFriend(FriendEntity friend) {
        final SQLiteDatabase db = QuaviViaApplication.getInstance().getDbHelper().getmDb();

        ContentValues cv = getUpdateFriendContentValues(friend);

        final int rowsAffected = db.update("FRIENDS", cv, "cust_id=?", new String[] {
            friend.cust_id
        });

        if ((rowsAffected == 0)
                && (db.insert("FRIENDS", null, cv) != -1L)) {
            return 1;
        }

        return 0;
    }

    /**
     * 修改key相对应的value值
     */
    public static synchronized boolean updateFriend(final String cust_id, final String key, final String val) {
        final SQLiteDatabase db = QuaviViaApplication.getInstance().getDbHelper().getmDb();

        final ContentValues cv = new ContentValues();

        cv.put(key, val);

        db.update("FRIENDS", cv, "cust_id=?", new String[] {
            cust_id
        });

        return true;
    }

    /**
     * Removes the row for cust_id. When no row matches, nothing changes.
     */
    public static synchronized void deleteFriend(String cust_id) {
        final SQLiteDatabase db = QuaviViaApplication.getInstance().getDbHelper().getmDb();

        db.delete("FRIENDS", "cust_id=?", new String[] {
            cust_id
        });
    }

    /**
     * No ORDER BY is given, so the order of the list is whatever SQLite returns. An empty table
     * gives an empty list.
     */
    public static ArrayList<FriendEntity> getFriends() {
    	ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();

        SQLiteDatabase db = QuaviViaApplication.getInstance().getDbHelper().getmDb();

        Cursor cursor = db.query("FRIENDS", null, null, null, null, null, null);
        try {
	        if (cursor != null && cursor.moveToFirst()) {
	            do {
	                FriendEntity friend = serializationsFriendEntity(cursor);
	                friends.add(friend);
	            } while (cursor.moveToNext());
	        }
        } finally {
        	if (!cursor.isClosed()) {
        		cursor.close();
        	}
        }

        return friends;
    }

    /**
     * Returns a new, empty FriendEntity both for a null cust_id and when no row matches. Callers
     * therefore receive an object whose fields may all be unset rather than null.
     */
    public static FriendEntity getFriend(String cust_id) {
    	MyDbHelper dbHelper = QuaviViaApplication.getInstance().getDbHelper();
    	FriendEntity friend = new FriendEntity();
    	
    	if(cust_id == null){
    		return friend;
    	}

        SQLiteDatabase db = dbHelper.getmDb();

        Cursor cursor = db.query("FRIENDS", null, "cust_id=?", new String[] {
            cust_id
        }, null, null, null);
        try {
	        if (cursor != null && cursor.moveToFirst()) {
	            friend = serializationsFriendEntity(cursor);
	        }
        } finally {
        	if (!cursor.isClosed()) {
        		cursor.close();
        	}
        }

        return friend;
    }
    
    /**
     * Skips the query for a null or empty id and fills only cust_id and the four name columns.
     * Every other field stays at its default.
     */
    public static FriendEntity getFriendNameByCustId(String cust_id) {
    	MyDbHelper dbHelper = QuaviViaApplication.getInstance().getDbHelper();
    	FriendEntity friend = new FriendEntity();
    	
    	if(!TextUtils.isEmpty(cust_id)){
    		SQLiteDatabase db = dbHelper.getmDb();
    		
    		Cursor cursor = db.query("FRIENDS", null, "cust_id=?", new String[] {
    				cust_id
    		}, null, null, null);
    		try {
    			if (cursor != null && cursor.moveToFirst()) {
    				friend.cust_id = cursor.getString(cursor.getColumnIndex("cust_id"));
    				friend.nick_name = cursor.getString(cursor.getColumnIndex("nick_name"));
    				friend.remarks_name = cursor.getString(cursor.getColumnIndex("remarks_name"));
    				friend.real_name = cursor.getString(cursor.getColumnIndex("real_name"));
    				friend.pinyin_name = cursor.getString(cursor.getColumnIndex("pinyin_name"));
    			}
    		} finally {
    			if (!cursor.isClosed()) {
    				cursor.close();
    			}
    		}
    	}
    	
    	return friend;
    }

    /**
     * Reads the current cursor row, so the cursor must already be positioned on a row. getInt
     * turns a NULL integer column into 0, so rows inserted without is_remind or is_top read back
     * 0.
     */
    private static FriendEntity serializationsFriendEntity(Cursor cursor) {
    	FriendEntity friend = new FriendEntity();
    	
        friend.cust_id = cursor.getString(cursor.getColumnIndex("cust_id"));
        friend.nick_name = cursor.getString(cursor.getColumnIndex("nick_name"));
        friend.remarks_name = cursor.getString(cursor.getColumnIndex("remarks_name"));
        friend.real_name = cursor.getString(cursor.getColumnIndex("real_name"));
        friend.pinyin_name = cursor.getString(cursor.getColumnIndex("pinyin_name"));
        friend.birthday = cursor.getString(cursor.getColumnIndex("birthday"));
        friend.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
        friend.email = cursor.getString(cursor.getColumnIndex("email"));
        friend.idenum = cursor.getString(cursor.getColumnIndex("idenum"));
        friend.label = cursor.getString(cursor.getColumnIndex("label"));
        friend.sex = cursor.getInt(cursor.getColumnIndex("sex"));
        friend.age = cursor.getInt(cursor.getColumnIndex("age"));
        friend.is_remind = cursor.getInt(cursor.getColumnIndex("is_remind"));
        friend.is_top = cursor.getInt(cursor.getColumnIndex("is_top"));
        friend.friend_json = cursor.getString(cursor.getColumnIndex("friend_json"));
        friend.spare_field = cursor.getString(cursor.getColumnIndex("spare_field"));
        friend.spare_field1 = cursor.getString(cursor.getColumnIndex("spare_field1"));
        friend.spare_field2 = cursor.getString(cursor.getColumnIndex("spare_field2"));
        friend.spare_field3 = cursor.getString(cursor.getColumnIndex("spare_field3"));
        friend.spare_field4 = cursor.getString(cursor.getColumnIndex("spare_field4"));
        
        return friend;
    }

    /**
     * Puts every listed field, including null ones, into the values. An update therefore
     * overwrites stored columns with NULL when the entity field is null.
     */
    private static ContentValues getUpdateFriendContentValues(FriendEntity friend) {
        final ContentValues cv = new ContentValues();

     
        cv.put("cust_id", friend.cust_id);
        cv.put("pinyin_name", friend.pinyin_name);
        cv.put("nick_name", friend.nick_name);
        cv.put("remarks_name", friend.remarks_name);

        cv.put("real_name", friend.real_name);
        cv.put("age", friend.age);
        cv.put("sex", friend.sex);
        cv.put("birthday", friend.birthday);
        cv.put("email", friend.email);

        cv.put("mobile", friend.mobile);
        cv.put("idenum", friend.idenum);
        cv.put("label", friend.label);
        cv.put("friend_json", friend.friend_json);
        
        cv.put("spare_field", friend.spare_field);
        cv.put("spare_field1", friend.spare_field1);
        cv.put("spare_field2", friend.spare_field2);
        cv.put("spare_field3", friend.spare_field3);
        cv.put("spare_field4", friend.spare_field4);

        return cv;
    }
    
}
