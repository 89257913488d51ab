/*
 * Changes one property of a group chat, chosen by a type code, and reads the reply's status and
 * msg. The constructor maps the type to the parameter name the server expects and sends only that
 * field along with the chat id. DeserializeResult fills the result that getOutput returns.
 */
package com.evratra.xunmaiim.invokeitems.talk;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改群信息. type 1 sets the group name (chatname), 2 my name in the group (nickname), 3 the
 * introduction (introduce); only that one field is sent.
 */
public class UpdateGroupInfoInvokeItem extends BaseHttpInvokeItem {

	@Override
	public UpdateGroupInfoInvokeItemResult getOutput() {
		return (UpdateGroupInfoInvokeItemResult) GetResultObject();
	}

	public UpdateGroupInfoInvokeItem(String chatId, String value, int type) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/updateChat?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		// Any other type, such as 0 or 4, sends only chatid, so the server gets no field to
		// change.
		if (type == 1) {
			mRequestParams.put("chatname", value);
		} else if (type == 2) {
			mRequestParams.put("nickname", value);
		} else if (type == 3) {
			mRequestParams.put("introduce", value);
		}
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	public class UpdateGroupInfoInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		UpdateGroupInfoInvokeItemResult result = new UpdateGroupInfoInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 prevents an unreadable reply from passing as success 0.
			result.status = -1;
		}
		return result;
	}
}
