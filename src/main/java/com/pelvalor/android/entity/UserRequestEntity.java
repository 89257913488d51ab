package com.pelvalor.android.entity;

import java.io.Serializable;

/**
 * One friend request or notice, a row of FRIENDS_REQUEST. request_type is the message type as a
 * number in text (e.g. "8", "10", "28").
 */
public class UserRequestEntity implements Serializable {
	public int _id;
	public long notice_id;
	public String from_cust_name = "";
	public long from_cust_id;
	public String content = "";
	public String request_type = "";
	public String request_time = "";
	public String request_status = "";
}
