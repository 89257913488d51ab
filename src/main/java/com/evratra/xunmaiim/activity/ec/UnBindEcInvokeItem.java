/*
 * Describes the account unbind request. The constructor sets a URL that carries only the customer
 * id and token, and sets no method here. DeserializeResult reads status and msg from the response
 * JSON.
 */
package com.evratra.xunmaiim.activity.ec;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 解绑EC账号
 */
public class UnBindEcInvokeItem extends HttpInvokeItem{

	public UnBindEcInvokeItemResult getOutPut() {
		return (UnBindEcInvokeItemResult) GetResultObject();
	}

	public UnBindEcInvokeItem() {

		String url = new StringBuilder().append(APIConfiguration.getBaseUrl()).append("Xunmai/XMBind/ecUnBind?")
				.append(APIConfiguration.getCustIdAndToken()).toString();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		UnBindEcInvokeItemResult result = new UnBindEcInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// Text that does not parse still returns a result, with status -1 so that ECHandle
			// reports a failure.
			result.status = -1;
		}
		return result;
	}

	public class UnBindEcInvokeItemResult extends HttpInvokeResult {

	}
}
