/*
 * Dissolves a group chat by id and reads the reply's status and msg. The constructor appends the
 * text from APIConfiguration.getCustIdAndToken() to the query string and puts the chat id in the
 * parameters. DeserializeResult fills the DeleteGroupResult that getOutput returns.
 */
package com.evratra.xunmaiim.invokeitems.talk;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解散群聊 (owner only).
 */
public class DeleteGroupInvokeItem extends BaseHttpInvokeItem {

	@Override
	public DeleteGroupResult getOutput() {
		return (DeleteGroupResult) GetResultObject();
	}

	public DeleteGroupInvokeItem(String chatId) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/deleteChat?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	public class DeleteGroupResult extends HttpInvokeResult {
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		DeleteGroupResult result = new DeleteGroupResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 marks a reply that is not JSON, so it cannot be mistaken for status 0.
			result.status = -1;
		}
		return result;
	}
}
