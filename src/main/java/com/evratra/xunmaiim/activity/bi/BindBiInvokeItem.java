/*
 * Request for binding by code. The constructor puts the code and the customer credentials string
 * into the query, and DeserializeResult copies status, msg and data from the JSON reply into a
 * BindBiInvokeItemResult, which BIHandler reads through getOutPut.
 */
package com.evratra.xunmaiim.activity.bi;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class BindBiInvokeItem extends HttpInvokeItem {

	public BindBiInvokeItemResult getOutPut(){
		return (BindBiInvokeItemResult)GetResultObject();
	}
	
	public BindBiInvokeItem(String xunmaiCode){
		String url=APIConfiguration.getBaseUrl()+"Xunmai/XMBind/biLogin?xunmaicode="+xunmaiCode+"&"+APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		BindBiInvokeItemResult result=new BindBiInvokeItemResult();
		try {
			// Missing fields read as 0 or "". A parse error returns the result with status -1.
			JSONObject jsonObject=new JSONObject(responseBody);
			result.status=jsonObject.optInt("status");
			result.msg=jsonObject.optString("msg");
			// data is kept as a raw string for the listener to interpret.
			result.data=jsonObject.optString("data");
		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}
		return result;
		
	}
	
	/**
	 * status, msg and data come from BindInvokeResult.
	 */
	public class BindBiInvokeItemResult extends BindInvokeResult{
		
	}
}
