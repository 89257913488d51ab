package com.evratra.xunmaiim.invokeitems.talk;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 撤回消息. A single chat gives the peer's id as cust_id and an empty chat_id; a group chat gives
 * chat_id and an empty cust_id. msg_no names the message. The server refuses (non-zero status
 * and a msg) once the message is older than 2 minutes.
 */
public class RevokeMsgInvokeItem extends BaseHttpInvokeItem {

	public RevokeMsgInvokeItemResult getOutPut() {
		return (RevokeMsgInvokeItemResult) GetResultObject();
	}

	public RevokeMsgInvokeItem(String chat_id, String cust_id, String msg_no) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/withdrawMsg?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chat_id);
		mRequestParams.put("custid", cust_id);
		mRequestParams.put("msgno", msg_no);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	public class RevokeMsgInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		RevokeMsgInvokeItemResult result = new RevokeMsgInvokeItemResult();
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
}
