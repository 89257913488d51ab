/*
 * Requests the class index with only the credential string as its query and keeps the data object
 * as raw JSON in videoEntity.
 */
package com.evratra.xunmaiim.invokeitems.video;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class TopTypeInvokeItem extends HttpInvokeItem {

	public VideoTopTypeInvokeItemResult getOutput() {
		return (VideoTopTypeInvokeItemResult) GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		VideoTopTypeInvokeItemResult result = new VideoTopTypeInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");

			// getJSONObject throws rather than returning null when data is missing or not an
			// object; the catch prints it and videoEntity keeps its empty default.
			JSONObject jsondata = json.getJSONObject("data");

			if (jsondata != null) {

				result.videoEntity = jsondata;

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public class VideoTopTypeInvokeItemResult {

		public int status;

		public String msg;

		public JSONObject videoEntity = new JSONObject();

	}

	public TopTypeInvokeItem() {

		StringBuilder url = new StringBuilder();
		url.append(APIConfiguration.getBaseUrl()).append(
				"Dynamic/Class/classIndex?").append(
				APIConfiguration.getCustIdAndToken());

		SetUrl(url.toString());
	}
}
