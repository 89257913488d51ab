/*
 * Asks the server whether OA and EC accounts are bound, sending only the session credentials, and
 * flattens the nested JSON reply into one result of status, message, and a bind flag and entid for
 * each account type.
 */
package com.evratra.xunmaiim.activity.account;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BindStatusInvokeItem extends HttpInvokeItem {
	public BindStatusInvokeItemResult getOutPut() {
		return (BindStatusInvokeItemResult) this.GetResultObject();
	}

	public BindStatusInvokeItem() {
		StringBuilder url = new StringBuilder();
		url.append(APIConfiguration.getBaseUrl());
		url.append("Xunmai/XMBind/getBindStatus");
		url.append("?");
		url.append(APIConfiguration.getCustIdAndToken());
		this.SetUrl(url.toString());
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		BindStatusInvokeItemResult result = new BindStatusInvokeItemResult();
		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");

			// Example: {"status":0,"data":{"oa":{"_isbind":1,"entid":7}}} gives _isbindOA 1 and
			// entidOA 7, while both EC fields keep the int default of 0, which reads as unbound.
			JSONObject jsonData = json.optJSONObject("data");
			if (jsonData != null && jsonData.has("oa")) {
				JSONObject oaJson = jsonData.optJSONObject("oa");
				result._isbindOA = oaJson.optInt("_isbind");
				result.entidOA = oaJson.optInt("entid");
			}
			if (jsonData != null && jsonData.has("ec")) {
				JSONObject ecJson = jsonData.optJSONObject("ec");
				result._isbindEC = ecJson.optInt("_isbind");

				// entidEC is written only when the key exists; otherwise it stays 0.
				if (ecJson.has("entid")) {
					result.entidEC = ecJson.optInt("entid");
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Fields parsed before the error keep their values, but status -1 marks the whole
			// result as failed.
			result.status = -1;
		}

		return result;
	}

	public class BindStatusInvokeItemResult extends HttpInvokeResult {
		public int _isbindOA;
		public int entidOA;
		public int _isbindEC;
		public int entidEC;
	}
}
