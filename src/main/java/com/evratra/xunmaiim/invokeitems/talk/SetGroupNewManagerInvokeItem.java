/*
 * Hands ownership of a group chat to another member and reads the reply's status and msg. The chat
 * id and the new owner's id go in the parameter map, and the text from
 * APIConfiguration.getCustIdAndToken() goes in the query string. DeserializeResult fills the
 * result that getOutput returns.
 */
package com.evratra.xunmaiim.invokeitems.talk;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转让群主: custId becomes the group's owner.
 */
public class SetGroupNewManagerInvokeItem extends BaseHttpInvokeItem {

	@Override
	public SetGroupNewManagerInvokeItemResult getOutput() {
		return (SetGroupNewManagerInvokeItemResult) GetResultObject();
	}

	public SetGroupNewManagerInvokeItem(String chatId, String custId) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/setChatAdmin?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		// This custid names the member who becomes owner; it is sent as a parameter, apart from
		// the query string.
		mRequestParams.put("custid", custId);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	public class SetGroupNewManagerInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		SetGroupNewManagerInvokeItemResult result = new SetGroupNewManagerInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 marks a reply that is not JSON, keeping it distinct from success 0.
			result.status = -1;
		}
		return result;
	}
}
