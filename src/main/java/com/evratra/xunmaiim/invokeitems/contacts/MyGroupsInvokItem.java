/*
 * Loads the caller's list of group chats and turns the reply's data array into GroupTalkEntity
 * objects via GroupListSerializer. The constructor takes no arguments because the URL carries only
 * the caller's credentials. DeserializeResult fills status, msg and groups, and getOutput casts
 * the stored result.
 */
package com.evratra.xunmaiim.invokeitems.contacts;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.serializations.GroupListSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 获取我的聊天室列表
 */
public class MyGroupsInvokItem  extends HttpInvokeItem {
	public class MyGroupsInvokItemResult
	{
		public int status;
		public String msg;
		public ArrayList<GroupTalkEntity> groups;
	}
	public MyGroupsInvokItemResult getOutput()
	{
		return (MyGroupsInvokItemResult) this.GetResultObject();
	}
	
	public MyGroupsInvokItem(){
		super();
		//拼接URL地址
		String url = APIConfiguration.getBaseUrl() +
				"Chat/Chat/getChatList?" + 
				APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String s) throws Exception {
		MyGroupsInvokItemResult result = new MyGroupsInvokItemResult();
		try {
			JSONObject json = new JSONObject(s);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			// groups stays null when data is missing or is not an array, so callers must check it
			// before use. An empty array is still passed to the serializer.
			if (json.has("data")) {
				JSONArray data = json.optJSONArray("data");
				if (data != null) {
					result.groups = GroupListSerializer.deserializeGroups(data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}
		return result;
	}

}
