/*
 * Asks whether the current user already belongs to a group chat; the answer comes as the reply's
 * status code rather than as a data field. The constructor fills in the URL and the chat id, and
 * DeserializeResult reads status and msg into the result that getOutput returns.
 */
package com.evratra.xunmaiim.invokeitems.talk;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否已在群中: status 0 not a member, 1412 already a member.
 */
public class CheckExitInGroupInvokeItem extends BaseHttpInvokeItem {

	@Override
	public CheckExitInGroupInvokeItemResult getOutput() {
		return (CheckExitInGroupInvokeItemResult) GetResultObject();
	}

	public CheckExitInGroupInvokeItem(String chatId) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/checkInChat?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	public class CheckExitInGroupInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		CheckExitInGroupInvokeItemResult result = new CheckExitInGroupInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			// A reply without a status becomes 0, which callers would read as "not a member".
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 differs from both 0 and 1412, so a broken reply matches neither answer.
			result.status = -1;
		}
		return result;
	}
}
