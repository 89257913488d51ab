/*
 * Queries the red-packet account balance. The constructor calls xm-prp/acct/query with deviceInfo
 * and currencyType both set to 1. DeserializeResult copies respCode and result and builds a
 * RedData.RedDetail from the reply's data object, returned through getOutput.
 */
package com.evratra.xunmaiim.invokeitems.red;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.RedBaseHttpInvokeItem;

import java.util.HashMap;

// 获取红包剩余金额详情
public class RedDetailInvokeItem extends RedBaseHttpInvokeItem {
	public class RedDetailInvokeItemResult extends RedHttpInvokeResult {
		public int respCode;
		public boolean result;
		/**
		 * Starts as an empty RedDetail, so callers get a non-null object even when the reply has
		 * no data.
		 */
		public RedData.RedDetail redDetail = new RedData.RedDetail();
	}

	@Override
	public RedDetailInvokeItemResult getOutput() {
		return (RedDetailInvokeItemResult) super.GetResultObject();
	}

	public RedDetailInvokeItem() {
		String url = APIConfiguration.getBaseUrl() + "xm-prp/acct/query?" + APIConfiguration.getRedCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();

		mRequestParams.put("deviceInfo", "1");
		mRequestParams.put("currencyType", "1");
		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(true);
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String result) {
		RedDetailInvokeItemResult itemResult = new RedDetailInvokeItemResult();
		final JSONObject json = JSONObject.parseObject(result);

		itemResult.respCode = json.getInteger("respCode");
		itemResult.result = json.getBoolean("result");

		// data is read whatever result and respCode say, and it is reparsed from its text form. A
		// missing or null data leaves the default RedDetail in place.
		final Object data = json.get("data");
		final JSONObject jsondata = data == null ? null : JSON.parseObject(data.toString());
		if(jsondata != null){
			itemResult.redDetail = RedData.RedDetail.getRedDetail(jsondata);
		}

		return itemResult;

	}

}
