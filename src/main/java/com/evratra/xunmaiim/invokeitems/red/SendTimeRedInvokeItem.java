/*
 * Schedules a red packet. The constructor sends the same fields as SendRedInvokeItem, plus
 * sendTime from the time argument and deviceInfo 1, to xm-prp/rp/send/timer. DeserializeResult
 * turns the reply into a SendTimeRedInvokeItemResult read through getOutput. The time string is
 * forwarded unchanged, so its format is whatever the caller supplies.
 */
package com.evratra.xunmaiim.invokeitems.red;

import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.RedBaseHttpInvokeItem;

import java.util.HashMap;

// 定时发红包
public class SendTimeRedInvokeItem extends RedBaseHttpInvokeItem {
	public class SendTimeRedInvokeItemResult extends RedHttpInvokeResult {
		public int respCode;
		public boolean result;
		public String respMsg;

	}

	@Override
	public SendTimeRedInvokeItemResult getOutput() {
		return (SendTimeRedInvokeItemResult) super.GetResultObject();
	}

	/**
	 * All eleven arguments are Strings, so swapped positions compile without error. Here time
	 * comes first and reqNo last, unlike SendRedInvokeItem.
	 */
	public SendTimeRedInvokeItem(String time, String recvId, String textPwd, String totalNum, String totalAmount,
			                     String singleAmount, String rpType, String getType, String themeType, String blessing ,String reqNo) {
		String url = APIConfiguration.getBaseUrl() + "xm-prp/rp/send/timer?" + APIConfiguration.getRedCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("version", "1");
		mRequestParams.put("custName", QYXApplication.config.getUserName());
		mRequestParams.put("recvId", recvId);
		mRequestParams.put("textPwd", textPwd);
		mRequestParams.put("totalNum", totalNum);
		mRequestParams.put("totalAmount", totalAmount);
		mRequestParams.put("singleAmount", singleAmount);
		mRequestParams.put("reqNo", reqNo);
		mRequestParams.put("rpType", rpType);
		mRequestParams.put("getType", getType);
		mRequestParams.put("themeType", themeType);
		mRequestParams.put("blessing", blessing);
		// sendTime and deviceInfo are the only keys this request adds over the immediate send.
		mRequestParams.put("sendTime", time);
		mRequestParams.put("deviceInfo", "1");
		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(true);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String result) {
		SendTimeRedInvokeItemResult itemResult = new SendTimeRedInvokeItemResult();

		final JSONObject json = JSONObject.parseObject(result);
		itemResult.respCode = json.getInteger("respCode");
		itemResult.result = json.getBoolean("result");
		// The success text is the same 发送成功 as an immediate send, so the result alone does not
		// tell the two calls apart.
		if (json.getBoolean("result") && json.getInteger("respCode") == 0) {
			itemResult.respMsg = "发送成功";
		}
		else {
			itemResult.respMsg = json.getString("respMsg");
		}
		return itemResult;

	}

}
