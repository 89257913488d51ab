/*
 * Turns a JSON array of group chats into GroupTalkEntity objects in order. It marks a group as
 * administered when the group's custid matches the logged-in user's id.
 */
package com.evratra.xunmaiim.serializations;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.evratra.xunmaiim.QYXApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupListSerializer {

	public static GroupTalkEntity deserializeUser(JSONObject json) {
		GroupTalkEntity groups = new GroupTalkEntity();
		groups.has_count = json.optInt("custnum");
		groups.group_name = json.optString("chatname");
		groups.group_id = json.optLong("chatid");
		// "custid" is read as an int and turned into text before the comparison. For example, 1024
		// becomes "1024". A missing key becomes "0", so the group is then not treated as the
		// user's own.
		if(QYXApplication.getCustId().equals(json.optInt("custid")+"")){
			groups.is_admin = 1;
		}else{
			groups.is_admin = 0;
		}
		groups.max_count =json.optInt("maxcustnum");
		return groups;
	}

	public static ArrayList<GroupTalkEntity> deserializeGroups(JSONArray jsons) {
		ArrayList<GroupTalkEntity> arrayList = new ArrayList<GroupTalkEntity>();
		for (int i = 0; i < jsons.length(); i++) {
			arrayList.add(deserializeUser(jsons.optJSONObject(i)));
		}
		return arrayList;
	}
}
