/*
 * Builds the request item that deletes one reply by its numeric id, appending the id and the
 * customer id and token string to the base URL.
 */
package com.evratra.xunmaiim.activity.dynamic;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

/**
 * 删除回复
 * 
 */
public class DelReplyInvokeItem extends BaseHttpInvokeItem {
	public DelReplyInvokeItem(long reply_id) {
		String url = APIConfiguration.getBaseUrl()
				+ "Dynamic/Dynamic/deleteReply?replyid=" + reply_id + "&"
				+ APIConfiguration.getCustIdAndToken();
		RequestHttpInvokeItem(false);
		this.SetUrl(url);
	}
}
