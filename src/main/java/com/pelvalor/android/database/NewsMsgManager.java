/*
 * Reads and writes the NEWS table through the application-wide MyDbHelper, turning each row into a
 * NewsMessageEntity with serNewsMessageEntity. insertNews first asks queryExists whether the
 * msg_no is already stored and skips the row if so. queryNews loads one page of a single msg_type,
 * newest ids first from the database, then turns the page into oldest-first order. The delete
 * methods remove rows by sender id or by row id.
 */
package com.pelvalor.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.entity.NewsMessageEntity;

import java.util.ArrayList;

public class NewsMsgManager {
	private final String tableName = "NEWS";
	
	public NewsMsgManager(){};

	public ArrayList<NewsMessageEntity> queryAll() {
		ArrayList<NewsMessageEntity> newsItems = new ArrayList<NewsMessageEntity>();
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().select(tableName);
		if (cursor != null) {
			// On an empty cursor moveToFirst leaves isAfterLast true, so nothing is added.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NewsMessageEntity news = serNewsMessageEntity(cursor);
				newsItems.add(news);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return newsItems;

	}
	
	/*
	 * 根据消息的类型和数目分页加载
	 */
	public ArrayList<NewsMessageEntity> queryNews(String msg_type,int page,int offset){
		// sqlEscapeString quotes the value for the SQL text; a null type becomes "msg_type =
		// null", which matches no row, so the list comes back empty.
		String str =" msg_type = " + (msg_type == null ? "null" : DatabaseUtils.sqlEscapeString(msg_type));
		// page is the number of rows and offset the row offset, sorted by _id descending.
		Cursor cursor = QuaviViaApplication.getInstance().getDbHelper().queryLimit(page, offset, tableName, "_id", str);
		ArrayList<NewsMessageEntity> newsItems = new ArrayList<NewsMessageEntity>();
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NewsMessageEntity news = serNewsMessageEntity(cursor);
				// Adding at index 0 reverses the descending cursor order: ids read as 10, 9, 8 end
				// up as [8, 9, 10].
				newsItems.add(0,news);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return newsItems;
	}
	
	/**
	 * 插入一条消息
	 * @param news
	 */
	public boolean insertNews(NewsMessageEntity news){
		boolean isOk = false;
		// When msg_no already exists nothing is written and false is returned.
		if(queryExists(news.msg_no)){
		}else{
			ContentValues cv = new ContentValues();
			cv.put("from_cust_id", news.from_cust_id);
			cv.put("from_cust_name", news.from_cust_name);
			cv.put("time", news.time);
			cv.put("news_json", news.newsJson);
			cv.put("msg_type", news.msg_type);
			cv.put("msg_no", news.msg_no);
			// isOk is set to true whatever value insert returns.
			QuaviViaApplication.getInstance().getDbHelper().insert(tableName, cv);
			isOk = true;
		}
		return isOk;
	}
	
	/**
	 * 根据msg_no判断是否已存在某一条数据
	 * @param msg_no
	 * @return
	 */
	public boolean queryExists(String msg_no) {
		boolean exists = false;
		String selection = "msg_no = ?";
		String[] selectionArgs = { msg_no };
		Cursor cursor = QuaviViaApplication
				.getInstance()
				.getDbHelper()
				.select(tableName, null, selection, selectionArgs, null, null,
						null);
		if (cursor != null) {
			// select returns null on error, which is reported here as not existing.
			if (cursor.getCount() > 0) {
				exists = true;
			}
			cursor.close();
		}
		return exists;
	}
	
	//根据发送者id删除全部消息
	public void deleteAllByCustId(long from_cust_id){
		String where = "from_cust_id=?";
		String[] whereValue = {String.valueOf(from_cust_id)};
		QuaviViaApplication.getInstance().getDbHelper().delete(tableName, where, whereValue);
	}
	
	public void deleteNewsById(int _id){
		String where = "_id=?";
		String[] whereValue = { String.valueOf(_id) };
		QuaviViaApplication.getInstance().getDbHelper().delete(tableName,
				where, whereValue);
	}
	
	/**
	 * Looks up each column by name, so the cursor must contain all of these columns, as select *
	 * does; msg_type is read as an int.
	 */
	private NewsMessageEntity serNewsMessageEntity(Cursor cursor){
		NewsMessageEntity newsItem = new NewsMessageEntity();
		newsItem.from_cust_id = cursor.getLong(cursor
				.getColumnIndex("from_cust_id"));
		newsItem.id = cursor.getInt(cursor
				.getColumnIndex("_id"));
		newsItem.from_cust_name = cursor.getString(cursor
				.getColumnIndex("from_cust_name"));
		newsItem.newsJson = cursor.getString(cursor
				.getColumnIndex("news_json"));
		newsItem.time = cursor.getString(cursor
				.getColumnIndex("time"));
		newsItem.msg_type = cursor.getInt(cursor
				.getColumnIndex("msg_type"));
		newsItem.msg_no = cursor
				.getString(cursor.getColumnIndex("msg_no"));
		return newsItem;
	}
}
