/*
 * Requests a generated image URL for a customer. The constructor builds a POST to the share image
 * endpoint, with the cust id in the query and type 2 as a request parameter. DeserializeResult
 * then pulls respCode, result and data.url from the JSON reply.
 */
package com.evratra.xunmaiim.invokeitems.person;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.HashMap;

import org.json.JSONObject;

public class GetHomePageBgInvokeItem extends HttpInvokeItem
{
	public GetHomePageBgInvokeItem(String cust_id){
		String base_url = APIConfiguration.getBaseUrl();
		String url = base_url + "hiplus-api/hiplus/shareImageGeneration?custId=" + cust_id;

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("type", "2");
		this.SetRequestParams(mRequestParams);
		this.SetMethod("POST");
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception
	{
		GetHomePageBgInvokeItemResult result = new GetHomePageBgInvokeItemResult();
		try
		{
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("respCode");
			result.result = json.optBoolean("result");
			// If data is missing, optString yields an empty string and the JSONObject constructor
			// throws; the catch then leaves url null while status and result stay set.
			JSONObject data = new JSONObject(json.optString("data"));
			if (data != null)
			{
				result.url = data.getString("url");
			}	
		}
		catch (Exception e)
		{

		}
		return result;
	}
	
	public GetHomePageBgInvokeItemResult getOutput() {
		return (GetHomePageBgInvokeItemResult)GetResultObject();
	}
	
	public class GetHomePageBgInvokeItemResult{
		public int status;
		public String url;
		public boolean result;
	}
}
