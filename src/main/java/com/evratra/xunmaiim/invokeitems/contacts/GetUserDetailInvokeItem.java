/*
 * Fetches a short profile of one user by id and converts the reply's data object into a
 * QYXUserEntity through QYXUserSerializer. The constructor puts the id and credentials into the
 * query URL. DeserializeResult fills status, msg and, when present, user. getOutput casts the
 * stored result back.
 */
package com.evratra.xunmaiim.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.serializations.QYXUserSerializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：获取用户详情接口
 */
public class GetUserDetailInvokeItem extends HttpInvokeItem {

	public class GetUserDetailInvokeItemResult{
		public int status;
		public String msg;
		public QYXUserEntity user;
	}
	public GetUserDetailInvokeItemResult getOutput(){
		return (GetUserDetailInvokeItemResult) this.GetResultObject();
	}

	public GetUserDetailInvokeItem(String show_cust_id) {
		super();
		String url = APIConfiguration.getBaseUrl()+
				"Cust/Cust/getCustSimpleInfo?custid="
				+show_cust_id+"&"+
				APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String s) throws Exception {
		GetUserDetailInvokeItemResult result = new GetUserDetailInvokeItemResult();
		// On invalid JSON, the result returns status -1 with msg and user null.
		try {
			JSONObject obj = new JSONObject(s);
			result.status = obj.optInt("status");
			result.msg = obj.optString("msg");
			JSONObject data = obj.optJSONObject("data");
			// user is filled whenever data is a JSON object, whatever the status. A reply with no
			// data object, or with data of another type, leaves user null.
			if (data != null) {
				result.user = QYXUserSerializer.deserializeUser(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}
		return result;
	}
}
