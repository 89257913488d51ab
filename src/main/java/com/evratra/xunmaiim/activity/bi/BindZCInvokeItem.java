/*
 * Request with no arguments: the URL carries only the customer credentials string.
 * DeserializeResult fills status, msg and data of a BindZCInvokeItemResult from the JSON reply,
 * which ZCHandler reads through getOutPut.
 */
package com.evratra.xunmaiim.activity.bi;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class BindZCInvokeItem extends HttpInvokeItem {

	public BindZCInvokeItemResult getOutPut() {
		return (BindZCInvokeItemResult) GetResultObject();
	}

	public BindZCInvokeItem() {
		String url = APIConfiguration.getBaseUrl() + "Xunmai/XM/zcLogin?" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		BindZCInvokeItemResult result = new BindZCInvokeItemResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			// Missing fields read as 0 or "". A parse error returns the result with status -1.
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
			// data stays a raw string, possibly empty, for the listener to interpret.
			result.data = jsonObject.optString("data");
		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}
		return result;
	}

	/**
	 * status, msg and data come from BindInvokeResult.
	 */
	public class BindZCInvokeItemResult extends BindInvokeResult {

	}
}
