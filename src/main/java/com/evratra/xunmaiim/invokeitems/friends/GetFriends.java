/*
 * Builds the friend-list request from the stored last update id plus the cust id and token. It
 * then parses the reply into getAllFriendResult. Parsing always returns a result object: a body
 * that is not JSON yields status -1 rather than null.
 */
package com.evratra.xunmaiim.invokeitems.friends;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.pelvalor.android.entity.FriendEntity;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.serializations.FriendSerializer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表下载：GET Friend/Friend/getFriends?lastupdateid=&_token=&_custid= . lastupdateid is the
 * account's QYXIMConfiguration.getFriendLastUpdateId() (0 asks for every friend). Reply
 * {status, msg, data{lastupdateid, friends:[friend]}}, each friend in FriendSerializer's keys;
 * the caller stores the friends (FriendDB.updateFriends) and the new lastupdateid.
 */
public class GetFriends extends HttpInvokeItem {

	public getAllFriendResult getOutput() {
		return (getAllFriendResult) GetResultObject();
	}

	public GetFriends() {
		// The last update id is read once, here. After storing a new id, a new item must be
		// created for the next request to use it.
		String url = APIConfiguration.getBaseUrl() + "Friend/Friend/getFriends?lastupdateid="
				+ QYXApplication.config.getFriendLastUpdateId() + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		getAllFriendResult result = new getAllFriendResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				result.lastupdateid = data.optLong("lastupdateid");
				// When "friends" is missing, the initial empty list is kept, so callers never get
				// a null list.
				if (data.optJSONArray("friends") != null) {
					result.friends = FriendSerializer.DeserializeFriends(data.optJSONArray("friends"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Status -1 marks a body that could not be parsed, which lets callers handle it like a
			// server error.
			result.status = -1;
		}
		return result;
	}

	public class getAllFriendResult {
		public int status;
		public String msg;
		public long lastupdateid;
		/**
		 * The list starts empty and is replaced only when the reply carries a "friends" array.
		 */
		public ArrayList<FriendEntity> friends = new ArrayList<FriendEntity>();
	}
}
