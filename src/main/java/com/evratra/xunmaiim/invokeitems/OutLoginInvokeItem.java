/*
 * Tells the server the user is going offline by POSTing logintype and version, both "1", to the
 * offline endpoint, with the customer id and token in the query string. The reply is parsed into
 * an OutLoginInvokeItemResult, which getOutput casts back from GetResultObject.
 */
package com.evratra.xunmaiim.invokeitems;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OutLoginInvokeItem extends HttpInvokeItem {
	public OutLoginInvokeItemResult getOutput() {
		return (OutLoginInvokeItemResult) GetResultObject();
	}

	public OutLoginInvokeItem() {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/offline?"
				+ APIConfiguration.getCustIdAndToken();
			HashMap<String, String> mRequestParams = new HashMap<String, String>();
	        mRequestParams.put("logintype", "1");
	        mRequestParams.put("version", "1");
	        SetRequestParams(mRequestParams);
	     SetMethod("POST");
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		// The result is never null. If parsing fails, status is -1 and msg stays null.
		OutLoginInvokeItemResult result = new OutLoginInvokeItemResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			// optString returns an empty string, not null, when msg is missing, so a null msg
			// means only that the body failed to parse.
			result.msg = json.optString("msg");

		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;

		}
		return result;
	}

	public class OutLoginInvokeItemResult {
		public int status;
		public String msg;
	}

}
