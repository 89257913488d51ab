/*
 * Grabs a red packet by rpId. The constructor posts version, the configured user name and rpId to
 * xm-prp/rp/snatch. DeserializeResult turns the reply into a SnatchRedInvokeItemResult read
 * through getOutput.
 */
package com.evratra.xunmaiim.invokeitems.red;

import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.RedBaseHttpInvokeItem;

import java.util.HashMap;

// 抢红包
public class SnatchRedInvokeItem extends RedBaseHttpInvokeItem {
	public class SnatchRedInvokeItemResult extends RedHttpInvokeResult {
		public int respCode;
		public boolean result;
		public String respMsg;
		/**
		 * Remains null unless the call succeeded and the reply contained a data key.
		 */
		public JSONObject data = null;

	}

	@Override
	public SnatchRedInvokeItemResult getOutput() {
		return (SnatchRedInvokeItemResult) super.GetResultObject();
	}

	public SnatchRedInvokeItem(String rpId) {
		String url = APIConfiguration.getBaseUrl() + "xm-prp/rp/snatch?" + APIConfiguration.getRedCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("version", "1");
		mRequestParams.put("custName", QYXApplication.config.getUserName());
		mRequestParams.put("rpId", rpId);
		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(true);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String result) {
		SnatchRedInvokeItemResult itemResult = new SnatchRedInvokeItemResult();

		final JSONObject json = JSONObject.parseObject(result);
		itemResult.respCode = json.getInteger("respCode");
		itemResult.result = json.getBoolean("result");
		if (json.getBoolean("result") && json.getInteger("respCode") == 0) {
			// A successful reply without a data key sets neither respMsg nor data, so respMsg
			// stays null even though result is true. Test result and respCode rather than respMsg
			// to judge success.
			if (json.containsKey("data")) {
				itemResult.respMsg = "抢红包成功";
				// data is reparsed from its string form rather than taken directly with
				// getJSONObject.
				itemResult.data = JSONObject.parseObject(json.getString("data"));
			}
		}
		else {
			itemResult.respMsg = json.getString("respMsg");
		}
		return itemResult;

	}

}
