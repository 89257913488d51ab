/*
 * Sends a red packet. The constructor packs the recipient, password text, count, amounts, reqNo,
 * packet type, get type, theme and blessing, plus version and the configured user name, into the
 * request for xm-prp/rp/send. DeserializeResult turns the reply into a SendRedInvokeItemResult
 * read through getOutput. Every value is passed as the string given, and no amount or count is
 * checked here.
 */
package com.evratra.xunmaiim.invokeitems.red;

import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.RedBaseHttpInvokeItem;

import java.util.HashMap;

// 发红包
public class SendRedInvokeItem extends RedBaseHttpInvokeItem {
	public class SendRedInvokeItemResult extends RedHttpInvokeResult {
		public int respCode;
		public boolean result;

		public String respMsg;

	}

	@Override
	public SendRedInvokeItemResult getOutput() {
		return (SendRedInvokeItemResult) super.GetResultObject();
	}

	/**
	 * Argument order matters because every parameter is a String, so swapped values still compile.
	 * reqNos is sixth here, while SendTimeRedInvokeItem takes time first and reqNo last.
	 */
	public SendRedInvokeItem(String recvId, String textPwd, String totalNum, String totalAmount, String singleAmount,
			String reqNos, String rpType, String getType, String themeType, String blessing) {
		String url = APIConfiguration.getBaseUrl() + "xm-prp/rp/send?" + APIConfiguration.getRedCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("version", "1");
		mRequestParams.put("custName", QYXApplication.config.getUserName());
		mRequestParams.put("recvId", recvId);
		mRequestParams.put("textPwd", textPwd);
		mRequestParams.put("totalNum", totalNum);
		mRequestParams.put("totalAmount", totalAmount);
		mRequestParams.put("singleAmount", singleAmount);
		mRequestParams.put("reqNo", reqNos);
		mRequestParams.put("rpType", rpType);
		mRequestParams.put("getType", getType);
		mRequestParams.put("themeType", themeType);
		mRequestParams.put("blessing", blessing);
		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(true);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String result) {
		SendRedInvokeItemResult itemResult = new SendRedInvokeItemResult();

		final JSONObject json = JSONObject.parseObject(result);
		itemResult.respCode = json.getInteger("respCode");
		itemResult.result = json.getBoolean("result");
		// result true with respCode 0 gives 发送成功 (sent successfully); anything else keeps the
		// server's respMsg.
		if (json.getBoolean("result") && json.getInteger("respCode") == 0) {
			itemResult.respMsg = "发送成功";
		}
		else {
			itemResult.respMsg = json.getString("respMsg");
		}
		return itemResult;

	}

}
