/*
 * Joins a group chat directly by chat id and reads the reply's status and msg. The text from
 * APIConfiguration.getCustIdAndToken() rides in the query string and the chat id in the parameter
 * map. DeserializeResult builds the AutoJoinGroupInvokeItemResult that getOutput hands back.
 */
package com.evratra.xunmaiim.invokeitems.talk;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加入群聊 from the group's QR code, without the owner's approval.
 */
public class AutoJoinGroupInvokeItem extends BaseHttpInvokeItem {

	@Override
	public AutoJoinGroupInvokeItemResult getOutput() {
		return (AutoJoinGroupInvokeItemResult) GetResultObject();
	}

	public AutoJoinGroupInvokeItem(String chatId) {
		// Only the autoJoinChat path sets this call apart from ApplyJoinGroupInvokeItem; the
		// parameters are the same.
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/autoJoinChat?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	public class AutoJoinGroupInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		AutoJoinGroupInvokeItemResult result = new AutoJoinGroupInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 ensures a reply that is not JSON is never read as status 0.
			result.status = -1;
		}
		return result;
	}
}
