/*
 * Keeps the chat message table MSG of the app's local database, reached through the database
 * helper that the application singleton supplies. Read methods build a filter either from the two
 * customer ids in both directions or from chat_id alone, and turn each row into a QyxMsg through
 * serializeQyxMsg. The two paging queries also wrap rows in QyxMsgView and mix in extra time-tip
 * entries, whose category is -1, counting them in PageData.time_msg_count. Write methods are
 * synchronized on the instance, so an insert's duplicate check and its insert run without other
 * write methods of the same instance in between.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.protocol.PageData;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;

import java.sql.SQLException;
import java.util.ArrayList;

public class TalkMsgManager {

	/**
	 * Only deleteSingleChatMsg reads this field; every other method writes the literal "MSG", so
	 * changing this value affects just that delete.
	 */
	private final String tableName = "MSG";

	/**
	 * Returns one page of rows as views, with a time-tip view placed before the first row and
	 * before any row whose time is at least 300 below the previous row's time. The tip carries the
	 * previous row's time, not the current one. Example with row times 1000, 600, 550: tip(1000),
	 * msg1000, tip(1000), msg600, msg550, and time_msg_count ends at 2.
	 */
	public PageData queryMsgNew(int msg_count, int msg_page,long cust_id, long rec_cust_id, long chat_id) {

		String whereStr;
		// A chat_id of 0 selects by the pair of customer ids; any other value ignores both
		// customer ids.
		if (chat_id == 0) {
			whereStr = " (from_cust_id=" + cust_id + " AND to_cust_id=" + rec_cust_id + ") || (from_cust_id=" + rec_cust_id + " AND to_cust_id=" + cust_id + ")";
		} else {
			whereStr = " (chat_id=" + chat_id + ")";
		}
		// The helper gets page size, page index, table, the "_id" order column and the filter; the
		// row order it returns decides where the 300 gaps are found.
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().queryLimit(msg_count, msg_page, "MSG", "_id", whereStr);


		ArrayList<QyxMsgView> list = new ArrayList<QyxMsgView>();
		PageData pd = new PageData();
		// On a null cursor the PageData is returned with no list set and a zero tip count.
		if (cursor != null) {
			long pre_msg_time = 0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				QyxMsg qyxViewTime = serializeQyxMsg(cursor);

				QyxMsgView qyxMsgTime = new QyxMsgView();

				qyxMsgTime.is_playing = false;
				qyxMsgTime.is_loading = false;
				qyxMsgTime.msg = qyxViewTime;
				//TimeTip在前，正常的在后，取超过5分钟的时间TimeTip
				if (pre_msg_time == 0) {
					pre_msg_time = qyxViewTime.msg_time;
					QyxMsgView timeTipView =new QyxMsgView();
					QyxMsg timeTip = new QyxMsg();
					timeTip.category = -1;
					timeTip.msg_time = pre_msg_time;
					timeTipView.is_playing = false;
					timeTipView.is_loading = false;
					timeTipView.msg = timeTip;
					list.add(timeTipView);
					pre_msg_time = qyxViewTime.msg_time;
					pd.time_msg_count ++;
				} else if (pre_msg_time-qyxViewTime.msg_time >= 300) {
					QyxMsgView timeTipView =new QyxMsgView();
					QyxMsg timeTip = new QyxMsg();
					timeTip.category = -1;
					timeTip.msg_time = pre_msg_time;
					timeTipView.is_playing = false;
					timeTipView.is_loading = false;
					timeTipView.msg = timeTip;
					list.add(timeTipView);
					pre_msg_time = qyxViewTime.msg_time;
					pd.time_msg_count ++;
				} else {
					pre_msg_time = qyxViewTime.msg_time;
				}
				list.add(qyxMsgTime);
				cursor.moveToNext();
			}
			
			//首条不是时间提示时补加一条时间提示
			if(!list.isEmpty() && list.get(0).msg.category != -1){
				QyxMsgView timeTipView =new QyxMsgView();
				QyxMsg timeTip = new QyxMsg();
				timeTip.category = -1;
				timeTip.msg_time = pre_msg_time;
				timeTipView.is_playing = false;
				timeTipView.is_loading = false;
				timeTipView.msg = timeTip;
				list.add(timeTipView);
				pd.time_msg_count ++;
			}
			
			pd.setList(list);
			cursor.close();
		}
		return pd;

	}

	/**
	 * Builds the same kind of page as queryMsgNew, but inserts each row at the front, so the list
	 * ends up in reverse cursor order, and places tips between rows as they are inserted. Example
	 * with cursor times 1000, 600, 550: after the loop the list is msg550, msg600, tip(1000),
	 * msg1000; the final step puts tip(550) first, giving a tip count of 2.
	 */
	public PageData queryMsg(int msg_count, int msg_page,long cust_id, long rec_cust_id, long chat_id) {

		String whereStr;
		if (chat_id == 0) {
			whereStr = " (from_cust_id=" + cust_id + " AND to_cust_id=" + rec_cust_id + ") || (from_cust_id=" + rec_cust_id + " AND to_cust_id=" + cust_id + ")";
		} else {
			whereStr = " (chat_id=" + chat_id + ")";
		}
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().queryLimit(msg_count, msg_page, "MSG", "_id", whereStr);

		ArrayList<QyxMsgView> list = new ArrayList<QyxMsgView>();
		PageData pd = new PageData();
		if (cursor != null) {
			long pre_msg_time = 0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				QyxMsg qyxViewTime = serializeQyxMsg(cursor);
				QyxMsgView qyxMsgTime = new QyxMsgView();
				
				qyxMsgTime.is_playing = false;
				qyxMsgTime.is_loading = false;
				qyxMsgTime.msg = qyxViewTime;
				list.add(0, qyxMsgTime);
				// Seeding with the first row's time makes the difference below zero for that row,
				// so no tip is inserted for it inside the loop.
				if (pre_msg_time == 0) {
					pre_msg_time = qyxViewTime.msg_time;
				}
				if (pre_msg_time-qyxViewTime.msg_time >= 300) {
					QyxMsgView timeTipView =new QyxMsgView();
					QyxMsg timeTip = new QyxMsg();
					timeTip.category = -1;
					timeTip.msg_time = pre_msg_time;
					timeTipView.is_playing = false;
					timeTipView.is_loading = false;
					timeTipView.msg = timeTip;
					// Index 1 is right after the row just put at index 0, so in the final list the
					// tip sits between the current row and the later-read row whose time it
					// carries.
					list.add(1, timeTipView);
					pre_msg_time = qyxViewTime.msg_time;
					pd.time_msg_count ++;
				} else {
					pre_msg_time = qyxViewTime.msg_time;
				}
				cursor.moveToNext();
			}
			//首条不是时间提示时在最前面补加一条时间提示
			if(!list.isEmpty() && list.get(0).msg.category != -1){
				QyxMsgView timeTipView =new QyxMsgView();
				QyxMsg timeTip = new QyxMsg();
				timeTip.category = -1;
				timeTip.msg_time = pre_msg_time;
				timeTipView.is_playing = false;
				timeTipView.is_loading = false;
				timeTipView.msg = timeTip;
				list.add(0,timeTipView);
				pd.time_msg_count ++;
			}
			
			pd.setList(list);
			cursor.close();
		}
		return pd;

	}

	/**
	 * Returns the newest msg_count rows by _id, oldest first: the query sorts by _id descending
	 * and each row is inserted at index 0, which reverses it. Example: with _ids 1 to 5 and
	 * msg_count 3, the query yields 5, 4, 3 and the list becomes 3, 4, 5.
	 */
	public ArrayList<QyxMsg> queryChatLastMsgs(long cust_id, long rec_cust_id, long chat_id, int msg_count) {
		String whereStr;
		if (chat_id == 0) {
			whereStr = " (from_cust_id=" + cust_id + " AND to_cust_id=" + rec_cust_id + ") || (from_cust_id=" + rec_cust_id + " AND to_cust_id=" + cust_id + ")";
		} else {
			whereStr = " (chat_id=" + chat_id + ")";
		}
		// msg_count goes straight into the LIMIT clause as text.
		String sql = "select * from MSG where " + whereStr + " order by _id desc limit " + msg_count;
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().rawQuery(sql, null);

		ArrayList<QyxMsg> list = new ArrayList<QyxMsg>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				QyxMsg qyxMsg = serializeQyxMsg(cursor);
				list.add(0, qyxMsg);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;

	}

	/**
	 * Asks the helper for a page of one row with page index 0 and reads that row; returns null
	 * when the cursor is null or empty.
	 */
	public QyxMsg queryChatLast(long cust_id, long rec_cust_id, long chat_id) {
		Cursor cursor;
		if (chat_id == 0) {
			cursor = QuaviViaApplication.getInstance().getDbHelper().queryLimit(1, 0, "MSG", "_id", 
					" (from_cust_id=" + cust_id + " AND to_cust_id=" + rec_cust_id + ") || (from_cust_id=" + rec_cust_id + " AND to_cust_id=" + cust_id + ")");
		} else {
			cursor = QuaviViaApplication.getInstance().getDbHelper().queryLimit(1, 0, "MSG", "_id", " (chat_id=" + chat_id + ")");
		}
		QyxMsg msg = null;
		if (cursor != null) {
			// moveToLast returns false on an empty cursor, which leaves msg as null.
			if (cursor.moveToLast()) {
				msg = serializeQyxMsg(cursor);
			}
			cursor.close();
		}
		return msg;
	}

	/**
	 * Returns 1 when nothing is inserted because msg_type is "9" or _id is not 0, 0 when a row
	 * with the same msg_no already exists, and otherwise the helper's insert result. msg_type must
	 * not be null, since equals is called on it.
	 */
	public synchronized long insertMsg(QyxMsg qyxMsg) {
		ContentValues cv = new ContentValues();
		try {
			// If conversion throws, the trace is printed and cv keeps the empty ContentValues made
			// above, and the insert still goes ahead with it.
			cv = ObjSqlReserver.getContentValuesByObj(qyxMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long uri = 1l;
		if(!qyxMsg.msg_type.equals("9")){
			if(qyxMsg._id == 0){
				// The msg_no check and the insert both run under this method's lock, so another
				// synchronized call on the same instance cannot add the same msg_no in between.
				if(!queryMsgByMsgNo(qyxMsg.msg_no)){
					uri = QuaviViaApplication.getInstance().getDbHelper().insert("MSG", cv);
					Logger.e("insert TalkMsg Result" + uri);						
				}else{
					Logger.e("insert TalkMsg Result0" );
					uri = 0l;
				}
			}
		}
		return uri;
	}

	/**
	 * True when at least one MSG row has this msg_no; a null cursor counts as no match. msg_no is
	 * bound as a selection argument, not joined into the text.
	 */
	private boolean queryMsgByMsgNo(String msg_no) {
		boolean result = false;
		String table = "MSG";
		String selection = "msg_no = ?";
		String[] selectionArgs = {msg_no};
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(table, null, selection, selectionArgs, groupBy, having, orderBy);
		if (cursor != null) {
			if (cursor.getCount()>0) {
				result = true;
			}
			cursor.close(); //释放游标
		}
		return result;
	}
	
	
	/**
	 * Deletes by the row's _id, so a QyxMsg whose _id was never set from the database yields the
	 * filter _id=0.
	 */
	public synchronized void deleteMsg(QyxMsg qyxMsg) {
		String where = "_id=?";
		String[] whereValue = { String.valueOf(qyxMsg._id) };
		QuaviViaApplication.getInstance().getDbHelper().delete("MSG", where, whereValue);
	}
	
	/**
	 * Deletes every row with this msg_no, whichever chat it is in.
	 */
	public synchronized void deleteMsgByMsgNo(String msg_no) {
		String where = "msg_no=?";
		String[] whereValue = { msg_no };
		QuaviViaApplication.getInstance().getDbHelper().delete("MSG", where, whereValue);
	}
	
	
	/**
	 * Rewrites eight columns on all rows with this msg_no; the key and value arrays are parallel,
	 * so entry i of updateKey pairs with entry i of updateValue, and both must keep length 8 if a
	 * column is added or removed.
	 */
	public synchronized void updateMsgByMsgNo(String msg_no ,QyxMsg qyxMsg) {
		String[] updateKey = new String[8];
		String[] updateValue = new String[8];
		updateKey[0] = "msg_type";
		updateValue[0] = qyxMsg.msg_type;
		
		updateKey[1] = "cust_type";
		// int fields are turned into strings, as every update value here is passed as a String.
		updateValue[1] = String.valueOf(qyxMsg.cust_type);
		
		updateKey[2] = "from_cust_name";
		updateValue[2] = qyxMsg.from_cust_name;
		
		updateKey[3] = "to_cust_name";
		updateValue[3] = qyxMsg.to_cust_name;
		
		updateKey[4] = "content_json";
		updateValue[4] = qyxMsg.content_json;
		
		updateKey[5] = "category";
		updateValue[5] = String.valueOf(qyxMsg.category);
		
		updateKey[6] = "content";
		updateValue[6] = qyxMsg.content;
		
		updateKey[7] = "send_status";
		updateValue[7] = qyxMsg.send_status;
		
		
		String where = "msg_no=?";
		String[] whereValue = { msg_no };
		QuaviViaApplication.getInstance().getDbHelper().update("MSG", updateKey, updateValue, where, whereValue);
	}
	
	/**
	 * Changes only content_json on the rows with this msg_no, leaving the other columns as they
	 * are.
	 */
	public synchronized void updateMsgJsonByMsgNo(String msg_no,QyxMsg qyxMsg) {
		String[] updateKey = new String[1];
		String[] updateValue = new String[1];
		updateKey[0] = "content_json";
		updateValue[0] = qyxMsg.content_json;
		
		String where = "msg_no=?";
		String[] whereValue = { msg_no };
		QuaviViaApplication.getInstance().getDbHelper().update("MSG", updateKey, updateValue, where, whereValue);
	}
	
	/**
	 * circle_id is matched against chat_id, so this removes every message of that chat, all
	 * senders included.
	 */
	public synchronized void deleteCircleAllMsg(long circle_id) {
		String where = "chat_id=?";
		String[] whereValue = {String.valueOf(circle_id)};
		QuaviViaApplication.getInstance().getDbHelper().delete("MSG", where, whereValue);
	}

	/**
	 * A null where clause with no arguments covers every row of MSG; the boolean comes straight
	 * from the helper's delete.
	 */
	public synchronized boolean clearEmpty() {
		return QuaviViaApplication.getInstance().getDbHelper().delete("MSG", null, null);
	}
	
	//删除单聊及chat_id为10000的聊天记录
	public synchronized void deleteSingleChatMsg(long arg_cust_id,long rec_cust_id) {
		
		// The first two clauses take both directions between the two customers where chat_id is 0;
		// the third takes only messages sent from rec_cust_id to arg_cust_id in chat 10000.
		String whereStr = " (from_cust_id=" + arg_cust_id + " AND to_cust_id=" 
				+ rec_cust_id + " AND chat_id=0) or (from_cust_id=" + rec_cust_id + " AND to_cust_id=" 
				+ arg_cust_id + " AND chat_id=0) or (from_cust_id=" + rec_cust_id 
				+ " AND to_cust_id=" 	+ arg_cust_id + " AND chat_id=10000)";
		String sql = "delete from "+tableName+" where" + whereStr;
		try {
			// A java.sql.SQLException from execSQL is caught and printed, so the caller gets no
			// sign that the delete failed.
			QuaviViaApplication.getInstance().getDbHelper().execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * Writes content, send status and the file and picture fields to the row with this _id and
	 * returns the helper's update result.
	 */
	public synchronized int updateMsg(QyxMsg qyxMsg) {
		String[] updateKey = new String[7];
		String[] updateValue = new String[7];
		updateKey[0] = "content";
		updateValue[0] = qyxMsg.content;
		
		updateKey[1] = "send_status";
		updateValue[1] = qyxMsg.send_status;
		
		updateKey[2] = "file_size";
		updateValue[2] = qyxMsg.file_size;
		
		updateKey[3] = "file_id";
		updateValue[3] = qyxMsg.file_id;
		
		updateKey[4] = "file_hash";
		updateValue[4] = qyxMsg.file_hash;
		
		updateKey[5] = "pic_width";
		updateValue[5] = qyxMsg.pic_width;
		
		updateKey[6] = "pic_height";
		updateValue[6] = qyxMsg.pic_height;
		
		String where = "_id=?";
		String[] whereValue = { String.valueOf(qyxMsg._id) };
		return QuaviViaApplication.getInstance().getDbHelper().update("MSG", updateKey, updateValue, where, whereValue);
	}
	
	/**
	 * Matches both msg_no and from_cust_id, so a row with the same msg_no from another sender is
	 * left untouched; msg_time is stored as its decimal text.
	 */
	public synchronized int updateMsgSendStatus(String from_cust_id, String msg_no, String send_status, long msg_time) {
		String[] updateKey = new String[2];
		String[] updateValue = new String[2];
		updateKey[0] = "send_status";
		updateValue[0] = send_status;
		
		updateKey[1] = "msg_time";
		updateValue[1] = String.valueOf(msg_time);
		
		String where = "msg_no=? AND from_cust_id=?";
		String[] whereValue = { msg_no, from_cust_id };
		return QuaviViaApplication.getInstance().getDbHelper().update("MSG", updateKey, updateValue, where, whereValue);
	}

	public synchronized int updateMsgFilePath(long _id, String file_path) {
		String[] updateKey = new String[1];
		String[] updateValue = new String[1];
		updateKey[0] = "file_path";
		updateValue[0] = file_path;
		
		String where = "_id=?";
		String[] whereValue = { String.valueOf(_id) };
		return QuaviViaApplication.getInstance().getDbHelper().update("MSG", updateKey, updateValue, where, whereValue);
	}
	
	/**
	 * The column name comes from the caller and is used as the update key as given, so it must be
	 * a real MSG column.
	 */
	public synchronized int updateFieldMsgByMsgNo(String field, String value,String msg_no) {
		String[] updateKey = new String[1];
		String[] updateValue = new String[1];
		updateKey[0] = field;
		updateValue[0] = value;
		
		String where = "msg_no=?";
		String[] whereValue = { msg_no };
		return QuaviViaApplication.getInstance().getDbHelper().update("MSG", updateKey, updateValue, where, whereValue);
	}
	
	/**
	 * Sets have_read on one row by _id; the value is passed as text and written as given.
	 */
	public synchronized int updateMsgHaveRead(long _id, String have_read) {
		String[] updateKey = new String[1];
		String[] updateValue = new String[1];
		updateKey[0] = "have_read";
		updateValue[0] = have_read;
		
		String where = "_id=?";
		String[] whereValue = { String.valueOf(_id) };
		return QuaviViaApplication.getInstance().getDbHelper().update("MSG", updateKey, updateValue, where, whereValue);
	}
	
	/**
	 * Renames a sender only inside one chat, since both from_cust_id and chat_id must match.
	 */
	public synchronized int updateMsgFromCustNameByCustId(String from_cust_name, String from_cust_id,String chat_id) {
		String[] updateKey = new String[1];
		String[] updateValue = new String[1];
		updateKey[0] = "from_cust_name";
		updateValue[0] = from_cust_name;

		String where = "from_cust_id=? AND chat_id=?";
		String[] whereValue = { from_cust_id,chat_id};
		return QuaviViaApplication.getInstance().getDbHelper().update("MSG", updateKey, updateValue, where, whereValue);

	}

	/**
	 * Marks every row whose send_status is the empty string as "n", leaving rows with other
	 * statuses untouched.
	 */
	public synchronized void updateAllMsgSendFail() {
		String[] updateKey = { "send_status" };

		String[] updateValue = {"n"};
		
		String where = "send_status=? ";
		String[] whereValue = { "" };

		//dbHelper可能为空，需先判断
		try {
			boolean isDbOpen = QuaviViaApplication.getInstance().getDbHelper() != null;
			if (isDbOpen) {
				// Any exception from the update is caught and dropped, so callers get no result
				// and no error.
				QuaviViaApplication.getInstance().getDbHelper().update("MSG", updateKey, updateValue, where, whereValue);
			}
		}catch (Exception ex){

		}
	}

	/**
	 * Copies every known column of the cursor's current row into a new QyxMsg without moving the
	 * cursor, so the caller must place it on a row first. Column indexes are looked up by name on
	 * each call, so the query must return these columns; both the rawQuery in queryChatLastMsgs
	 * and the paged queries rely on this.
	 */
	private QyxMsg serializeQyxMsg(Cursor cursor) {
		QyxMsg qyxMsg = new QyxMsg();
		int _id = cursor.getColumnIndex("_id");
		
		int msg_no = cursor.getColumnIndex("msg_no");
		int msg_type = cursor.getColumnIndex("msg_type");
		int msg_id = cursor.getColumnIndex("msg_id");
		int chat_type = cursor.getColumnIndex("chat_type");
		int cust_type = cursor.getColumnIndex("cust_type");
		int msg_time = cursor.getColumnIndex("msg_time");
		int msg_expire_time = cursor.getColumnIndex("msg_expire_time");
		int chat_id = cursor.getColumnIndex("chat_id");
		int from_cust_id = cursor.getColumnIndex("from_cust_id");
		int to_cust_id = cursor.getColumnIndex("to_cust_id");
		int to_cust_name = cursor.getColumnIndex("to_cust_name");
		int category = cursor.getColumnIndex("category");
		int content = cursor.getColumnIndex("content");
		int content_json = cursor.getColumnIndex("content_json");
		int send_status = cursor.getColumnIndex("send_status");
		int file_path = cursor.getColumnIndex("file_path");
		int file_size = cursor.getColumnIndex("file_size");
		int durationTime = cursor.getColumnIndex("durationTime");
		int video = cursor.getColumnIndex("video");
		int have_read = cursor.getColumnIndex("have_read");
		int insert_time = cursor.getColumnIndex("insert_time");
		int latitude = cursor.getColumnIndex("latitude");
		int longitude = cursor.getColumnIndex("longitude");
		int is_sys = cursor.getColumnIndex("is_sys");
		int video_chat_result = cursor.getColumnIndex("video_chat_result");
		int from_cust_name = cursor.getColumnIndex("from_cust_name");
		int file_name = cursor.getColumnIndex("file_name");
		int file_id = cursor.getColumnIndex("file_id");
		int file_hash = cursor.getColumnIndex("file_hash");
		int pic_width = cursor.getColumnIndex("pic_width");
		int pic_height = cursor.getColumnIndex("pic_height");

		int business_crad_type = cursor.getColumnIndex("business_crad_type");
		int business_crad_id = cursor.getColumnIndex("business_crad_id");
		int business_crad_name = cursor.getColumnIndex("business_crad_name");
		int red_packet_id = cursor.getColumnIndex("red_packet_id");

		int spare_field = cursor.getColumnIndex("spare_field");
		int spare_field1 = cursor.getColumnIndex("spare_field1");
		int spare_field2 = cursor.getColumnIndex("spare_field2");
		int spare_field3 = cursor.getColumnIndex("spare_field3");
		int spare_field4 = cursor.getColumnIndex("spare_field4");
		int spare_field5 = cursor.getColumnIndex("spare_field5");
		int spare_field6 = cursor.getColumnIndex("spare_field6");
		int spare_field7 = cursor.getColumnIndex("spare_field7");
		int spare_field8 = cursor.getColumnIndex("spare_field8");
		int spare_field9 = cursor.getColumnIndex("spare_field9");


		// cursor.getInt is used for _id, so ids are read as int even though insert results
		// elsewhere are long.
		qyxMsg._id = cursor.getInt(_id);
		qyxMsg.msg_no = cursor.getString(msg_no);
		qyxMsg.msg_type = cursor.getString(msg_type);
		qyxMsg.msg_id = cursor.getString(msg_id);
		qyxMsg.chat_type = cursor.getInt(chat_type);
		qyxMsg.cust_type = cursor.getInt(cust_type);
		qyxMsg.msg_time = cursor.getLong(msg_time);
		qyxMsg.msg_expire_time = cursor.getString(msg_expire_time);
		qyxMsg.chat_id = cursor.getLong(chat_id);
		qyxMsg.from_cust_id = cursor.getLong(from_cust_id);
		qyxMsg.to_cust_id = cursor.getLong(to_cust_id);
		qyxMsg.category = cursor.getInt(category);
		qyxMsg.content = cursor.getString(content);
		qyxMsg.content_json = cursor.getString(content_json);
		qyxMsg.send_status = cursor.getString(send_status);
		qyxMsg.file_path = cursor.getString(file_path);
		qyxMsg.file_size = cursor.getString(file_size);
		qyxMsg.durationTime = cursor.getInt(durationTime);
		qyxMsg.video = cursor.getString(video);
		qyxMsg.have_read = cursor.getInt(have_read);
		qyxMsg.insert_time = cursor.getString(insert_time);
		qyxMsg.latitude = cursor.getString(latitude);
		qyxMsg.longitude = cursor.getString(longitude);
		qyxMsg.is_sys = cursor.getInt(is_sys);
		qyxMsg.from_cust_name = cursor.getString(from_cust_name);
		qyxMsg.to_cust_name = cursor.getString(to_cust_name);
		qyxMsg.file_name = cursor.getString(file_name);
		qyxMsg.file_id = cursor.getString(file_id);
		qyxMsg.file_hash = cursor.getString(file_hash);
		qyxMsg.pic_width = cursor.getString(pic_width);
		qyxMsg.pic_height = cursor.getString(pic_height);
		qyxMsg.video_chat_result = cursor.getInt(video_chat_result);
		qyxMsg.business_crad_type = cursor.getInt(business_crad_type);
		qyxMsg.business_crad_id = cursor.getString(business_crad_id);
		qyxMsg.business_crad_name = cursor.getString(business_crad_name);
		qyxMsg.red_packet_id = cursor.getString(red_packet_id);
		qyxMsg.spare_field = cursor.getString(spare_field);
		qyxMsg.spare_field1 = cursor.getString(spare_field1);
		qyxMsg.spare_field2 = cursor.getString(spare_field2);
		qyxMsg.spare_field3 = cursor.getString(spare_field3);
		qyxMsg.spare_field4 = cursor.getString(spare_field4);
		qyxMsg.spare_field5 = cursor.getString(spare_field5);
		qyxMsg.spare_field6 = cursor.getString(spare_field6);
		qyxMsg.spare_field7 = cursor.getString(spare_field7);
		qyxMsg.spare_field8 = cursor.getString(spare_field8);
		qyxMsg.spare_field9 = cursor.getString(spare_field9);

		return qyxMsg;
	}
}
