/*
 * Deletes a friend notice by its id and reports the reply's status and message. The notice id is
 * appended after the credentials in the query. DeserializeResult ignores any data in the reply, so
 * the friend field of DFriendResult is never set here.
 */
package com.evratra.xunmaiim.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.pelvalor.android.entity.FriendEntity;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 删除请求
 */
public class DFriendInvokeItem extends HttpInvokeItem {
	public class DFriendResult
	{
		public int status;
		public String msg;
		public FriendEntity friend;
	}
	public DFriendResult getOutput()
	{
		return (DFriendResult) this.GetResultObject();
	}
	public DFriendInvokeItem(String noticeId) {
		super();
		//拼接URL地址
		String url = APIConfiguration.getBaseUrl() +
				"Friend/Friend/NoticeDel?" + 
				APIConfiguration.getCustIdAndToken() +
				"&noticeid="+noticeId;
		SetUrl(url);
	}
	@Override
	protected Object DeserializeResult(String response) {
		DFriendResult result = new DFriendResult();
		// On invalid JSON, the result returns with status -1 and msg null.
		try {
			//反序列化返回的结果
			JSONObject json = new JSONObject(response);
			// optInt gives 0 when status is missing, so a reply without it reads the same as
			// status 0.
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}
		return result;
	}

}
