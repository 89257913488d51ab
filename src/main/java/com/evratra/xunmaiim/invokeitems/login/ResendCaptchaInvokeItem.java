/*
 * Asks the server to send an SMS verification code to a phone number, then reads back the status,
 * the message and the returned code. The constructor sets the URL and the single mobile parameter.
 * The HttpInvokeItem base runs the request and passes the body to DeserializeResult, and getOutput
 * returns what that method built.
 */
package com.evratra.xunmaiim.invokeitems.login;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送短信验证码（注册与找回密码共用）：GET Cust/Cust/sendCode?mobile= . Reply {status, msg,
 * data{vercode}}.
 */
public class ResendCaptchaInvokeItem extends HttpInvokeItem {

	public ResendCaptchaResult getOutput() {
		return (ResendCaptchaResult) GetResultObject();
	}

	public ResendCaptchaInvokeItem(String phone) {
		String url = APIConfiguration.getBaseUrl() + "Cust/Cust/sendCode?";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("mobile", phone);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		ResendCaptchaResult result = new ResendCaptchaResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			// optInt yields 0 when status is absent, so a reply without a status reads as success.
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				result.vercode = data.optString("vercode");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A body that is not JSON gets -1 so it cannot pass for status 0; vercode then stays
			// "".
			result.status = -1;
		}
		return result;
	}

	public class ResendCaptchaResult {
		public int status;
		public String msg;
		public String vercode = "";
	}
}
