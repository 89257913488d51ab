/*
 * Registers the device number for push by POSTing it with version "1" to regDeviceNo, with the
 * customer id and token in the query string. It then reads status and msg from the reply.
 */
package com.evratra.xunmaiim.invokeitems;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPushInvokeItem extends HttpInvokeItem {
	public StartPushInvokeItemResult getOutput() {
		return (StartPushInvokeItemResult) GetResultObject();
	}

	/**
	 * Field initializers run before the constructor body, so the customer id and token are read
	 * once, when the item is created. A later change to them does not update this URL.
	 */
	private String url = APIConfiguration.getBaseUrl() + "Chat/Chat/regDeviceNo?" + APIConfiguration.getCustIdAndToken();

	public StartPushInvokeItem(boolean is_start, String content)
	{
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("deviceno", content);
		mRequestParams.put("version", "1");
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		// The result is never null. If parsing fails, status is -1 and msg stays null.
		StartPushInvokeItemResult result = new StartPushInvokeItemResult();

		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");

		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;

		}

		return result;
	}


	public class StartPushInvokeItemResult {

		public int status;
		public String msg;
	}
}
