/*
 * Sends a request that deletes one tag by id and reads the reply into a result with status and
 * msg. The constructor builds the URL, and DeserializeResult parses the text that comes back.
 */
package com.evratra.xunmaiim.activity.label;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteLabelInvokeItem extends BaseHttpInvokeItem {
	public class DeleteLabelInvokeItemResult extends HttpInvokeResult {

	}

	@Override
	public DeleteLabelInvokeItemResult getOutput() {
		return (DeleteLabelInvokeItemResult) this.GetResultObject();
	}

	public DeleteLabelInvokeItem(String tagid) {
		// tagid is placed into the query unencoded; the list screen passes the numeric id turned
		// into a string.
		String url = APIConfiguration.getBaseUrl()
				+ "Friend/Friend/deleteTag?tagid=" + tagid + "&"
				+ APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String text) {

		DeleteLabelInvokeItemResult result = new DeleteLabelInvokeItemResult();
		JSONObject object = null;
		// Unparseable text yields a null result rather than an empty one. Missing keys fall back
		// to status 0 and an empty msg.
		try {
			object = new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (object == null) {
			result = null;
		} else {
			result.status = object.optInt("status");
			result.msg = object.optString("msg");
		}
		return result;
	}
}
