/*
 * Parses group members from JSON objects into nickname and numeric id. It also parses a plain
 * array of numeric customer ids that have been removed.
 */
package com.evratra.xunmaiim.serializations;

import com.pelvalor.android.entity.GroupMemberEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberSerializer {
	
	public static GroupMemberEntity deserializeUser(JSONObject json) {
		GroupMemberEntity mGroupMemberEntity = new GroupMemberEntity();
		mGroupMemberEntity.nick_name = json.optString("nickname");
		// custid is read as text and then parsed. A missing key gives "", and a non-numeric value
		// makes Long.valueOf throw NumberFormatException, which stops the whole deserializeUsers
		// call.
		mGroupMemberEntity.cust_id = Long.valueOf(json.optString("custid"));
		return mGroupMemberEntity;
	}

	public static ArrayList<GroupMemberEntity> deserializeUsers(JSONArray json) {
		ArrayList<GroupMemberEntity> mArrayList = new ArrayList<GroupMemberEntity>();
		for (int i = 0; i < json.length(); i++) {
			mArrayList.add(deserializeUser(json.optJSONObject(i)));
		}
		return mArrayList;
	}
	/**
	 * 解析被删除的用户ID列表
	 * json格式: [123456,654321,101010]
	 */
	public static ArrayList<Long> deserializeAllChatCustDelete(JSONArray jsons) {
		ArrayList<Long> delete_cust_id = new ArrayList<Long>();
		for (int i = 0; i < jsons.length(); i++) {
			try {
				// getLong throws JSONException for an entry that cannot be read as a long. That
				// entry is logged and skipped, so the result can be shorter than the input.
				delete_cust_id.add(jsons.getLong(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return delete_cust_id;
	}
}
