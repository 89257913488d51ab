/*
 * Sends a friend request to another user and reports the server's status and message. The target
 * id goes into the query string ahead of the caller's own credentials. DeserializeResult reads
 * only status and msg, and getOutput casts the stored result to AppleAddFriendInvokItemResult.
 */
package com.evratra.xunmaiim.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 添加好友
 */
public class AppleAddFriendInvokItem extends HttpInvokeItem {

	public class AppleAddFriendInvokItemResult
	{
		public int status;
		public String msg;
		
	}
	
	public AppleAddFriendInvokItemResult getOutput(){
		return (AppleAddFriendInvokItemResult) this.GetResultObject();
	}
	
	public AppleAddFriendInvokItem(String to_cust_id) {
		super();
		// to_cust_id is concatenated without encoding, so it must already contain only URL-safe
		// characters.
		String url = APIConfiguration.getBaseUrl()+
				"/Friend/Friend/addFriend?custid="
				+to_cust_id +"&"+
				APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String response) throws Exception {
		AppleAddFriendInvokItemResult result = new AppleAddFriendInvokItemResult();
		// On invalid JSON, the exception is only printed, and the result gets status -1 and msg
		// null.
		try {
			JSONObject json = new JSONObject(response);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}
		return result;
	}

}
