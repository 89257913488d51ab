/*
 * Sends one mobile number as a request parameter and parses the reply into
 * CheckMobileInvokeItemResult. Parsing always returns a result object: when the body is not JSON,
 * status is set to -1.
 */
package com.evratra.xunmaiim.invokeitems.login;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测手机号是否可注册：GET Cust/Cust/checkMobile?mobile= . Reply {status, msg}: 0 when the number
 * is free, otherwise msg says why (e.g. already registered).
 */
public class CheckMobileInvokeItem extends HttpInvokeItem {

	public CheckMobileInvokeItemResult getOutput() {
		return (CheckMobileInvokeItemResult) GetResultObject();
	}

	public CheckMobileInvokeItem(String mobile) {
		String url = APIConfiguration.getBaseUrl() + "Cust/Cust/checkMobile?";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// The number goes into the parameter map, not into the URL string. The base class gets the
		// map through SetRequestParams.
		mRequestParams.put("mobile", mobile);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		CheckMobileInvokeItemResult result = new CheckMobileInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// Status -1 marks a body that could not be parsed, so it never reads as 0.
			result.status = -1;
		}
		return result;
	}

	public class CheckMobileInvokeItemResult {
		public int status;
		public String msg;
	}
}
