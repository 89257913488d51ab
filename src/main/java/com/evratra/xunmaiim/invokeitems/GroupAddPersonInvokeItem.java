/*
 * Sends the chat id and member ids as request parameters to addChatCusts, with the customer id and
 * token in the query string. The reply yields only status and msg. The getter is spelled
 * getOutPut, so it does not override the inherited getOutput, which casts to HttpInvokeResult.
 */
package com.evratra.xunmaiim.invokeitems;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAddPersonInvokeItem extends BaseHttpInvokeItem {

	public GroupAddPersonInvokeItemResult getOutPut() {
		return (GroupAddPersonInvokeItemResult) GetResultObject();
	}

	public GroupAddPersonInvokeItem(String chat_id, String custids) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/addChatCusts?"
				+ APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chat_id);
		mRequestParams.put("custids", custids);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GroupAddPersonInvokeItemResult result = new GroupAddPersonInvokeItemResult();

		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");

		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}
		return result;
	}

	/**
	 * These fields hide HttpInvokeResult's status and msg. DeserializeResult fills only these, so
	 * reads through an HttpInvokeResult reference, such as the inherited getOutput, see the
	 * parent's unset fields.
	 */
	public class GroupAddPersonInvokeItemResult extends HttpInvokeResult {
		public int status;
		public String msg;
	}
}
