/*
 * Mirrors BaseHttpInvokeItem for a second API. RequestHttpInvokeItem chooses POST and the red API
 * root URL, and DeserializeResult uses fastjson to read respCode and result into a
 * RedHttpInvokeResult.
 */
package com.evratra.xunmaiim.invokeitems;

import com.alibaba.fastjson.JSONObject;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;

public class RedBaseHttpInvokeItem extends HttpInvokeItem {

	public RedHttpInvokeResult getOutput() {
		return (RedHttpInvokeResult) GetResultObject();
	}
	// 发起网络请求
	protected void RequestHttpInvokeItem(boolean isPost) {
		if(isPost)
		{
			SetMethod("POST");
		}
		String url =  APIConfiguration.getRedApiRootUrl();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		RedHttpInvokeResult result = new RedHttpInvokeResult();
		// fastjson throws on malformed JSON, and nothing here catches it. A null parse result
		// leaves the result's defaults in place.
		JSONObject json = JSONObject.parseObject(responseBody);
		if(json != null)
		{
			result.respCode = json.getInteger("respCode");
			result.result = json.getBoolean("result");
		}
		return result;
	}
}
