/*
 * Reports either a friend or a chat room, choosing the endpoint from type, and returns the reply's
 * status and message. The constructor builds the whole request into the URL, so nothing is sent as
 * separate parameters. DeserializeResult reads only status and msg.
 */
package com.evratra.xunmaiim.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 举报好友（type 为 1）或聊天室
 */
public class ReportFriendsInvokItem extends HttpInvokeItem {
	public class ReportFriendsInvokItemResult
	{
		public int status;
		public String msg;
	}
	public ReportFriendsInvokItemResult getOutput()
	{
		return (ReportFriendsInvokItemResult) this.GetResultObject();
	}
	
	/**
	 * content is url-encoded; the ids are concatenated into the query as given.
	 */
	public ReportFriendsInvokItem(String content,String to_cust_id,int spam_type_id,int type){
		super();
		//拼接URL地址
		String url ;
		// Only type 1 reports a friend, passing to_cust_id as custid. Every other value, such as 0
		// or 2, goes to the chat report endpoint with the same id sent as chatid.
		if(type == 1){
			url = APIConfiguration.getBaseUrl() +
					"/Friend/Friend/friendReport?" + 
					"custid="+to_cust_id+
					"&content=" + StringUtils.encodeParams(content) +
					"&spamtype=" + spam_type_id+
					"&"+APIConfiguration.getCustIdAndToken();
		}else {
			url = APIConfiguration.getBaseUrl() +
					"/Chat/Chat/chatReport?" + 
					"chatid="+to_cust_id+
					"&content=" + StringUtils.encodeParams(content) +
					"&spamtype=" + spam_type_id+
					"&"+APIConfiguration.getCustIdAndToken();
		}
		SetUrl(url);
	}
	@Override
	protected Object DeserializeResult(String s) throws Exception {
		ReportFriendsInvokItemResult result = new ReportFriendsInvokItemResult();
		// On invalid JSON, the result returns with status -1 and msg null.
		try {
			JSONObject json = new JSONObject(s);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}
		return result;
	}

}
