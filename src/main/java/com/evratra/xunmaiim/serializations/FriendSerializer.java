/*
 * Builds friend entities from JSON objects, one at a time or a whole array in order. Fields
 * missing from the JSON come back as the org.json defaults: an empty string for text and 0 for
 * numbers.
 */
package com.evratra.xunmaiim.serializations;

import com.pelvalor.android.entity.FriendEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendSerializer {

	/**
	 * Precondition: json must not be null. Reads the contact fields directly. It sets is_remind
	 * only when a "msgsetting" object is present.
	 */
	public static FriendEntity DeserializeFriend(JSONObject json){
		 int push = 2;
		 FriendEntity mFriendEntity = new FriendEntity();
		 mFriendEntity.cust_id = json.optString("custid");
		 mFriendEntity.nick_name = json.optString("nickname");
		 mFriendEntity.remarks_name = json.optString("_nickname");
		 mFriendEntity.real_name    = json.optString("realname");
		 mFriendEntity.pinyin_name  = json.optString("pinyinname");
		 mFriendEntity.sex  = json.optInt("sex");
		 mFriendEntity.age  = json.optInt("age");
		 mFriendEntity.birthday  = json.optString("birthday");
		 mFriendEntity.mobile  = json.optString("mobile");
		 mFriendEntity.email  = json.optString("email");
		 mFriendEntity.idenum  = json.optString("idenum");
		 // is_remind is the inverse of the push flag. push 1 gives is_remind 0, and any other
		 // value gives 1, including 0 when "push" is absent. Without "msgsetting", is_remind keeps
		 // the entity's own default.
		 JSONObject jsonObject = json.optJSONObject("msgsetting");
		 if(jsonObject!=null){
			 push = jsonObject.optInt("push");
			 if(push==1){
				 mFriendEntity.is_remind=0;
			 }else{
				 mFriendEntity.is_remind=1;
			 }
		 }
		 return mFriendEntity;
	}
	
	/**
	 * Keeps array order. Each element must be a JSON object, because optJSONObject returns null
	 * for any other element.
	 */
	public static ArrayList<FriendEntity> DeserializeFriends(JSONArray json){
		ArrayList<FriendEntity> mFriendEntities = new ArrayList<FriendEntity>();
		for(int i=0;i<json.length();i++){
			mFriendEntities.add(DeserializeFriend(json.optJSONObject(i)));
		}
		return mFriendEntities;
	}
}
