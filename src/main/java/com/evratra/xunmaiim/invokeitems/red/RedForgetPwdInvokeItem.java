/*
 * Sends the SMS verification code again for a forgotten password. The constructor posts version,
 * mobile, deviceInfo 1 and reqNo to xm-prp/acct/setting/sendSms. DeserializeResult reduces the
 * reply to respCode, result and a message, read back through getOutput.
 */
package com.evratra.xunmaiim.invokeitems.red;

import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.RedBaseHttpInvokeItem;

import java.util.HashMap;

// 忘记密码再次发送短信验证码
public class RedForgetPwdInvokeItem extends RedBaseHttpInvokeItem {
	public class RedForgetPwdInvokeItemResult extends RedHttpInvokeResult {
		public int respCode;
		public boolean result;
		public String respMsg;

	}

	@Override
	public RedForgetPwdInvokeItemResult getOutput() {
		return (RedForgetPwdInvokeItemResult) super.GetResultObject();
	}

	public RedForgetPwdInvokeItem(String mobile,String reqnos) {
		String url = APIConfiguration.getBaseUrl() + "xm-prp/acct/setting/sendSms?"
				+ APIConfiguration.getRedCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("version", "1");
		mRequestParams.put("mobile", mobile);
		mRequestParams.put("deviceInfo", "1");
		mRequestParams.put("reqNo", reqnos);
		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(true);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String result) {
		RedForgetPwdInvokeItemResult itemResult = new RedForgetPwdInvokeItemResult();

		final JSONObject json = JSONObject.parseObject(result);
		// A reply missing respCode or result throws NullPointerException when the boxed value is
		// unboxed.
		itemResult.respCode = json.getInteger("respCode");
		itemResult.result = json.getBoolean("result");
		// Only result true with respCode 0 gives 成功. Any other pair, such as result false with
		// respCode 0, keeps the server's respMsg, which is null if the key is absent.
		if (json.getBoolean("result") && json.getInteger("respCode") == 0) {
			itemResult.respMsg = "成功";
		}
		else {
			itemResult.respMsg = json.getString("respMsg");
		}
		return itemResult;

	}

}
