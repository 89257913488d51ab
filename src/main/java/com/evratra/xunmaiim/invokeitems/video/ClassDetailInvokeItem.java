/*
 * Fetches one class's detail for a class id and video number and keeps the data object unparsed,
 * for callers to read through getOutput.
 */
package com.evratra.xunmaiim.invokeitems.video;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassDetailInvokeItem extends HttpInvokeItem {

	public ClassDetailInvokeItemResult getOutput() {

		return (ClassDetailInvokeItemResult) GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {

		ClassDetailInvokeItemResult result = new ClassDetailInvokeItemResult();
		try {

			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");

			// If data is missing or not an object, the JSONException is only printed and
			// jsonObject stays the empty object from its initializer, never null.
			result.jsonObject = json.getJSONObject("data");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public class ClassDetailInvokeItemResult {

		public int status;

		public String msg;

		public JSONObject jsonObject = new JSONObject();

	}
	
	/**
	 * Both ids go in the query string ahead of the credential string.
	 */
	public ClassDetailInvokeItem(int classid, int videono){
		StringBuilder url = new StringBuilder();
		url.append(APIConfiguration.getBaseUrl())
				.append("Dynamic/Class/getClassDetail?classid=").append(classid)
				.append("&videono=").append(videono).append("&")
				.append(APIConfiguration.getCustIdAndToken());

		SetUrl(url.toString());
	}
}
