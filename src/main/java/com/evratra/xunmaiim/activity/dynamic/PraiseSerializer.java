/*
 * Converts JSON into Praise objects. deserializeUser reads custid and nickname, turning absent
 * keys into empty strings. deserializeUsers applies it to each array element in order and skips
 * elements that are not JSON objects.
 */
package com.evratra.xunmaiim.activity.dynamic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PraiseSerializer {
	public static Praise deserializeUser(JSONObject json) {
		Praise Praise = new Praise();
		Praise.custid = json.optString("custid");
		Praise.nickname = json.optString("nickname");
		return Praise;
	}

	public static ArrayList<Praise> deserializeUsers(JSONArray json) {
		ArrayList<Praise> Praises = new ArrayList<Praise>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonObject = json.optJSONObject(i);
			if (jsonObject != null) {
				Praises.add(deserializeUser(jsonObject));
			}
		}

		return Praises;
	}
}
