/*
 * Removes one or more members from a group chat and reads back status and msg. The constructor
 * sends the chat id and the id list as parameters, with the text from
 * APIConfiguration.getCustIdAndToken() in the query string. DeserializeResult builds the result
 * that getOutput casts back.
 */
package com.evratra.xunmaiim.invokeitems.talk;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移除群成员: custIds is a comma-separated id list, as addChatCusts takes.
 */
public class RemoveGroupMemberInvokeItem extends BaseHttpInvokeItem {

	@Override
	public RemoveGroupMemberInvokeItemResult getOutput() {
		return (RemoveGroupMemberInvokeItemResult) GetResultObject();
	}

	public RemoveGroupMemberInvokeItem(String chatId, String custIds) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/delChatCusts?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		// The list is passed through exactly as given, so "12,34" names two members; nothing here
		// splits or checks it.
		mRequestParams.put("custids", custIds);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	public class RemoveGroupMemberInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		RemoveGroupMemberInvokeItemResult result = new RemoveGroupMemberInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 prevents a reply that is not JSON from reading as success.
			result.status = -1;
		}
		return result;
	}
}
