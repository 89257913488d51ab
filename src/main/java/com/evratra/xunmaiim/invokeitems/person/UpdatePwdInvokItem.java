/*
 * Requests a password change. The constructor POSTs the old, new and confirmation passwords as
 * parameters to updatePwd, with the cust id and token string in the URL, and DeserializeResult
 * reads status and msg from the reply.
 */
package com.evratra.xunmaiim.invokeitems.person;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdatePwdInvokItem extends HttpInvokeItem
{

	
	public UpdatePwdInvokItem(String old_password, String new_password, String confirm_password)
	{
		String url = APIConfiguration.getBaseUrl() + "Cust/Cust/updatePwd?" + APIConfiguration.getCustIdAndToken();

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("oldpassword", old_password);
		mRequestParams.put("newpassword", new_password);
		mRequestParams.put("passwordconfirm", confirm_password);
		this.SetRequestParams(mRequestParams);
		this.SetMethod("POST");
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception
	{
		UpdatePwdInvokItemResult result = new UpdatePwdInvokItemResult();
		// There is no try block, so a body that is not JSON makes the JSONObject constructor throw
		// out of DeserializeResult instead of yielding a default result.
		JSONObject json = new JSONObject(responseBody);
		result.status = json.optInt("status");
		result.msg = json.optString("msg");
		return result;
	}

	public UpdatePwdInvokItemResult getOutput() {
		return (UpdatePwdInvokItemResult) GetResultObject();
	}
	
	public class UpdatePwdInvokItemResult{
		public int status;
		public long timeStamp;
		public String msg;
	}
}
