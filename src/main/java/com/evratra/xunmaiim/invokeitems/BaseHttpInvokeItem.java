/*
 * Base for request items that return only a status and a message. Subclasses can call
 * RequestHttpInvokeItem to choose POST and the API root URL, and DeserializeResult reads status
 * and msg from a JSON body into an HttpInvokeResult.
 */
package com.evratra.xunmaiim.invokeitems;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpInvokeItem extends HttpInvokeItem {

	public HttpInvokeResult getOutput() {
		return (HttpInvokeResult) GetResultObject();
	}
	// 发起网络请求
	protected void RequestHttpInvokeItem(boolean isPost) {
		// Without isPost no method is set here, so the method stays as it was.
		if(isPost)
		{
			SetMethod("POST");
		}
		String url =  APIConfiguration.getApiRootUrl();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		HttpInvokeResult result = new HttpInvokeResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A body that is not JSON yields a result with default field values rather than null.
		if(json != null)
		{
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		}

		return result;
	}
}
