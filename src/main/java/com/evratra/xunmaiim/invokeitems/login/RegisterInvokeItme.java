package com.evratra.xunmaiim.invokeitems.login;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.serializations.QYXUserSerializer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：POST Cust/Cust/register with mobile, password, code (the SMS code) and the AES key. A
 * registered account is logged in at once: the reply is {status, msg, data} with data the new
 * user and its token, as for LoginInvokItem.
 */
public class RegisterInvokeItme extends HttpInvokeItem {

	public RegisterInvokeItmeResult getOutput() {
		return (RegisterInvokeItmeResult) GetResultObject();
	}

	public RegisterInvokeItme(String mobile, String pwd, String code, String aeskey) {
		String url = APIConfiguration.getBaseUrl() + "Cust/Cust/register?";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("mobile", mobile);
		mRequestParams.put("password", pwd);
		mRequestParams.put("code", code);
		mRequestParams.put("aeskey", aeskey);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(url);
	}

	/**
	 * On status 0 the new cust id and token are stored before the caller's OnSuccess runs.
	 */
	@Override
	protected Object DeserializeResult(String responseBody) {
		RegisterInvokeItmeResult result = new RegisterInvokeItmeResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				if (result.status == 0) {
					QYXApplication.setCustId(data.optString("custid"));
					QYXApplication.setAccessToken(data.optString("token"));
				}
				result.mQYXUserEntity = QYXUserSerializer.deserializeUser(data);
				result.mQYXUserEntity.token = data.optString("token");
			}
		} catch (JSONException e) {
			// No output: the handler then reports the failure itself.
			e.printStackTrace();
			return null;
		}
		return result;
	}

	public class RegisterInvokeItmeResult {
		public int status;
		public String msg;
		/**
		 * null when the reply has no data.
		 */
		public QYXUserEntity mQYXUserEntity;
	}
}
