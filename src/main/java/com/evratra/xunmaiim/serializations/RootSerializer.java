/*
 * Reads four string fields ("oa", "ec", "bi", "root") from a JSON object into RootData, or from
 * each object in an array.
 */
package com.evratra.xunmaiim.serializations;

import com.evratra.xunmaiim.entities.RootData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RootSerializer {

	/**
	 * Any missing key becomes "" through optString, so no field is left null by this method.
	 */
	public static RootData deserializeUser(JSONObject json) {
		RootData user = new RootData();
		user.oa = json.optString("oa");
		user.ec = json.optString("ec");
		user.bi = json.optString("bi");
		user.root = json.optString("root");
		return user;
	}

	public static ArrayList<RootData> deserializeUsers(JSONArray json) {
		ArrayList<RootData> users = new ArrayList<RootData>();
		for (int i = 0; i < json.length(); i++) {
			users.add(deserializeUser(json.optJSONObject(i)));
		}
		return users;
	}
}
