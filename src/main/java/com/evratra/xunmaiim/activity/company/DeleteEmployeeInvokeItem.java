/*
 * Puts entid, departid, custids and the session's cust id and token into the query string, and
 * parses the reply into status and msg only.
 */
package com.evratra.xunmaiim.activity.company;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除员工: custids is a comma-separated id list, removed from the department departid.
 */
public class DeleteEmployeeInvokeItem extends BaseHttpInvokeItem {

	public DeleteEmployeeInvokeItemResult getOutPut() {
		return (DeleteEmployeeInvokeItemResult) GetResultObject();
	}

	public DeleteEmployeeInvokeItem(int entid, int departid, String custids) {
		// custids goes into the URL exactly as given, for example 12,34, without URL encoding.
		String strUrl = APIConfiguration.getBaseUrl() + "Organization/Organization/delEntCust?" + "entid=" + entid + "&departid=" + departid + "&"
				+ "custids=" + custids + "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(strUrl);
	}

	public class DeleteEmployeeInvokeItemResult extends HttpInvokeResult {
	}

	@Override
	protected Object DeserializeResult(String result) {
		DeleteEmployeeInvokeItemResult deleteResult = new DeleteEmployeeInvokeItemResult();
		// A malformed reply is only logged. The result object is still returned with whatever
		// fields were set before the failure, so callers get a non-null result.
		try {
			JSONObject jsonObject = new JSONObject(result);
			deleteResult.status = jsonObject.optInt("status");
			deleteResult.msg = jsonObject.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deleteResult;
	}
}
