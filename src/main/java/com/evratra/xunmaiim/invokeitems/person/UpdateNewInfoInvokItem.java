/*
 * Posts a field and value to saveCustInfoByType, adding targetCustId from QYXApplication to
 * APIConfiguration's base parameter map, and reads status and msg from the JSON reply.
 */
package com.evratra.xunmaiim.invokeitems.person;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNewInfoInvokItem extends HttpInvokeItem
{

	public UpdateNewInfoInvokItem(String field, String value)
	{
		String base_url = APIConfiguration.getBaseUrl();
		// The path ends with a question mark and carries no query fields; all data travels in the
		// parameter map.
		String url = base_url +"Cust/Cust/saveCustInfoByType?";

		HashMap<String, String> paramsHashMap = APIConfiguration.getRequestBaseMap();
		paramsHashMap.put("field",field);
		paramsHashMap.put("value",value);
		paramsHashMap.put("targetCustId", QYXApplication.getCustId());
		this.SetRequestParams(paramsHashMap);
		this.SetMethod("POST");
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception
	{
		UpdateNewInfoInvokItemResult result = new UpdateNewInfoInvokItemResult();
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
	
	public UpdateNewInfoInvokItemResult getOutput() {
		return (UpdateNewInfoInvokItemResult) GetResultObject();
	}
	
	public class UpdateNewInfoInvokItemResult{
		public int status;
		public String msg;
	}

}
