/*
 * Builds the create-group request: the group name and member ids go as request parameters to
 * createChat, and the customer id and token go in the query string. The reply is parsed into a
 * CreateGroupResult holding the new chat's id, name and member counts, and getOutput casts
 * GetResultObject to that type.
 */
package com.evratra.xunmaiim.invokeitems;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGroupInvokeItem extends BaseHttpInvokeItem {

	@Override
	public CreateGroupResult getOutput() {
		return (CreateGroupResult) GetResultObject();
	}

	public CreateGroupInvokeItem(String chatname, String ids) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/createChat?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatname", chatname);
		mRequestParams.put("custids", ids);

		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	/**
	 * Its status and msg hide HttpInvokeResult's fields of the same name, so code reading through
	 * an HttpInvokeResult reference sees the parent's fields, not these.
	 */
	public class CreateGroupResult extends HttpInvokeResult
	{
		public int status;
		public String msg;
		public String chatId;
		public String name;
		public int cust_max_count = 100;
		public int cust_count = 0;
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		CreateGroupResult result = new CreateGroupResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike the base class, a body that is not JSON gives a null result.
		if(json == null)
		{
			result = null;
		}else
		{
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			// Group details are read only when status is 0. On any other status, chatId and name
			// stay null and the counts keep their defaults of 0 and 100.
			if (result.status == 0)
			{
				JSONObject jo = json.optJSONObject("data");
				if (jo != null)
				{
					result.chatId = jo.optString("chatid");
					result.cust_count = jo.optInt("custnum");
					// If maxcustnum is absent, optInt returns 0 and replaces the default of 100.
					result.cust_max_count = jo.optInt("maxcustnum");
					result.name = jo.optString("chatname");
				}
			}
		}
		return result;
	}

}
