/*
 * Fetches one dynamic by id. The constructor builds the getDynamicDetail URL from the id and the
 * account's cust id and token. DeserializeResult turns the response into a result holding status,
 * msg and at most one DynamicEntity, taken from the "data" object. getOutPut returns what the base
 * class stored from DeserializeResult, cast to this result type.
 */
package com.evratra.xunmaiim.activity.dynamic;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDynamicDetailInvokeItem extends BaseHttpInvokeItem {

	public GetDynamicDetailInvokeItem(String dynamicid) {
		super();
		String url = APIConfiguration.getBaseUrl()
				+ "Dynamic/Dynamic/getDynamicDetail?dynamicid=" + dynamicid
				+ "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {

		GetDynamicDetailInvokeItemResult result = new GetDynamicDetailInvokeItemResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A body that is not valid JSON yields null instead of a result, so getOutPut can return
		// null.
		if (json == null) {
			result = null;
			return result;
		}
		result.status = json.optInt("status");
		result.msg = json.optString("msg");
		JSONObject array = json.optJSONObject("data");
		if (array != null) {
			result.dynamics.add(DynamicSerializer.deserializeDynamicEntity(array));
		}
		return result;
	}

	public GetDynamicDetailInvokeItemResult getOutPut() {
		return (GetDynamicDetailInvokeItemResult) this.GetResultObject();
	}

	public class GetDynamicDetailInvokeItemResult extends HttpInvokeResult{
		public ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();

	}
}
