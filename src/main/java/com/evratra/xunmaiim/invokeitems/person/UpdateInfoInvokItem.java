/*
 * Saves a single profile field. The field name and the url-encoded value go into the
 * saveCustInfoByField URL together with the cust id and token string, and the JSON reply is read
 * into status and msg.
 */
package com.evratra.xunmaiim.invokeitems.person;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoInvokItem extends HttpInvokeItem
{

	public UpdateInfoInvokItem(String field, String value)
	{
		// Only value is encoded; field is inserted as given, so it has to be URL-safe already.
		String url = APIConfiguration.getBaseUrl() + "Cust/Cust/saveCustInfoByField?field=" + field + "&value="
				+ StringUtils.encodeParams(value) + "&" +
				APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception
	{
		UpdateInfoInvokItemResult result = new UpdateInfoInvokItemResult();
		try
		{
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		}
		catch (JSONException e)
		{
		}
		return result;
	}
	
	public UpdateInfoInvokItemResult getOutput() {
		return (UpdateInfoInvokItemResult) GetResultObject();
	}
	
	public class UpdateInfoInvokItemResult{
		public int status;
		public String msg;
	}

}
