/*
 * Turns the server's dynamic JSON into DynamicEntity objects, using org.json opt defaults: "" for
 * a missing string and 0 for a missing int. The praise, reward and reply arrays are converted only
 * when present; otherwise those lists stay as DynamicEntity sets them. Each element of files
 * becomes a FileMessage appended to dynamic.files.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicSerializer {

	public static DynamicEntity deserializeDynamicEntity(JSONObject json) {
		DynamicEntity dynamic = new DynamicEntity();
		dynamic.custid = json.optString("custid");
		dynamic.nickname = json.optString("nickname");
		dynamic.dynamicid = json.optString("dynamicid");
		dynamic.content = json.optString("content");
		dynamic._praise = json.optInt("_praise");
		dynamic.createtime = json.optString("createtime");
		dynamic.url = json.optString("url");
		dynamic.pic = json.optString("pic");
		dynamic.type = json.optInt("type");
		dynamic.urlContent = json.optString("urlContent");
		JSONArray likeArray = json.optJSONArray("praiselist");
		if(likeArray != null)
			dynamic.like_list = PraiseSerializer.deserializeUsers(likeArray);

		JSONArray rewardArray = json.optJSONArray("rewardlist");
		if(rewardArray != null)
			dynamic.reward_list = PraiseSerializer.deserializeUsers(rewardArray);

		JSONArray replyArray = json.optJSONArray("replylist");
		if(replyArray != null)
			dynamic.reply_list = ReplySerializer.deserializeUsers(replyArray);
		JSONArray fileArray = json.optJSONArray("files");
		if(fileArray != null){
			for(int i=0,len = fileArray.length();i<len;i++)
				dynamic.files.add(desFileMessage(fileArray.optJSONObject(i)));
		}
		return dynamic;
	}

	/**
	 * Skips entries that are not objects and entries whose parsed custid or dynamicid is empty.
	 * For example, an object lacking "dynamicid" is dropped rather than returned with "".
	 */
	public static ArrayList<DynamicEntity> deserializeDynamicEntitys(JSONArray json) {
		ArrayList<DynamicEntity> Dynamics = new ArrayList<DynamicEntity>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonObject = json.optJSONObject(i);
			if(jsonObject!= null && !TextUtils.isEmpty(deserializeDynamicEntity(jsonObject).custid) && !TextUtils.isEmpty(deserializeDynamicEntity(jsonObject).dynamicid))
				Dynamics.add(deserializeDynamicEntity(jsonObject));
		}
		return Dynamics;
	}

	/**
	 * Reads only fileid and filehash; a missing key becomes an empty string.
	 */
	private static FileMessage desFileMessage(JSONObject json){
		FileMessage fileMessage = new FileMessage();
		fileMessage.setFileid(json.optString("fileid"));
		fileMessage.setFilehash(json.optString("filehash"));
		return fileMessage;
	}
}
