/*
 * Sends the group owner's answer to a join request and reads back only status and msg. The
 * constructor builds the URL with the string from APIConfiguration.getCustIdAndToken() and puts
 * the request id and the decision in the parameter map. DeserializeResult turns the body into an
 * AcceptJoinGroupInvokeItemResult, which getOutput casts back.
 */
package com.evratra.xunmaiim.invokeitems.talk;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群主处理入群申请: noticeId names the request, accept 1 lets the applicant in.
 */
public class AcceptJoinGroupInvokeItem extends BaseHttpInvokeItem {

	@Override
	public AcceptJoinGroupInvokeItemResult getOutput() {
		return (AcceptJoinGroupInvokeItemResult) GetResultObject();
	}

	public AcceptJoinGroupInvokeItem(String noticeId, int accept) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/acceptJoinChat?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("noticeid", noticeId);
		// The int goes as its decimal string, so 1 becomes "1".
		mRequestParams.put("accept", accept + "");
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	public class AcceptJoinGroupInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		AcceptJoinGroupInvokeItemResult result = new AcceptJoinGroupInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// -1 marks a body that is not JSON, so it cannot pass for success status 0.
			result.status = -1;
		}
		return result;
	}
}
