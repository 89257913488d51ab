package com.pelvalor.android.entity;

import java.io.Serializable;

/**
 * One member of a group, a row of GROUP_TALK_CUST. GroupMemberManager stores it by reflection
 * (ObjSqlReserver), so every public field must be a column of that table.
 */
public class GroupMemberEntity implements Serializable {
	public long group_id;
	public String nick_name = "";
	public String role = "";
	public long cust_id;
	public String rank_name = "";
	public String group_member_json = "";
	public int cust_class;
}
