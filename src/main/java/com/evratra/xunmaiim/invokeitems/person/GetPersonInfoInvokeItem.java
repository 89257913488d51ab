/*
 * Fetches another customer's profile. The constructor adds targetCustId to the base parameter map
 * from APIConfiguration and POSTs it to getCustInfo. DeserializeResult turns the data object of
 * the JSON reply into a QYXUserEntity through QYXUserSerializer, and also reads respCode and
 * result.
 */
package com.evratra.xunmaiim.invokeitems.person;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.serializations.QYXUserSerializer;

import java.util.HashMap;

import org.json.JSONObject;

public class GetPersonInfoInvokeItem extends HttpInvokeItem
{
	public GetPersonInfoInvokeItem(String cust_id)
	{
		String base_url = APIConfiguration.getBaseUrl();
		String url = base_url + "hiplus-api/Cust/Cust/getCustInfo?";
		HashMap<String, String> paramsHashMap = APIConfiguration.getRequestBaseMap();
		paramsHashMap.put("targetCustId", cust_id);
		this.SetRequestParams(paramsHashMap);
		this.SetMethod("POST");
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception
	{
		GetPersonInfoInvokeItemResult result = new GetPersonInfoInvokeItemResult();
		try
		{
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("respCode");
			result.result = json.optBoolean("result");
			// A missing data key gives an empty string, so the JSONObject constructor throws and
			// user keeps its blank default entity.
			JSONObject data = new JSONObject(json.optString("data"));
			if (data != null)
			{
				result.user = QYXUserSerializer.deserializeUser(data);
			}
		}
		catch (Exception e)
		{

		}
		return result;
	}

	public GetPersonInfoInvokeItemResult getOutput()
	{
		return (GetPersonInfoInvokeItemResult) GetResultObject();
	}

	public class GetPersonInfoInvokeItemResult
	{
		public int status;
		public boolean result;
		/**
		 * Starts as an empty entity, so callers get an entity even when parsing fails before the
		 * serializer runs.
		 */
		public QYXUserEntity user = new QYXUserEntity();
	}
}
