/*
 * Fetches all tags of the current user together with each tag's members. DeserializeResult reads
 * status and msg, then walks the "data" array. desLabelEntity turns each element into a
 * LabelEntity. desFriendEntitys turns each element of that tag's "custs" array into a FriendEntity
 * that carries only id and nickname.
 */
package com.evratra.xunmaiim.activity.label;

import com.pelvalor.android.entity.FriendEntity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLabelsInvokeItem extends BaseHttpInvokeItem {
	public class GetLabelsInvokeItemResult extends HttpInvokeResult {
		/**
		 * Starts empty and stays empty when "data" is missing or not an array, so a successful
		 * parse never leaves this list null.
		 */
		public ArrayList<LabelEntity> arrayList = new ArrayList<LabelEntity>();
	}

	@Override
	public GetLabelsInvokeItemResult getOutput() {
		return (GetLabelsInvokeItemResult) this.GetResultObject();
	}

	public GetLabelsInvokeItem() {
		String url = APIConfiguration.getBaseUrl() + "Friend/Friend/getTags?"
				+ APIConfiguration.getCustIdAndToken();
		this.SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String text) {

		GetLabelsInvokeItemResult result = new GetLabelsInvokeItemResult();
		JSONObject object = null;
		try {
			object = new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A reply that is not a JSON object makes the whole result null, which the list screen
		// treats as a failed load.
		if (object == null) {
			result = null;
		} else {
			result.status = object.optInt("status");
			result.msg = object.optString("msg");
			JSONArray array = object.optJSONArray("data");
			if (array != null) {
				int len = array.length();
				for (int i = 0; i < len; i++) {
					result.arrayList.add(desLabelEntity(array.optJSONObject(i)));
				}
			}
		}

		return result;
	}

	private LabelEntity desLabelEntity(JSONObject object) {
		LabelEntity labelEntity = new LabelEntity();
		// A tag with no "custs" array still comes back, with an empty member list. For example,
		// {"tagid":3,"tagname":"a"} gives labelId 3, labelName "a" and zero members.
		labelEntity.labelId = object.optInt("tagid");
		labelEntity.labelName = object.optString("tagname");
		JSONArray mArray = object.optJSONArray("custs");
		if (mArray != null) {
			int len = mArray.length();
			for (int i = 0; i < len; i++) {
				labelEntity.arrayList.add(desFriendEntitys(mArray
						.optJSONObject(i)));
			}
			return labelEntity;
		} else {
			return labelEntity;
		}

	}

	private FriendEntity desFriendEntitys(JSONObject object) {
		FriendEntity friendEntity = new FriendEntity();
		// Only these two fields are filled; the other FriendEntity fields keep whatever its
		// constructor sets.
		friendEntity.cust_id = object.optString("custid");
		friendEntity.nick_name = object.optString("nickname");
		return friendEntity;
	}

}
