package com.evratra.xunmaiim.activity.bi;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定众筹账号：POST Xunmai/XMBind/zcBind?_token=&_custid= with username and password. Reply
 * {status, msg, data}; data is kept as text, and its own "status" tells the outcome (0 wrong
 * account or password, 1 bound).
 */
public class BindZCLoginInvokeItem extends HttpInvokeItem {

	public BindZCLoginInvokeItemResult getOutPut() {
		return (BindZCLoginInvokeItemResult) GetResultObject();
	}

	public BindZCLoginInvokeItem(String username, String password) {
		String url = APIConfiguration.getBaseUrl() + "Xunmai/XMBind/zcBind?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("username", username);
		mRequestParams.put("password", password);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		BindZCLoginInvokeItemResult result = new BindZCLoginInvokeItemResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
			result.data = jsonObject.optString("data");
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
		return result;
	}

	/**
	 * status, msg and data come from BindInvokeResult.
	 */
	public class BindZCLoginInvokeItemResult extends BindInvokeResult {

	}
}
