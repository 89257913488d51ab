package com.evratra.xunmaiim.invokeitems.talk;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

/**
 * 退出群聊 (a member leaves; the owner dissolves the group with DeleteGroupInvokeItem instead).
 * The reply is read by BaseHttpInvokeItem into an HttpInvokeResult.
 */
public class QuitGroupTalkInvokeItem extends BaseHttpInvokeItem {

	public QuitGroupTalkInvokeItem(String chatId) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/quitChat?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}
}
