/*
 * Saves one profile field for the current customer by POST. Field, value and targetCustId from
 * QYXApplication are added to APIConfiguration's base parameter map, and the JSON reply fills a
 * RedHttpInvokeResult subclass with respCode, result and respMsg.
 */
package com.evratra.xunmaiim.invokeitems.person;

import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfoNewInvokeItem extends BaseHttpInvokeItem
{

	public UpdateInfoNewInvokeItem(String field, String value)
	{
		String base_url = APIConfiguration.getBaseUrl();
		String url = base_url + "hiplus-api/Cust/Cust/saveCustInfoByField?";
		HashMap<String, String> paramsHashMap = APIConfiguration.getRequestBaseMap();
		paramsHashMap.put("field",field);
		// value goes into the parameter map unencoded here, and its encoding is left to the base
		// class.
		paramsHashMap.put("value",value);
		paramsHashMap.put("targetCustId", QYXApplication.getCustId());
		this.SetRequestParams(paramsHashMap);
		this.SetMethod("POST");
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody)
	{
		SettTagsInvokeItemResult result = new SettTagsInvokeItemResult();
		try
		{
			JSONObject json = new JSONObject(responseBody);
			result.respCode = json.optInt("respCode");
			result.result = json.optBoolean("result");
			result.respMsg = json.optString("respMsg");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public SettTagsInvokeItemResult getOutPut()
	{
		return (SettTagsInvokeItemResult) GetResultObject();
	}

	public class SettTagsInvokeItemResult extends RedHttpInvokeResult
	{
	}
}
