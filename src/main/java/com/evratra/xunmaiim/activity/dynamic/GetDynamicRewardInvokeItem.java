/*
 * Requests a page of the getDynamicList endpoint. pageIndex and pageSize go as request parameters,
 * while the URL carries only the cust id and token. Only status and msg are read from the
 * response, and any data is ignored, so the result holds no entries.
 */
package com.evratra.xunmaiim.activity.dynamic;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDynamicRewardInvokeItem extends BaseHttpInvokeItem {

	public GetDynamicRewardInvokeItem(String pageIndex,String pageSize) {
		super();
		String url = APIConfiguration.getBaseUrl()
				+ "Dynamic/Dynamic/getDynamicList" + "?"
				+ APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("pageIndex", pageIndex);
		mRequestParams.put("pageSize", pageSize);
		this.SetRequestParams(mRequestParams);
		this.RequestHttpInvokeItem(true);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {

		GetDynamicRewardInvokeItemResult result = new GetDynamicRewardInvokeItemResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A body that is not valid JSON produces a null result rather than one with a default
		// status.
		if (json == null) {
			result = null;
			return result;
		}
		result.status = json.optInt("status");
		result.msg = json.optString("msg");
		return result;
	}

	public GetDynamicRewardInvokeItemResult getOutPut() {
		return (GetDynamicRewardInvokeItemResult) this.GetResultObject();
	}

	public class GetDynamicRewardInvokeItemResult extends HttpInvokeResult{

	}
}
