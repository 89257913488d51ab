/*
 * Sends mobile, SMS code and new password as POST parameters and parses the reply into
 * ForgetPwdInvokeItemResult. A body that is not JSON gives status -1 instead of a null result.
 */
package com.evratra.xunmaiim.invokeitems.login;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：POST Cust/Cust/forgetPwd with mobile, code (the SMS code) and password (the new
 * one). Reply {status, msg}.
 */
public class ForgetPwdInvokeItem extends HttpInvokeItem {

	public ForgetPwdInvokeItemResult getOutput() {
		return (ForgetPwdInvokeItemResult) GetResultObject();
	}

	public ForgetPwdInvokeItem(String mobile, String code, String new_password) {
		String url = APIConfiguration.getBaseUrl() + "Cust/Cust/forgetPwd?";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("mobile", mobile);
		mRequestParams.put("code", code);
		mRequestParams.put("password", new_password);
		SetRequestParams(mRequestParams);
		// POST is set explicitly here, while CheckMobileInvokeItem leaves the method unset.
		SetMethod("POST");
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		ForgetPwdInvokeItemResult result = new ForgetPwdInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// Status -1 stands for a body that could not be parsed, so callers see a non-zero
			// status either way.
			result.status = -1;
		}
		return result;
	}

	public class ForgetPwdInvokeItemResult {
		public int status;
		public String msg;
	}
}
