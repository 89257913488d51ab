/*
 * Builds a list of video records from a JSON array, copying an id, title, price text, picture, add
 * time and description for each element.
 */
package com.evratra.xunmaiim.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int id = 0;
	public String title = "";
	public String pay = "";
	public String pic = "";
	public String addtime = "";
	public String desc = "";
	
	public static List<VideoEntity> getVideoEntities(JSONArray jsonArray) {
		List<VideoEntity> videoEntities = new ArrayList<VideoEntity>();
		JSONObject jsonObject = null;
		
		VideoEntity videoEntity = null;
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// getJSONObject throws for an element that is not an object. The catch below skips
				// that element and the loop goes on, so the list can be shorter than the array.
				jsonObject = jsonArray.getJSONObject(i);
				
				videoEntity = new VideoEntity();
				// optInt gives 0 for a missing or non-numeric id. The optString calls give "" for
				// missing keys, so no field ends up null.
				videoEntity.id = jsonObject.optInt("id");
				videoEntity.title = jsonObject.optString("title");
				videoEntity.pay = jsonObject.optString("pay");
				videoEntity.pic = jsonObject.optString("pic");
				videoEntity.addtime = jsonObject.optString("addtime");
				videoEntity.desc = jsonObject.optString("desc");
				
				videoEntities.add(videoEntity);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return videoEntities;
	}
	
}
