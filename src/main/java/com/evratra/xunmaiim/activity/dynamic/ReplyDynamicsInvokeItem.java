/*
 * Posts a reply to a dynamic, with URL-encoded content and with pcustid and dynamicid in the
 * query, then reads back the created reply. DeserializeResult copies status and msg. It fills
 * mReply only when status is 0 and "data" is a JSON object; otherwise mReply keeps its default
 * fields.
 */
package com.evratra.xunmaiim.activity.dynamic;

import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyDynamicsInvokeItem extends BaseHttpInvokeItem {

	public ReplyDynamicsResult getOutPut() {
		return (ReplyDynamicsResult) GetResultObject();
	}

	public ReplyDynamicsInvokeItem(int pcustid, int dynamicid, String content) {
        // Content is encoded before concatenation, so characters such as '&' in the text cannot
        // split the query.
        content = StringUtils.encodeParams(content);
		String url = APIConfiguration.getBaseUrl()
				+ "Dynamic/Dynamic/addReply?dynamicid=" + dynamicid + "&content="
				+ content + "&pcustid=" + pcustid + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		ReplyDynamicsResult result = new ReplyDynamicsResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (json == null) {
			result = null;
		} else {
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			// Only status 0 counts as success; any other status leaves mReply untouched.
			if (result.status == 0) {
				JSONObject jo = null;
				try {
					jo = json.getJSONObject("data");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jo != null) {
					// The id is read as an int and turned into text, so a missing "replyid"
					// becomes "0".
					result.mReply.replyid = new StringBuilder().append(jo.optInt("replyid")).toString();
					// The has checks keep the Reply defaults when keys are absent. pnickname and
					// content stay null instead of becoming "" from optString.
					if (jo.has("pcustid")) {
						result.mReply.pcustid = jo.optInt("pcustid");

					}
					if (jo.has("pnickname")) {

						result.mReply.pnickname = jo.optString("pnickname");

					}
					if (jo.has("content")) {

						result.mReply.content = jo.optString("content");

					}
					result.mReply.custid = jo.optString("custid");
				}
			}
		}
		return result;
	}

	public class ReplyDynamicsResult extends HttpInvokeResult {
		public Reply mReply = new Reply();
	}
}
