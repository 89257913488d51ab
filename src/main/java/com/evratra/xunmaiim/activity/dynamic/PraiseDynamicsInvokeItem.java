/*
 * Sets up a praise request for one dynamic, sending dynamicid and op plus the customer id and
 * token in the URL query. It defines no result parsing of its own.
 */
package com.evratra.xunmaiim.activity.dynamic;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

public class PraiseDynamicsInvokeItem extends BaseHttpInvokeItem {
	public PraiseDynamicsInvokeItem(int dynamicid, int op) {
		String url = APIConfiguration.getBaseUrl()
				+ "Dynamic/Dynamic/praise?dynamicid=" + dynamicid + "&op=" + op + "&"
				+ APIConfiguration.getCustIdAndToken();
		RequestHttpInvokeItem(false);
		SetUrl(url);
	}
}
