/*
 * Loads the current customer's personality tags. The constructor sets a URL ending in the
 * getRedCustIdAndToken query string, and it also passes token and custId from QYXApplication as
 * request parameters. DeserializeResult fills a RedHttpInvokeResult subclass with respCode,
 * result, an optional respMsg and a PersonalTag list built from data.tags.
 */
package com.evratra.xunmaiim.invokeitems.person;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.PersonalTag;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTagsInvokeItem extends BaseHttpInvokeItem
{

	public GetTagsInvokeItem()
	{
		String base_url = APIConfiguration.getBaseUrl();
		String url = base_url + "hiplus-api/Cust/getPersonalityTag?" + APIConfiguration.getRedCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("token", QYXApplication.getAccessToken());
		mRequestParams.put("custId", QYXApplication.getCustId());
		this.SetRequestParams(mRequestParams);
		this.RequestHttpInvokeItem(true);
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody)
	{
		GetTagsInvokeItemResult result = new GetTagsInvokeItemResult();
		try
		{
			JSONObject json = new JSONObject(responseBody);
			result.respCode = json.optInt("respCode");
			result.result = json.optBoolean("result");
			// respMsg is assigned only when the key exists; otherwise it keeps whatever value
			// RedHttpInvokeResult starts it with.
			if (json.has("respMsg"))
			{
				result.respMsg = json.optString("respMsg");
			}
			JSONObject data = new JSONObject(json.optString("data"));
			result.personalTags = PersonalTag.deserializePersonTags(data.optJSONArray("tags"));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public GetTagsInvokeItemResult getOutPut()
	{
		return (GetTagsInvokeItemResult) GetResultObject();
	}

	public class GetTagsInvokeItemResult extends RedHttpInvokeResult
	{
		public ArrayList<PersonalTag> personalTags;
	}
}
