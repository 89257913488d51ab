/*
 * Builds tag objects, each holding a code, a display name and a selection flag, from JSON.
 */
package com.evratra.xunmaiim.entities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalTag implements Serializable{
	private static final long serialVersionUID = 1L;

	public String code;
	public String tagName;
	/**
	 * Not read from JSON, so every parsed tag starts unselected.
	 */
	public boolean is_selected = false;
	
	public static ArrayList<PersonalTag> deserializePersonTags(JSONArray json) {
		ArrayList<PersonalTag> personalTags = new ArrayList<PersonalTag>();
		for(int i = 0 ; i < json.length() ; i++) {
			JSONObject jsonObject = json.optJSONObject(i);
			// Elements that are not JSON objects, such as strings or numbers, are skipped. The
			// result can therefore be shorter than the input array.
			if (jsonObject != null) {
				personalTags.add(deserializePersonTag(jsonObject));
			}
		}
		return personalTags;
	}
	
	public static PersonalTag deserializePersonTag(JSONObject json) {
		PersonalTag personalTag = new PersonalTag();
		// optString returns "" for a missing key, so code and tagName are never null after
		// parsing.
		personalTag.code = json.optString("code");
		personalTag.tagName = json.optString("tagName");
		return personalTag;
	}
}
