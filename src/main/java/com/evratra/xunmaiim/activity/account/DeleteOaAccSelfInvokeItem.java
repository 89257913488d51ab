/*
 * Describes one HTTP call that unbinds the OA account for an enterprise id. The constructor builds
 * the request URL, and DeserializeResult turns the JSON reply into a status and a message.
 */
package com.evratra.xunmaiim.activity.account;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解绑OA账号
 * 
 */
public class DeleteOaAccSelfInvokeItem extends HttpInvokeItem  {

	public DeleteOaAccSelfInvokeItemResult getOutPut() {

		// The cast holds because DeserializeResult always returns this inner type.
		return (DeleteOaAccSelfInvokeItemResult) this.GetResultObject();
	}

	/**
	 * @param entid
	 */
	public DeleteOaAccSelfInvokeItem(int entid) {

		// For entid 7, the path ends in deleteOaAccSelf?entid=7& followed by the customer id and
		// token parameters.
		String url = APIConfiguration.getBaseUrl()
				+ "Xunmai/XMBind/deleteOaAccSelf?entid=" + entid
				+ "&"
				+ APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}

	public class DeleteOaAccSelfInvokeItemResult extends HttpInvokeResult {


	}

	@Override
	protected Object DeserializeResult(String json) throws Exception {
		// A JSON parse error is logged rather than thrown, so callers always get a result object,
		// then with status -1.
		DeleteOaAccSelfInvokeItemResult result = new DeleteOaAccSelfInvokeItemResult();
		try {
			JSONObject jsonObject = new JSONObject(json);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");
			
		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}
		return result;
	}

}
