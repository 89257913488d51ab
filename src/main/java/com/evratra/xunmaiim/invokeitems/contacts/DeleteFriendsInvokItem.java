/*
 * Removes another user from the caller's contacts and returns the server's status and message. The
 * constructor only sets the URL. DeserializeResult reads status and msg, and getOutput casts the
 * stored result to DeleteFriendsInvokItemResult.
 */
package com.evratra.xunmaiim.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 删除联系人
 */
public class DeleteFriendsInvokItem extends HttpInvokeItem {
	
	public class DeleteFriendsInvokItemResult
	{
		public int status;
		public String msg;
	}
	public DeleteFriendsInvokItemResult getOutput()
	{
		return (DeleteFriendsInvokItemResult) this.GetResultObject();
	}
	
	
	public DeleteFriendsInvokItem(String to_cust_id){
		super();
		// The target id is concatenated unencoded, so it must hold only URL-safe characters.
		String url = APIConfiguration.getBaseUrl()+
				"/Friend/Friend/deleteFriend?custid="
				+to_cust_id+"&"+
				APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}  
	
	@Override
	protected Object DeserializeResult(String response) throws Exception {
		DeleteFriendsInvokItemResult result = new DeleteFriendsInvokItemResult();
		// On invalid JSON, the exception is only printed, and the result gets status -1 and msg
		// null.
		try {
			JSONObject json = new JSONObject(response);
			result.status = json.optInt("status");
			// optString gives an empty string when msg is absent, so msg is null only on the
			// parse-failure path.
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}
		return result;
	}

}
