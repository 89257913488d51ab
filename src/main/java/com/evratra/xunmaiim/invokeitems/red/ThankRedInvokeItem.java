/*
 * Sends a greeting text for a red packet. The constructor posts version, the configured user name,
 * rpId and greeting to xm-prp/rp/open/greeting. DeserializeResult keeps only respCode and result,
 * read through getOutput.
 */
package com.evratra.xunmaiim.invokeitems.red;

import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.RedBaseHttpInvokeItem;

import java.util.HashMap;

// 发送祝福语
public class ThankRedInvokeItem extends RedBaseHttpInvokeItem {
	/**
	 * Carries no message or data, so success can only be judged from result and respCode; no text
	 * is set for either outcome.
	 */
	public class ThankRedInvokeItemResult extends RedHttpInvokeResult {
		public int respCode;
		public boolean result;
	}

	@Override
	public ThankRedInvokeItemResult getOutput() {
		return (ThankRedInvokeItemResult) super.GetResultObject();
	}

	public ThankRedInvokeItem(String rpId,String greeting) {
		String url = APIConfiguration.getBaseUrl() + "xm-prp/rp/open/greeting?" + APIConfiguration.getRedCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("version", "1");
		mRequestParams.put("custName", QYXApplication.config.getUserName());
		mRequestParams.put("rpId", rpId);
		mRequestParams.put("greeting", greeting);
		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(true);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String result) {
		ThankRedInvokeItemResult itemResult = new ThankRedInvokeItemResult();

		final JSONObject json = JSONObject.parseObject(result);
		// Both fields are unboxed from the reply, so a reply missing either key throws
		// NullPointerException.
		itemResult.respCode = json.getInteger("respCode");
		itemResult.result = json.getBoolean("result");


		return itemResult;
	}

}
