/*
 * Verifies an SMS code. The constructor sends version, verifyCode, a fixed deviceInfo of 1 and the
 * given reqNo to xm-prp/acct/setting/verifyCode, with the getRedCustIdAndToken query string on the
 * URL. DeserializeResult maps the reply to a RedCheckCodeInvokeItemResult that is read back
 * through getOutput.
 */
package com.evratra.xunmaiim.invokeitems.red;

import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.RedBaseHttpInvokeItem;

import java.util.HashMap;

// 验证短信验证码
public class RedCheckCodeInvokeItem extends RedBaseHttpInvokeItem {
	public class RedCheckCodeInvokeItemResult extends RedHttpInvokeResult {
		public int respCode;
		public boolean result;
		public String respMsg;

	}

	/**
	 * The cast holds only while the stored result object is a RedCheckCodeInvokeItemResult; any
	 * other type throws ClassCastException.
	 */
	@Override
	public RedCheckCodeInvokeItemResult getOutput() {
		return (RedCheckCodeInvokeItemResult) super.GetResultObject();
	}

	public RedCheckCodeInvokeItem(String code,String reqnos) {
		String url = APIConfiguration.getBaseUrl() + "xm-prp/acct/setting/verifyCode?" + APIConfiguration.getRedCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("version", "1");
		mRequestParams.put("verifyCode", code);
		mRequestParams.put("deviceInfo", "1");
		mRequestParams.put("reqNo", reqnos);
		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(true);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String result) {
		RedCheckCodeInvokeItemResult itemResult = new RedCheckCodeInvokeItemResult();

		final JSONObject json = JSONObject.parseObject(result);
		itemResult.respCode = json.getInteger("respCode");
		itemResult.result = json.getBoolean("result");
		// result true with respCode 0 gives the fixed text 成功 (success). Any other pair keeps the
		// server's respMsg, and unlike OpenRedInvokeItem no toast is shown.
		if (json.getBoolean("result") && json.getInteger("respCode") == 0) {
			itemResult.respMsg = "成功";
		}
		else {
			itemResult.respMsg = json.getString("respMsg");
		}
		return itemResult;

	}

}
