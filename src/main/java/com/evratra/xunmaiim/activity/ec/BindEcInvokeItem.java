/*
 * Describes the account bind request. The constructor builds the endpoint URL from the encoded
 * user name plus the session's customer id and token, and sends the password as a POST parameter.
 * DeserializeResult turns the response text into a result with status and msg. ECHandle queues
 * this item and reads the parsed result through getOutPut.
 */
package com.evratra.xunmaiim.activity.ec;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 绑定EC账号
 */

public class BindEcInvokeItem extends HttpInvokeItem{

	public BindEcInvokeItemResult getOutPut() {
		return (BindEcInvokeItemResult) GetResultObject();
	}

	public BindEcInvokeItem(String username, String password) {
		// Encoding the user name keeps characters such as & or = from breaking the query string;
		// the id-and-token part after & is appended exactly as APIConfiguration returns it.
		String url = new StringBuilder().append(APIConfiguration.getBaseUrl()).append("Xunmai/XMBind/ecBind?username=").append(encode(username))
				.append("&").append(APIConfiguration.getCustIdAndToken()).toString();
		// The password goes in the POST body, kept out of the URL that servers and proxies log.
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("password", password);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(url);
	}

	// URL-encodes a query parameter value; null is passed through unchanged
	private static String encode(String value) {
		if (value == null) {
			return value;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		BindEcInvokeItemResult result = new BindEcInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// A body that is not valid JSON still yields a result object, with status -1 marking
			// the failure.
			result.status = -1;
		}

		return result;
	}

	public class BindEcInvokeItemResult extends HttpInvokeResult {

	}
}
