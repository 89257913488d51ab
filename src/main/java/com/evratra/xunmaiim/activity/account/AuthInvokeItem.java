/*
 * Builds the bind-apply GET request from the OA name, the real name, the department id and the
 * session credentials, then parses the JSON reply into a status and a message for AuthHandle.
 */
package com.evratra.xunmaiim.activity.account;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInvokeItem extends HttpInvokeItem {
	public AuthInvokeItemResult getOutPut() {
		return (AuthInvokeItemResult) this.GetResultObject();
	}

	public AuthInvokeItem(String oaName, String userName, int departId) {
		StringBuilder url = new StringBuilder();
		url.append(APIConfiguration.getBaseUrl());
		url.append("Xunmai/XMBind/oaAccApply");
		url.append("?username=");
		// The names are encoded so that spaces or '&' cannot break the query string; departId is
		// an int, so it is appended as it is.
		url.append(StringUtils.encodeParams(oaName));
		url.append("&realname=");
		url.append(StringUtils.encodeParams(userName));
		url.append("&departid=");
		url.append(departId);
		url.append("&");
		url.append(APIConfiguration.getCustIdAndToken());
		this.SetUrl(url.toString());
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		AuthInvokeItemResult result = new AuthInvokeItemResult();
		JSONObject json;
		try {
			json = new JSONObject(responseBody);
			// optInt gives 0 when status is absent, which callers read as success; for example, a
			// body of {} yields status 0 and msg "".
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			// A body that is not JSON becomes status -1, so callers see a failure instead of an
			// exception.
			result.status = -1;
		}

		return result;
	}

	public class AuthInvokeItemResult extends HttpInvokeResult {

	}
}
