/*
 * Turns JSON reward records into RewardData objects: deserializeRewardDatas walks an array and
 * hands each object element to deserializeRewardData, which copies six string fields.
 */
package com.evratra.xunmaiim.activity.dynamic.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardData implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String amount;
	public String content;
	public String custid;
	public String dynamicid;
	public String nickName;
	public String replyid;

	/**
	 * Keeps array order; elements that are not JSON objects are skipped, so the list can be
	 * shorter than the input, and an empty array gives an empty list.
	 */
	public static ArrayList<RewardData> deserializeRewardDatas(JSONArray json) {
		ArrayList<RewardData> Dynamics = new ArrayList<RewardData>();

		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonObject = json.optJSONObject(i);
			if (jsonObject != null) {
				Dynamics.add(deserializeRewardData(jsonObject));
			}
		}
		return Dynamics;
	}
	
	public static RewardData deserializeRewardData(JSONObject json) {
		RewardData rewardData = new RewardData();
		rewardData.amount = json.optString("amount");
		rewardData.content = json.optString("content");
		rewardData.custid = json.optString("custid");
		rewardData.dynamicid = json.optString("dynamicid");
		rewardData.nickName = json.optString("nickName");
		rewardData.replyid = json.optString("replyid");

		return rewardData;
	}

}
