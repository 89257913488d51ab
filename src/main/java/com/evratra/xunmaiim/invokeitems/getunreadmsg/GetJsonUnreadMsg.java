package com.evratra.xunmaiim.invokeitems.getunreadmsg;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.pelvalor.android.message.PushServiceShareData;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages kept for this account while it was offline: GET
 * Chat/Chat/getUnreadMsgList?_custid=&_token= . Reply {status, msg, data:[message]}, each message
 * as JsonToQyxMsg.serializeOffLineMsg reads it (msg_type, chat_type, chat_id, from_cust_id,
 * to_cust_id, msg_time, msg_id, msg_no, content encrypted with the account's AES key,
 * at_cust_id). They stay on the server until acknowledged through OfflineMsgInvokeItem. Cust id
 * and token come from PushServiceShareData, as for that ack.
 */
public class GetJsonUnreadMsg extends HttpInvokeItem {

	public GetUnReadMsgResult getOutput() {
		return (GetUnReadMsgResult) GetResultObject();
	}

	public GetJsonUnreadMsg() {
		String url = APIConfiguration.getBaseUrl()
				+ "Chat/Chat/getUnreadMsgList?_custid=" + PushServiceShareData.getInstance().getCustId()
				+ "&_token=" + PushServiceShareData.getInstance().getToken();
		SetUrl(url);
	}

	/**
	 * A body that is not JSON gives no output; a reply without data gives an empty list.
	 */
	@Override
	protected Object DeserializeResult(String responseBody) {
		GetUnReadMsgResult result = new GetUnReadMsgResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONArray data = json.optJSONArray("data");
			if (data != null) {
				for (int i = 0; i < data.length(); i++) {
					JSONObject msgJson = data.optJSONObject(i);
					if (msgJson != null) {
						result.messageJsons.add(msgJson);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	public class GetUnReadMsgResult {
		public int status;
		public String msg;
		public ArrayList<JSONObject> messageJsons = new ArrayList<JSONObject>();
	}
}
