/*
 * Sends a request that creates a friend tag from a name and a member id list, and reads the
 * server's JSON reply into a result holding only status and msg. The constructor fixes the whole
 * request URL. DeserializeResult turns the response text into that result. getOutput casts the
 * base class's result object back to the nested result type.
 */
package com.evratra.xunmaiim.activity.label;

import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLabelInvokeItem extends BaseHttpInvokeItem {
	public class CreateLabelInvokeItemResult extends HttpInvokeResult {

	}

	@Override
	public CreateLabelInvokeItemResult getOutput() {
		return (CreateLabelInvokeItemResult) this.GetResultObject();
	}

	public CreateLabelInvokeItem(String tagname, String custids) {
		// Only tagname is URL-encoded; custids is appended exactly as the caller passes it. The
		// customer id and token query string always comes last.
		String url = APIConfiguration.getBaseUrl()
				+ "Friend/Friend/createTag?tagname="
				+ StringUtils.encodeParams(tagname) + "&custids=" + custids
				+ "&" + APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String text) {

		CreateLabelInvokeItemResult result = new CreateLabelInvokeItemResult();
		JSONObject object = null;
		// Text that is not a JSON object leaves object null. The method then returns null rather
		// than an empty result, so getOutput callers must check for null.
		try {
			object = new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (object == null) {
			result = null;
		} else {
			// optInt gives 0 and optString gives an empty string when a key is missing, so a reply
			// without "status" reads as status 0.
			result.status = object.optInt("status");
			result.msg = object.optString("msg");
		}
		return result;
	}
}
