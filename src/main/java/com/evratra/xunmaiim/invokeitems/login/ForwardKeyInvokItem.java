/*
 * Posts the new and old key to the server under the account's cust id and token, and reads back
 * only the status. A body that is not JSON gives status -1 rather than a null result.
 */
package com.evratra.xunmaiim.invokeitems.login;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更换 AES 密钥：POST Cust/Cust/forwardKey?_token=&_custid= with newkey and oldkey (empty when
 * there was none). Reply {status, msg}; from then on the server encrypts with newkey.
 */
public class ForwardKeyInvokItem extends HttpInvokeItem {

	public ForwardKeyItemResult getOutput() {
		return (ForwardKeyItemResult) GetResultObject();
	}

	public ForwardKeyInvokItem(String newkey, String oldkey) {
		String url = APIConfiguration.getBaseUrl() + "Cust/Cust/forwardKey?"
				+ APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("newkey", newkey);
		mRequestParams.put("oldkey", oldkey);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		ForwardKeyItemResult result = new ForwardKeyItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			// Only status is read. Any msg in the reply is dropped, so callers have no server text
			// to show.
			result.status = json.optInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
			// Status -1 marks a body that could not be parsed, which is distinct from the success
			// value 0.
			result.status = -1;
		}
		return result;
	}

	public class ForwardKeyItemResult {
		public int status;
	}
}
