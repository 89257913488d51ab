/*
 * Keeps one SQLCipher-encrypted SQLite database per customer id open as a process-wide singleton,
 * and wraps it in insert, update, delete and query helpers. getInstance reuses the open instance
 * while the same customer id is passed, and otherwise closes it and builds a new one. The
 * constructor writes the static file name and key before creating the nested DatabaseHelper, which
 * reads them and builds the schema the first time a file is created. Most data methods run on the
 * writable handle mDb held by the instance, while rawQuery and getmDb go through the helper's
 * readable handle.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class MyDbHelper {
	private  String DATABASE_PATH =Environment.getExternalStorageDirectory().getAbsolutePath().toString()+"/DatabaseCipher/";

	/**
	 * Static so that the nested DatabaseHelper constructor can read it; each new MyDbHelper
	 * overwrites it.
	 */
	private static String myDBName;
	/**
	 * Passed to SQLiteOpenHelper; onCreate also hands it to onUpgrade as the target version.
	 */
	private static int version = 1;
	/**
	 * The single live instance, replaced only inside getInstance.
	 */
	private static volatile MyDbHelper openHelper = null;

	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	private static String dbKey;
	/**
	 * Customer id of the open instance, compared in getInstance to decide whether to reuse it;
	 * close overwrites it so that no later id matches the closed instance.
	 */
	private static String custId;

	private MyDbHelper(Context ctx, String cust_id) {
		mCtx = ctx;
		custId = cust_id;

		// 数据库的名称
		myDBName = "qyx_" + cust_id + ".db";

		// Name and key both come from cust_id, so each customer's file is opened with its own key.
		dbKey = "qyx_" + cust_id;

		try {
			// DatabaseHelper's constructor reads the static myDBName, so the name must be set
			// above first. For example, cust_id 1001 gives the file qyx_1001.db. If opening fails,
			// the exception is printed and rethrown.
			mDbHelper = new DatabaseHelper(mCtx);
			// This writable handle stays open for the instance's lifetime and is the one most data
			// methods use.
			mDb = mDbHelper.getWritableDatabase(dbKey);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取数据库
	 * 
	 * @return
	 */
	public SQLiteDatabase getmDb() {
		// Goes through the helper with the same key rather than returning mDb.
		return mDbHelper.getReadableDatabase(dbKey);
	}

	/**
	 * 取得已有的数据库
	 * 
	 * @param dbName
	 * @return
	 */
	private SQLiteDatabase getExistDataBaseFile(String dbName, String dbKey) {
		// preKey does nothing; postKey runs after the key has been applied, when the file's
		// contents can be read.
		SQLiteDatabaseHook hook = new SQLiteDatabaseHook() {
			public void preKey(SQLiteDatabase database) {
			}

			public void postKey(SQLiteDatabase database) {
				database.rawExecSQL("PRAGMA cipher_migrate;"); // migrate databases created by
																// older sqlcipher versions
			}
		};
		// dbName is used as the file path and the file is created when absent, with the hook
		// applied during opening.
		return SQLiteDatabase.openOrCreateDatabase(dbName, dbKey, null, hook);
	}

	/**
	 * Returns true only when a file exists at the app's database path for this name; the file is
	 * not opened, so a corrupt or wrongly keyed file still counts.
	 */
	private boolean checkDataBase(Context mContext, String DATABASE_NAME) {
		boolean checkDB = false;
		try {
			File dbfile = mContext.getDatabasePath(DATABASE_NAME);
			checkDB = dbfile.exists();
		} catch (SQLiteException e) {
		}
		return checkDB;
	}

	/**
	 * 将数据库文件拷贝至手机指定目录底下
	 * 
	 * @param DATABASE_NAME
	 */
	private void copyDataBase(Context mContext, String DATABASE_NAME) {
		try {

			File fofo = mContext.getDatabasePath(DATABASE_NAME);
			fofo.mkdirs();
			// An IOException from the copy is printed and swallowed, so the caller gets no sign of
			// failure.
			extractAssetToDatabaseDirectory(mContext, DATABASE_NAME);

		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Copies the asset of the same name over the file at the app database path in 4096-byte
	 * chunks; both streams are closed in finally blocks, the output before the input, even if a
	 * read or write throws.
	 */
	public void extractAssetToDatabaseDirectory(Context mContext,
			String fileName) throws IOException {
		InputStream sourceDatabase = mContext.getAssets().open(fileName);
		try {
			File destinationPath = mContext.getDatabasePath(fileName);
			OutputStream destination = new FileOutputStream(destinationPath);
			try {
				byte[] buffer = new byte[4096];
				int length;
				// The loop ends when read returns 0 or -1.
				while ((length = sourceDatabase.read(buffer)) > 0) {
					destination.write(buffer, 0, length);
				}
				destination.flush();
			} finally {
				destination.close();
			}
		} finally {
			sourceDatabase.close();
		}
	}

	/**
	 * Reads the static myDBName and version in its constructor, so it must be built only after
	 * MyDbHelper has set them.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		private Context context;

		DatabaseHelper(Context context) {
			super(context, myDBName, null, version);
			this.context = context;
		}

		/**
		 * create all table
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the file is new, inside the helper's open call, creating every table
			// and then the indexes.
			db.execSQL("Create TABLE MSG(_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_no TEXT,msg_type TEXT,msg_id TEXT,chat_type INTEGER,cust_type INTEGER,msg_time BIGINT,video_chat_result BIGINT,msg_expire_time TEXT,chat_id BIGINT,from_cust_id BIGINT, from_cust_name TEXT,to_cust_id BIGINT,to_cust_name TEXT,content TEXT,content_json TEXT,category BIGINT,durationTime INTEGER,video TEXT,latitude TEXT,longitude TEXT,file_path TEXT,file_size TEXT,file_id TEXT,file_hash TEXT,pic_width TEXT,pic_height TEXT,send_status TEXT,file_name TEXT,have_read INTEGER,insert_time TEXT,business_crad_type INTEGER,business_crad_id TEXT,business_crad_name TEXT,red_packet_id TEXT,status_code TEXT,is_sys INTEGER,spare_field TEXT,spare_field1 TEXT,spare_field2 TEXT,spare_field3 TEXT,spare_field4 TEXT,spare_field5 TEXT,spare_field6 TEXT,spare_field7 TEXT,spare_field8 TEXT,spare_field9 TEXT)");
			db.execSQL("Create TABLE TOP_MSG(_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_no TEXT,msg_id TEXT,msg_type TEXT,chat_type INTEGER,cust_type INTEGER,is_editor INTEGER,is_at INTEGER,msg_time BIGINT,from_cust_id BIGINT,chat_id BIGINT,from_cust_name TEXT,chat_name TEXT,content TEXT,content_json TEXT,category BIGINT,msg_count INTEGER,is_top INTEGER,spare_field TEXT,spare_field1 TEXT,spare_field2 TEXT,spare_field3 TEXT,spare_field4 TEXT)");
			db.execSQL("Create TABLE GROUP_TALK(_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id BIGINT, group_name TEXT,group_type INTEGER,created_date TEXT, introduce TEXT, creator_cust_id TEXT,creator_cust_name TEXT,my_name_in_group TEXT,is_top INTEGER,is_show_member_name INTEGER,is_remind INTEGER,is_save_to_book INTEGER,is_admin INTEGER,max_count INTEGER,has_count INTEGER,org_type_id INTEGER,org_id INTEGER,is_sound INTEGER,is_shock INTEGER,group_info_json TEXT,join_status INTEGER,request_count INTEGER,spare_field TEXT,spare_field1 TEXT,spare_field2 TEXT,spare_field3 TEXT,spare_field4 TEXT)");
			db.execSQL("Create TABLE GROUP_TALK_CUST(_id INTEGER PRIMARY KEY AUTOINCREMENT,group_id BIGINT,nick_name TEXT,role TEXT,cust_id BIGINT,rank_name TEXT,group_member_json TEXT,cust_class BIGINT)");
			// Unlike the other tables, FRIENDS is keyed by the text cust_id instead of an
			// autoincrement _id, so each cust_id can appear only once.
			db.execSQL("CREATE TABLE FRIENDS(cust_id TEXT PRIMARY KEY,nick_name TEXT,remarks_name TEXT,real_name TEXT,pinyin_name TEXT,label TEXT,mobile TEXT,birthday TEXT,email TEXT,idenum TEXT,age BIGINT,is_remind BIGINT,is_top BIGINT,sex BIGINT,friend_json TEXT,spare_field TEXT,spare_field1 TEXT,spare_field2 TEXT,spare_field3 TEXT,spare_field4 TEXT);");
			db.execSQL("Create TABLE FRIENDS_REQUEST(_id INTEGER PRIMARY KEY AUTOINCREMENT,notice_id BIGINT,from_cust_name TEXT,from_cust_id BIGINT,content TEXT,request_type TEXT,request_time TEXT,request_status TEXT)");
			db.execSQL("Create TABLE NEWS(_id INTEGER PRIMARY KEY AUTOINCREMENT,from_cust_name TEXT,msg_no TEXT,from_cust_id BIGINT,msg_type BIGINT,time TEXT,news_json TEXT)");
			db.execSQL("Create TABLE SYSTEM_INFO(_id INTEGER PRIMARY KEY AUTOINCREMENT,msg_type BIGINT,msg_no TEXT,msg_time TEXT,content_json TEXT)");
			db.execSQL("Create TABLE SYSTEM_COUNT_INFO(_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_type BIGINT,msg_no TEXT,msg_time TEXT,msg_count BIGINT)");
			db.execSQL("CREATE INDEX \"news_msg_type\" ON \"NEWS\" (\"msg_type\")");
			db.execSQL("CREATE INDEX \"news_msg_no\" ON \"NEWS\" (\"msg_no\")");
			db.execSQL("CREATE INDEX \"system_info_msg_no\" ON \"SYSTEM_INFO\" (\"msg_no\")");
			db.execSQL("CREATE INDEX \"system_info_msg_type\" ON \"SYSTEM_INFO\" (\"msg_type\")");
			db.execSQL("CREATE INDEX \"system_count_msg_no\" ON \"SYSTEM_COUNT_INFO\" (\"msg_no\")");
			db.execSQL("CREATE INDEX \"system_count_msg_type\" ON \"SYSTEM_COUNT_INFO\" (\"msg_type\")");
			db.execSQL("CREATE INDEX \"top_msg_msg_time\" ON \"TOP_MSG\" (\"msg_time\")");
			// This unique index makes the database reject a second row for the same group_id and
			// cust_id pair.
			db.execSQL("CREATE UNIQUE INDEX \"group_talk_cust_group_cust_id_unique\" ON \"GROUP_TALK_CUST\" (\"group_id\",\"cust_id\")");
			db.execSQL("CREATE INDEX \"msg_from_to_cust_id\" ON \"MSG\" (\"from_cust_id\",\"to_cust_id\")");
			db.execSQL("CREATE INDEX \"msg_to_from_cust_id\" ON \"MSG\" (\"to_cust_id\",\"from_cust_id\")");
			db.execSQL("CREATE INDEX \"msg_chat_id\" ON \"MSG\" (\"chat_id\")");
			db.execSQL("CREATE INDEX \"msg_msg_time\" ON \"MSG\" (\"msg_time\")");
			db.execSQL("CREATE INDEX \"msg_msg_id\" ON \"MSG\" (\"msg_id\")");
			db.execSQL("CREATE INDEX \"friends_request_request_time\" ON \"FRIENDS_REQUEST\" (\"request_time\")");
			db.execSQL("CREATE INDEX \"friends_cust_id\" ON \"FRIENDS\" (\"cust_id\")");

			// 网页聊天记录的存储
			// 按chat_id存储对应的msg_content聊天内容（json）
			db.execSQL("CREATE TABLE IF NOT EXISTS talk_data(_id INTEGER PRIMARY KEY AUTOINCREMENT,chat_id TEXT, msg_content TEXT)");
			 // Passing 0 as the old version makes any step placed in onUpgrade also apply to a
			 // freshly created file; with the empty body below it changes nothing.
			 onUpgrade(db,0 , version);
		}

		/**
		 * Raising version triggers this method on existing files, and with no body the existing
		 * tables stay as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Example: calling with "A" twice returns the same instance; then calling with "B" closes A's
	 * handles and opens B's file. A null cust_id throws at equals.
	 */
	public static synchronized MyDbHelper getInstance(Context context,
			String cust_id) {

		if (cust_id.equals(custId) && openHelper != null) {
		} else {
			synchronized (MyDbHelper.class) {
				if (openHelper != null) {
					openHelper.close();
					openHelper = null;
				}
				openHelper = new MyDbHelper(context, cust_id);
			}
		}
		return openHelper;
	}

	/**
	 * After close, mDb and mDbHelper are null, so callers must obtain a fresh instance through
	 * getInstance instead of reusing this one; failures while closing are only printed.
	 */
	public  void close() {
		try {
			custId = "";
			if (mDb != null) {
				mDb.close();
				mDb = null;
			}
			if (mDbHelper != null) {
				mDbHelper.close();
				mDbHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure is printed and rethrown as the checked java.sql.SQLException, keeping the
	 * message and cause.
	 */
	public void execSQL(String sql) throws SQLException {
		try {
			mDb.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * Uses the helper's readable handle, not mDb.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return getmDb().rawQuery(sql, selectionArgs);
	}

	/**
	 * Returns null when the query throws, so callers must check for null before using the cursor.
	 */
	public Cursor select(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		Cursor cursor = null;
		try {
			cursor = mDb.query(table, columns, selection, selectionArgs,
					groupBy, having, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	public Cursor select(String table_name) {
		// Unlike the longer overload, any exception from the query reaches the caller.
		return mDb.query(table_name, null, null, null, null, null, "");
	}

	/**
	 * Pairs fields[i] with modelFieldtypes[i] and stores each value as a string, so the second
	 * array must be at least as long as the first; returns the new row id, or 0 if the insert
	 * throws.
	 */
	public long insert(String table, String[] fields, String[] modelFieldtypes) {
		synchronized (this) {
			ContentValues cv = new ContentValues();
			for (int count = 0; count < fields.length; count++) {
				cv.put(fields[count], modelFieldtypes[count]);
			}

			long rowId = 0;
			try {
				rowId = mDb.insert(table, null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return rowId;
		}
	}

	/**
	 * Returns -1 when insert reports failure and 0 when an exception is thrown before count is
	 * set.
	 */
	public long insert(String table, ContentValues cv) {
		long count = 0;
		try {
			count = mDb.insert(table, null, cv);
			if (count == -1) {
				return count;
			}
			// 获取自增id
			Cursor cursor = mDb.rawQuery("select last_insert_rowid() from "
					+ table, null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * delete the record according the column name and column value
	 * 
	 * @param tableName
	 *            table name
	 * @param where
	 *            the column name
	 * @param whereValue
	 *            the column value
	 * @return true/false
	 */
	public boolean delete(String tableName, String where, String[] whereValue) {
		// Returns true only when at least one row was removed; exceptions are not caught.
		int count = mDb.delete(tableName, where, whereValue);
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * count first serves as the loop index and is reset to 0, so the method returns the number of
	 * rows changed, or 0 if the update throws.
	 */
	public int update(String table, String[] updateFields,
			String[] updateValues, String where, String[] whereValue) {
		ContentValues cv = new ContentValues();
		int count = 0;
		for (count = 0; count < updateFields.length; count++) {
			cv.put(updateFields[count], updateValues[count]);
		}
		count = 0;
		try {
			count = mDb.update(table, cv, where, whereValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 更新
	 * 
	 * @param tableName
	 * @param cv
	 * @param where
	 * @param whereValue
	 * @return
	 */
	public boolean update(String tableName, ContentValues cv, String where,
			String[] whereValue) {

		// Stays false when the update throws or matches no row.
		boolean r = false;
		try {
			int count = mDb.update(tableName, cv, where, whereValue);
			if (count > 0) {
				r = true;
			} else {
				r = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * @param tableName
	 *            表名
	 * @param whereClause
	 *            条件语句字串
	 * @param args
	 *            要更新的值
	 * @return
	 */
	public boolean update(String tableName, String whereClause,
			ContentValues args) {

		boolean r = false;
		try {
			// No arguments are bound, so any values must already be written into whereClause.
			int count = mDb.update(tableName, args, whereClause, null);
			if (count > 0) {
				r = true;
			} else {
				r = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	public Cursor queryLimit(int pageSize, int pageNum, String tableName,
			String orderBy, String where) {
		// where and orderBy are pasted into the SQL text as given, so callers must escape values
		// themselves; pageNum is a row offset, not a page index. Example: pageSize 20 and pageNum
		// 40 return rows 41 to 60 in descending order.
		Cursor cursor = mDb.rawQuery("select * from " + tableName + "  where "
				+ where + " order by " + orderBy + " desc limit " + pageSize
				+ " offset " + pageNum, null);
		return cursor;
	}

	/**
	 * Same as queryLimit, but sorted ascending.
	 */
	public Cursor queryLimitAsc(int pageSize, int pageNum, String tableName,
								String orderBy, String where) {
		Cursor cursor = mDb.rawQuery("select * from " + tableName + "  where "
				+ where + " order by " + orderBy + " asc limit " + pageSize
				+ " offset " + pageNum, null);
		return cursor;
	}

	/**
	 * Values in whereValues are bound to the ? placeholders in where; the result is sorted
	 * ascending with no limit.
	 */
	public Cursor queryOrder(String tableName, String orderBy, String where,String[] whereValues) {
		Cursor cursor = mDb.rawQuery("select * from " + tableName + "  where "
				+ where + " order by " + orderBy + " asc", whereValues);
		return cursor;
	}
}
