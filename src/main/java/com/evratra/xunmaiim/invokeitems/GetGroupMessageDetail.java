/*
 * Fetches one group's details from getChatDetail, with the chat id, customer id and token in the
 * query string. It maps the JSON data object onto a GroupTalkEntity, and GroupMemberSerializer
 * builds the member list. The constructor of the result always creates an empty GroupTalkEntity
 * and an empty deleteCustIdArr, which nothing here fills. getOutput casts GetResultObject to
 * GetGroupMessageDetailResult.
 */
package com.evratra.xunmaiim.invokeitems;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.serializations.GroupMemberSerializer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupMessageDetail extends HttpInvokeItem {
	public GetGroupMessageDetailResult getOutput() {
		return (GetGroupMessageDetailResult) GetResultObject();
	}

	public class GetGroupMessageDetailResult {
		public GetGroupMessageDetailResult() {
			groupTalk = new GroupTalkEntity();
			deleteCustIdArr = new ArrayList<Long>();
		}

		public int status;
		public String msg;
		public ArrayList<GroupMemberEntity> participants;
		public GroupTalkEntity groupTalk;
		public ArrayList<Long> deleteCustIdArr;

	}

	/**
	 * @param group_id
	 *            群id
	 */
	public GetGroupMessageDetail(String group_id) {
		String url = APIConfiguration.getBaseUrl()
				+ "Chat/Chat/getChatDetail?" + "chatid=" + group_id + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {

		GetGroupMessageDetailResult result = new GetGroupMessageDetailResult();

		// If the body is not JSON, a result with the constructor defaults and status -1 is returned.
		try {
			JSONObject json = new JSONObject(responseBody);

			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONObject dataJson = json.optJSONObject("data");
			if (dataJson != null)
			{
				result.groupTalk.introduce = dataJson.optString("introduce");
				result.groupTalk.creator_cust_name = dataJson
						.optString("nickname");
				// my_name_in_group is assigned only when the key is present, so a missing key
				// keeps whatever the entity already holds.
				if (dataJson.has("_nickname"))
				{
					result.groupTalk.my_name_in_group = dataJson
							.optString("_nickname");
				}
				result.groupTalk.group_name = dataJson.optString("chatname");
				// Long.valueOf throws NumberFormatException if chatid is missing or not a number,
				// since optString then gives an empty string or non-digits. The catch below
				// handles only JSONException.
				result.groupTalk.group_id = Long.valueOf(dataJson.optString("chatid"));
				result.groupTalk.max_count = dataJson.optInt("maxcustnum");
				result.groupTalk.has_count = dataJson.optInt("custnum");
				result.groupTalk.is_admin = dataJson.optInt("_isadmin");
				// This string is taken before custList is removed below, so the stored text still
				// contains the member list.
				result.groupTalk.group_info_json = dataJson.toString();
				result.groupTalk.join_status = dataJson.optInt("_exist");
				result.groupTalk.creator_cust_id = dataJson.optString("custid");
                if (dataJson.has("custList"))
                {
                	JSONArray joArray = dataJson.optJSONArray("custList");
                	// participants stays null when custList is absent or is not an array.
                	if (joArray != null)
                	{
                		result.participants = GroupMemberSerializer.deserializeUsers(joArray);
                		dataJson.remove("custList");
                	}
                }

			}


		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}

		return result;
	}

}
