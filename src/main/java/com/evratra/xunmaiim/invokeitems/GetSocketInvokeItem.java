/*
 * Calls the init endpoint and copies the chat socket host and port from data.chat into a
 * GetSocketResult, which getOutput casts back from GetResultObject. A body that is not JSON gives
 * status -1.
 */
package com.evratra.xunmaiim.invokeitems;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSocketInvokeItem extends HttpInvokeItem {
	public GetSocketResult getOutput() {
		return (GetSocketResult) GetResultObject();
	}

	public GetSocketInvokeItem() {
		String url = APIConfiguration.getBaseUrl() + "Cust/Init/init?version=prp";
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {

		GetSocketResult result = new GetSocketResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			JSONObject jo = json.optJSONObject("data");
			if (jo != null)
			{
				JSONObject socketJson = jo.optJSONObject("chat");
				// Without data.chat, ip stays null and port stays 0. msg is never set by this
				// parser.
				if (socketJson != null)
				{
					result.ip = socketJson.optString("host");
					result.port = socketJson.optInt("port");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}

		return result;
	}

	
	public class GetSocketResult {
		public String msg;
		public int status;
		public String ip;
		public int port;
	}
}
