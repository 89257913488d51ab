/*
 * Sends a request to join a group chat, named by its chat id, and reads the reply's status and
 * msg. The query string carries the text from APIConfiguration.getCustIdAndToken(), and the chat
 * id goes in the parameter map. DeserializeResult builds the result that getOutput casts back.
 */
package com.evratra.xunmaiim.invokeitems.talk;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请加入群聊; the owner gets a join request to accept.
 */
public class ApplyJoinGroupInvokeItem extends BaseHttpInvokeItem {

	@Override
	public ApplyJoinGroupInvokeItemResult getOutput() {
		return (ApplyJoinGroupInvokeItemResult) GetResultObject();
	}

	public ApplyJoinGroupInvokeItem(String chatId) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/applyJoinChat?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	public class ApplyJoinGroupInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		ApplyJoinGroupInvokeItemResult result = new ApplyJoinGroupInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			// A missing status reads as 0, the same as success, because optInt defaults to 0.
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that is not JSON gets -1, so callers checking for 0 treat it as a failure.
			result.status = -1;
		}
		return result;
	}
}
