package com.evratra.xunmaiim.utils;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JsonRequest built like Volley's toolbox JsonObjectRequest: the answer is parsed as a
 * JSONObject. The fields of jsonRequest (may be null) are sent as form parameters.
 */
public class JsonObjectRequest extends JsonRequest {

	public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, toParams(jsonRequest), listener, errorListener);
	}

	private static Map<String, String> toParams(JSONObject jsonRequest) {
		if (jsonRequest == null) {
			return null;
		}
		Map<String, String> params = new HashMap<String, String>();
		Iterator<String> keys = jsonRequest.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			params.put(key, jsonRequest.optString(key));
		}
		return params;
	}
}
