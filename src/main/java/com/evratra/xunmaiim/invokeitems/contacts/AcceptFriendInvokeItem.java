/*
 * Accepts a pending friend request identified by a notice id and turns the server's JSON reply
 * into an AcceptFriendResult. The constructor builds the URL and the request parameters. After the
 * request runs, DeserializeResult parses the body, and getOutput casts the stored result back to
 * AcceptFriendResult.
 */
package com.evratra.xunmaiim.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.pelvalor.android.entity.FriendEntity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.serializations.FriendSerializer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 接受请求加好友
 */
public class AcceptFriendInvokeItem extends HttpInvokeItem {
	public class AcceptFriendResult
	{
		/**
		 * Read from the reply's status field by optInt, so a missing field also reads as 0, which
		 * is the only value for which friend is read.
		 */
		public int status;
		public String msg;
		public FriendEntity friend;
	}
	public AcceptFriendResult getOutput()
	{
		return (AcceptFriendResult) this.GetResultObject();
	}
	public AcceptFriendInvokeItem(String noticeId) {
		super();
		//拼接URL地址
		String pattern = "Friend/Friend/acceptFriendAnd?" + APIConfiguration.getCustIdAndToken();

		//请求的参数
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// The notice id and the accept flag are sent as request parameters rather than in the
		// query string. The other calls in this package put their ids into the URL instead.
		mRequestParams.put("noticeid", noticeId);
		mRequestParams.put("accept", "1");
		SetRequestParams(mRequestParams);

		String url = APIConfiguration.getBaseUrl() + 
				pattern;
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String response) {
		AcceptFriendResult result = new AcceptFriendResult();
		// If the response is not valid JSON, the exception is only printed and the result comes
		// back with status -1 and msg null.
		try {
			//反序列化返回的结果
			JSONObject json = new JSONObject(response);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			// A reply such as {"status":0,"data":{...}} fills friend, while any other status
			// leaves it null.
			if(result.status==0){
				//反序列化好友数据
				JSONObject data = json.optJSONObject("data");
				result.friend = FriendSerializer.DeserializeFriend(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}
		return result;
	}

}
