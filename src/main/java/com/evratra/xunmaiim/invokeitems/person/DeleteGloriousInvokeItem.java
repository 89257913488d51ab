/*
 * Sends a delete for one record, with the id and the cust id and token query string in the URL,
 * and parses the JSON reply into a status and message that callers read through getOutput.
 */
package com.evratra.xunmaiim.invokeitems.person;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONObject;

public class DeleteGloriousInvokeItem extends HttpInvokeItem
{

	public DeleteGloriousInvokeItem(String id){
		String url = APIConfiguration.getBaseUrl() + "Cust/Cust/gloriousDelete?id=" + id + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception
	{
		DeleteGloriousInvokeItemResult result = new DeleteGloriousInvokeItemResult();
		// A body that is not JSON is caught here, leaving status 0 and msg null in the returned
		// result.
		try
		{
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		}
		catch (Exception e)
		{

		}
		return result;
	}
	
	public DeleteGloriousInvokeItemResult getOutput() {
		return (DeleteGloriousInvokeItemResult)GetResultObject();
	}
	
	public class DeleteGloriousInvokeItemResult{
		public int status;
		public String msg;
	}
}
