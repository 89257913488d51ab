/*
 * Sends a request that renames a tag and sets its member list, and reads the reply into a result
 * with status and msg. The constructor builds the URL, and DeserializeResult parses the text that
 * comes back.
 */
package com.evratra.xunmaiim.activity.label;

import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLabelInvokeItem extends BaseHttpInvokeItem {
	public class UpdateLabelInvokeItemResult extends HttpInvokeResult {

	}

	@Override
	public UpdateLabelInvokeItemResult getOutput() {
		return (UpdateLabelInvokeItemResult) this.GetResultObject();
	}

	public UpdateLabelInvokeItem(int tagid, String tagname, String custids) {
		// tagid is written as a decimal number and tagname is URL-encoded, while custids goes in
		// unchanged.
		String url = APIConfiguration.getBaseUrl()
				+ "Friend/Friend/updateTag?tagid=" + tagid 
				+"&tagname="+StringUtils.encodeParams(tagname)
				+"&custids=" + custids + "&"
				+ APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String text) {

		UpdateLabelInvokeItemResult result = new UpdateLabelInvokeItemResult();
		JSONObject object = null;
		// Unparseable text makes the result null, and missing keys fall back to status 0 and an
		// empty msg.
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
