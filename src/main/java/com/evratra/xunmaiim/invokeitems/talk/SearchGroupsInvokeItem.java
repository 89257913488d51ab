/*
 * Searches group chats by keyword, one page at a time, and marks each found group with whether the
 * user has joined it. The constructor sets the keyword and the page. DeserializeResult first lets
 * GroupListSerializer build the groups from the data array, then walks the same array again to
 * copy each entry's _exist flag onto join_status. getOutput returns the result.
 */
package com.evratra.xunmaiim.invokeitems.talk;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;
import com.evratra.xunmaiim.serializations.GroupListSerializer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索群. page starts at 1. data is an array of getChatList entries (chatid, chatname, custnum,
 * maxcustnum, custid) plus _exist, 1 when I am already a member.
 */
public class SearchGroupsInvokeItem extends BaseHttpInvokeItem {

	@Override
	public SearchGroupsInvokeItemResult getOutput() {
		return (SearchGroupsInvokeItemResult) GetResultObject();
	}

	public SearchGroupsInvokeItem(String keyword, int page) {
		String url = APIConfiguration.getBaseUrl() + "Chat/Chat/searchChat?" + APIConfiguration.getCustIdAndToken();
		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		mRequestParams.put("keyword", keyword);
		// The page number goes as a decimal string, so page 2 becomes "2".
		mRequestParams.put("page", page + "");
		SetRequestParams(mRequestParams);
		SetUrl(url);
	}

	/**
	 * groups stays null when the reply has no data array.
	 */
	public class SearchGroupsInvokeItemResult extends HttpInvokeResult {
		public ArrayList<GroupTalkEntity> groups;
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		SearchGroupsInvokeItemResult result = new SearchGroupsInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONArray data = json.optJSONArray("data");
			if (data != null) {
				result.groups = GroupListSerializer.deserializeGroups(data);
				// Indexes groups and data together, so the serializer must return one group per
				// array entry, in array order.
				for (int i = 0; i < data.length(); i++) {
					// optInt gives 0 when _exist is missing, so such a group counts as not joined.
					result.groups.get(i).join_status = data.optJSONObject(i).optInt("_exist");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// When the body is not JSON, status is -1 and groups stays null.
			result.status = -1;
		}
		return result;
	}
}
