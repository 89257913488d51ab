/*
 * Acknowledges unread messages by putting the message ids, plus the customer id and token from
 * PushServiceShareData, into the setUnreadMsgListACK query string. It then reads status and msg
 * from the reply.
 */
package com.evratra.xunmaiim.invokeitems;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.pelvalor.android.message.PushServiceShareData;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONObject;

public class OfflineMsgInvokeItem extends HttpInvokeItem {
	public OfflineMsgInvokeItemResult getOutput() {
		return (OfflineMsgInvokeItemResult) GetResultObject();
	}

	public class OfflineMsgInvokeItemResult {
		public int status;
		public String msg;
	}

	public OfflineMsgInvokeItem(String msg_ids) {
		String url = APIConfiguration.getBaseUrl()
				+ "Chat/Chat/setUnreadMsgListACK?msgids=" + msg_ids
				+ "&_custid=" + PushServiceShareData.getInstance().getCustId()
				+ "&_token=" + PushServiceShareData.getInstance().getToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		JSONObject json = new JSONObject(responseBody);
		OfflineMsgInvokeItemResult result = new OfflineMsgInvokeItemResult();
		result.status = json.optInt("status");
		result.msg = json.optString("msg");
		return result;
	}
}
