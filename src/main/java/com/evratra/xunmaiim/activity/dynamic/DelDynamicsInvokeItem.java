/*
 * Builds the request item that deletes one dynamic by appending its id and the customer id and
 * token string from APIConfiguration to the base URL.
 */
package com.evratra.xunmaiim.activity.dynamic;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

/**
 * 删除动态
 */
public class DelDynamicsInvokeItem extends BaseHttpInvokeItem {
	public DelDynamicsInvokeItem(int dynamicid) {
		String url = APIConfiguration.getBaseUrl()
				+ "Dynamic/Dynamic/deleteDynamic?dynamicid=" + dynamicid + "&"
				+ APIConfiguration.getCustIdAndToken();
		RequestHttpInvokeItem(false);
		this.SetUrl(url);
	}

}
