/*
 * Submits the url-encoded value as content to the XMBind feedback endpoint, with the cust id and
 * token string in the URL, and reads status and msg from the JSON reply.
 */
package com.evratra.xunmaiim.invokeitems.person;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRQInvokItem extends HttpInvokeItem
{

	public UpdateRQInvokItem(String field, String value)
	{
		String url = APIConfiguration.getBaseUrl() + "Xunmai/XMBind/feedback?"
				+ "content=" + StringUtils.encodeParams(value) + "&" +
				APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception
	{
		UpdateRQInvokItemResult result = new UpdateRQInvokItemResult();
		try
		{
			// A JSONException is caught, so a body that is not JSON yields status 0 and msg null.
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		}
		catch (JSONException e)
		{
		}
		return result;
	}
	
	public UpdateRQInvokItemResult getOutput() {
		return (UpdateRQInvokItemResult) GetResultObject();
	}
	
	public class UpdateRQInvokItemResult{
		public int status;
		public String msg;
	}

}
