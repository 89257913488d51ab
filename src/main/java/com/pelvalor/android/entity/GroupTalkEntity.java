package com.pelvalor.android.entity;

import java.io.Serializable;

/**
 * One group, a row of GROUP_TALK. group_type, is_admin and join_status are -1 until known, and
 * GroupTalkDbManager.insertFor leaves -1 values out of the row.
 */
public class GroupTalkEntity implements Serializable {
	public long group_id;
	public String group_name = "";
	public int group_type = -1;
	public String created_date = "";
	public String introduce = "";
	public String creator_cust_id = "";
	public String creator_cust_name = "";
	public String my_name_in_group = "";
	public int is_top;
	public int is_show_member_name;
	public int is_remind;
	public int is_save_to_book;
	public int is_admin = -1;
	public int max_count;
	public int has_count;
	public int org_type_id;
	public int org_id;
	public int is_sound;
	public int is_shock;
	public String group_info_json = "";
	public int join_status = -1;
	public int request_count;
	public String spare_field = "";
	public String spare_field1 = "";
	public String spare_field2 = "";
	public String spare_field3 = "";
	public String spare_field4 = "";
}
