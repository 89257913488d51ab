package com.evratra.xunmaiim.invokeitems.login;

import android.content.Context;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.serializations.QYXUserSerializer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：POST Cust/Cust/login with username, password and the account's AES key. The reply is
 * {status, msg, data}: data is the user (QYXUserSerializer fields) plus its token. Status 1102
 * means a wrong password.
 */
public class LoginInvokItem extends HttpInvokeItem {

	public LoginInvokItemResult getOutput() {
		return (LoginInvokItemResult) GetResultObject();
	}

	/**
	 * The context is the caller's screen; the login itself is kept app-wide (see
	 * DeserializeResult).
	 */
	public LoginInvokItem(Context context, String account, String pwd, String aeskey) {
		String url = APIConfiguration.getBaseUrl() + "Cust/Cust/login?";
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("username", account);
		mRequestParams.put("password", pwd);
		mRequestParams.put("aeskey", aeskey);
		SetRequestParams(mRequestParams);
		SetMethod("POST");
		SetUrl(url);
	}

	/**
	 * On status 0 the new cust id and token are stored (QYXApplication.setCustId/setAccessToken)
	 * before the user is parsed and before the caller's OnSuccess runs, so both already answer
	 * for the new account there.
	 */
	@Override
	protected Object DeserializeResult(String responseBody) {
		LoginInvokItemResult result = new LoginInvokItemResult();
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
				result.user = QYXUserSerializer.deserializeUser(data);
				result.user.token = data.optString("token");
			}
		} catch (JSONException e) {
			// No output: the handler then reports the failure itself.
			e.printStackTrace();
			return null;
		}
		return result;
	}

	public class LoginInvokItemResult {
		public int status;
		public String msg;
		/**
		 * null when the reply has no data.
		 */
		public QYXUserEntity user;
	}
}
