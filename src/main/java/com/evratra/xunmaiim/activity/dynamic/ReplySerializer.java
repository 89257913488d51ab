/*
 * Builds Reply objects from JSON. deserializeUser reads custid, nickname, content, replyid,
 * pcustid and pnickname. deserializeUsers keeps, in order, only elements that are objects with a
 * non-empty custid and replyid.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplySerializer {
	public static Reply deserializeUser(JSONObject json) {
		Reply Reply = new Reply();
		Reply.custid = json.optString("custid");
		Reply.nickname = json.optString("nickname");
		Reply.content = json.optString("content");
		Reply.replyid = json.optString("replyid");
		Reply.pcustid = json.optInt("pcustid");
		Reply.pnickname = json.optString("pnickname");
		return Reply;
	}

	public static ArrayList<Reply> deserializeUsers(JSONArray json) {
		ArrayList<Reply> Replys = new ArrayList<Reply>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonObject = json.optJSONObject(i);
			// deserializeUser runs up to three times for each kept element, and each call builds a
			// fresh Reply. Only the third, built after both checks pass, is added.
			if (jsonObject != null && !TextUtils.isEmpty(deserializeUser(jsonObject).custid)
					&& !TextUtils.isEmpty(deserializeUser(jsonObject).replyid)) {
				Replys.add(deserializeUser(jsonObject));
			}
		}

		return Replys;
	}
}
