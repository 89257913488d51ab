/*
 * Maps JSON objects to FriendEntity, copying only custid and nickname (a missing key becomes "").
 * DeserializeFriends converts each array element in order.
 */
package com.evratra.xunmaiim.activity.dynamic;

import com.pelvalor.android.entity.FriendEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSerializer {


	public static FriendEntity DeserializeFriend(JSONObject json) {
		FriendEntity friend = new FriendEntity();
		friend.cust_id = json.optString("custid");
		friend.nick_name = json.optString("nickname");
		return friend;
	}

	public static ArrayList<FriendEntity> DeserializeFriends(JSONArray json) {
		ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();
		for (int i = 0; i < json.length(); i++) {
			// Each array element must be a JSON object, since DeserializeFriend reads from it
			// directly.
			friends.add(DeserializeFriend(json.optJSONObject(i)));
		}
		return friends;
	}

}
