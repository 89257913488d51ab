/*
 * Opens a red packet. The constructor posts version, the configured user name and rpId to
 * xm-prp/rp/open. DeserializeResult turns the JSON reply into an OpenRedInvokeItemResult, which
 * getOutput returns by cast. On failure the server's message is also shown as a toast.
 */
package com.evratra.xunmaiim.invokeitems.red;

import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.RedBaseHttpInvokeItem;

import java.util.HashMap;

// 红包开红包金额
public class OpenRedInvokeItem extends RedBaseHttpInvokeItem {
	public class OpenRedInvokeItemResult extends RedHttpInvokeResult {
		public int respCode;
		public boolean result;
		public String respMsg;
		public JSONObject data;
	}

	@Override
	public OpenRedInvokeItemResult getOutput() {
		return (OpenRedInvokeItemResult) super.GetResultObject();
	}

	public OpenRedInvokeItem(String rpId) {
		String url = APIConfiguration.getBaseUrl() + "xm-prp/rp/open?" + APIConfiguration.getRedCustIdAndToken();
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
		OpenRedInvokeItemResult itemResult = new OpenRedInvokeItemResult();

		final JSONObject json = JSONObject.parseObject(result);
		// getInteger and getBoolean return boxed values, so a reply that lacks respCode or result
		// throws NullPointerException when it is unboxed into these primitive fields.
		itemResult.respCode = json.getInteger("respCode");
		itemResult.result = json.getBoolean("result");
		// Success needs result true and respCode 0. For example, result true with respCode 2 goes
		// to the else branch, so data stays null and respMsg holds the server's text.
		if (json.getBoolean("result") && json.getInteger("respCode") == 0) {
			itemResult.respMsg = "成功";
			itemResult.data = json.getJSONObject("data");

		}
		else {
			itemResult.respMsg = json.getString("respMsg");
			QYXApplication.showToast(itemResult.respMsg);
		}
		return itemResult;

	}

}
