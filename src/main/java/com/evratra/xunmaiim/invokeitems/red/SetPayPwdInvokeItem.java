/*
 * Sets or changes the payment password. The constructor posts version, newPwd and, when given,
 * oldPwd to xm-prp/acct/setting/pwd. DeserializeResult builds a SetPayPwdInvokeItemResult and
 * shows the server's message as a toast on failure.
 */
package com.evratra.xunmaiim.invokeitems.red;

import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.RedBaseHttpInvokeItem;

import java.util.HashMap;

// 设置支付密码
public class SetPayPwdInvokeItem extends RedBaseHttpInvokeItem {
	public class SetPayPwdInvokeItemResult extends RedHttpInvokeResult {
		public int respCode;
		public boolean result;
		public String respMsg;

	}

	@Override
	public SetPayPwdInvokeItemResult getOutput() {
		return (SetPayPwdInvokeItemResult) super.GetResultObject();
	}

	public SetPayPwdInvokeItem(final String oldPwd,final String newPwd) {
		String url = APIConfiguration.getBaseUrl() + "xm-prp/acct/setting/pwd?" + APIConfiguration.getRedCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("version", "1");
		// oldPwd is sent only when it is non-null and non-empty, so passing null or "" yields a
		// request with just version and newPwd. newPwd is put unconditionally, even if null.
		if(oldPwd != null && !oldPwd.equals("")){
			mRequestParams.put("oldPwd", oldPwd);
		}

		mRequestParams.put("newPwd", newPwd);
		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(true);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String result) {
		SetPayPwdInvokeItemResult itemResult = new SetPayPwdInvokeItemResult();

		final JSONObject json = JSONObject.parseObject(result);
		itemResult.respCode = json.getInteger("respCode");
		itemResult.result = json.getBoolean("result");
		if (json.getBoolean("result") && json.getInteger("respCode") == 0) {
			itemResult.respMsg = "成功";
		}
		else {
			itemResult.respMsg = json.getString("respMsg");
			// The toast is shown here during parsing, in addition to respMsg being stored for the
			// caller.
			QYXApplication.showToast(itemResult.respMsg);
		}
		return itemResult;

	}

}
