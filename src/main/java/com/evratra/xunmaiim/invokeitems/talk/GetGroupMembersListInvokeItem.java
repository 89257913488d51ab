/*
 * Fetches the members of a group chat and turns the reply's data array into GroupMemberEntity
 * objects. The constructor sets the chat id, and the URL carries the text from
 * APIConfiguration.getCustIdAndToken(). The base class runs the request and calls
 * DeserializeResult, which reads status and msg and hands the array to GroupMemberSerializer.
 * After the call, getOutput returns that result.
 */
package com.evratra.xunmaiim.invokeitems.talk;

import com.pelvalor.android.entity.GroupMemberEntity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;
import com.evratra.xunmaiim.serializations.GroupMemberSerializer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取群成员列表. data is an array of {custid, nickname}, the custList entries of getChatDetail.
 */
public class GetGroupMembersListInvokeItem extends BaseHttpInvokeItem {

	@Override
	public GetGroupMembersListInvokeItemResult getOutput() {
		return (GetGroupMembersListInvokeItemResult) GetResultObject();
	}

	public GetGroupMembersListInvokeItem(String chatId) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/getChatCusts?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("chatid", chatId);
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	/**
	 * participants is empty, never null, when the reply has no data array.
	 */
	public class GetGroupMembersListInvokeItemResult extends HttpInvokeResult {
		public ArrayList<GroupMemberEntity> participants = new ArrayList<GroupMemberEntity>();
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetGroupMembersListInvokeItemResult result = new GetGroupMembersListInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			// optJSONArray gives null both when data is missing and when it is not an array, such
			// as an object or a string.
			JSONArray data = json.optJSONArray("data");
			if (data != null) {
				// Replaces the default empty list with the serializer's list.
				result.participants = GroupMemberSerializer.deserializeUsers(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// When the body is not JSON at all, status is -1 and participants is still the empty
			// default.
			result.status = -1;
		}
		return result;
	}
}
