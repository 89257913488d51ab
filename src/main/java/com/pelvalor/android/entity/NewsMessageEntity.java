package com.pelvalor.android.entity;

/**
 * One news message, a row of the NEWS table; id is its _id and newsJson the news_json column.
 */
public class NewsMessageEntity {
	public int id;
	public String from_cust_name = "";
	public String msg_no = "";
	public long from_cust_id;
	public int msg_type;
	public String time = "";
	public String newsJson = "";
}
