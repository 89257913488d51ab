/*
 * Looks up users by a phone number or user name and returns the matches as QYXUserEntity objects.
 * The constructor picks one of two search endpoints from type and passes the query text through
 * StringUtils.encodeParams. DeserializeResult parses the reply's data array through
 * QYXUserSerializer, and getOutput casts the stored result back.
 */
package com.evratra.xunmaiim.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.serializations.QYXUserSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：手机号查找好友接口
 */
public class SearchFriendsByPhoneNumInvokeItem extends HttpInvokeItem{

	public class SearchFriendsByPhoneNumInvokeItemResult{
		public int status;
		public String msg;
		public long timeStamp;
		public ArrayList<QYXUserEntity> users;
	}

	public SearchFriendsByPhoneNumInvokeItemResult getOutput(){
		return (SearchFriendsByPhoneNumInvokeItemResult) this.GetResultObject();
	}
	/**
	 * @param phoneNum 查询手机号
	 * @param type 0 调用 search 接口，1 调用 searchUser 接口
	 */
	public SearchFriendsByPhoneNumInvokeItem(String phoneNum, int type) {
		super();
		String url = null;
		// Any type other than 0 or 1 leaves url null when it reaches SetUrl.
		if (type == 0) {
			url = APIConfiguration.getBaseUrl()+
					"Cust/Cust/search?username="
					+StringUtils.encodeParams(phoneNum)+"&"+
					APIConfiguration.getCustIdAndToken();
		}else if(type == 1){
			url = APIConfiguration.getBaseUrl()+
					"Cust/Cust/searchUser?username="
					+StringUtils.encodeParams(phoneNum)+"&"+
					APIConfiguration.getCustIdAndToken();
		}
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String s) throws Exception {
		SearchFriendsByPhoneNumInvokeItemResult result = new SearchFriendsByPhoneNumInvokeItemResult();
		// On invalid JSON, the exception is only printed, and the result gets status -1 with msg
		// and users null.
		try {
			JSONObject json = new JSONObject(s);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONArray data = json.optJSONArray("data");
			// users stays null when data is missing or not an array, for example on a reply
			// carrying only status and msg. It is filled regardless of the status value.
			if(data != null){
				result.users = QYXUserSerializer.deserializeUsers(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}
		return result;
	}
}
