/*
 * Builds the request item for deleting a reply entry through delRelationList; the string id is
 * inserted into the query exactly as given, followed by the customer id and token.
 */
package com.evratra.xunmaiim.activity.dynamic;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

/**
 * 删除回复评论
 * 
 */
public class DelRelationListInvokeItem extends BaseHttpInvokeItem {
	public DelRelationListInvokeItem(String reply_id) {
		String url = APIConfiguration.getBaseUrl()
				+ "Dynamic/Dynamic/delRelationList?replyid=" + reply_id + "&"
				+ APIConfiguration.getCustIdAndToken();
		RequestHttpInvokeItem(false);
		this.SetUrl(url);
	}
}
