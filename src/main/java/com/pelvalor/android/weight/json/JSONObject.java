package com.pelvalor.android.weight.json;

import org.json.JSONException;

/**
 * A JSON object parsed from text; all the work is org.json.JSONObject's.
 */
public class JSONObject extends org.json.JSONObject {

	public JSONObject(String json) throws JSONException {
		super(json);
	}
}
