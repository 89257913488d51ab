package com.pelvalor.android.entity;

import java.io.Serializable;

/**
 * One friend, a row of the FRIENDS table; cust_id is its key. is_remind 1 means the chat is muted.
 */
public class FriendEntity implements Serializable {
	public String cust_id = "";
	public String nick_name = "";
	public String remarks_name = "";
	public String real_name = "";
	public String pinyin_name = "";
	public String label = "";
	public String mobile = "";
	public String birthday = "";
	public String email = "";
	public String idenum = "";
	public int age;
	public int is_remind;
	public int is_top;
	public int sex;
	public String friend_json = "";
	public String spare_field = "";
	public String spare_field1 = "";
	public String spare_field2 = "";
	public String spare_field3 = "";
	public String spare_field4 = "";
}
