/*
 * Holds one channel record and turns a JSON array into a list of them. Each field is read with an
 * opt getter, so a missing key gives 0 or an empty string.
 */
package com.evratra.xunmaiim.activity.video;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel {

	private static final long serialVersionUID = 1L;
	
	public int id;//频道id
	public String name = "";//名称
	public int od;//排序
	public String addtime = "";//添加时间
	
	/**
	 * 根据一个JSON数组获取一个Channel数组
	 */
	public static List<Channel> getChannels(JSONArray jsonArray) {
		List<Channel> ts = new ArrayList<Channel>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// An element that isn't a JSON object throws here and is logged and skipped, so
				// the list can be shorter than the array.
				JSONObject obj = jsonArray.getJSONObject(i);
				Channel channel = new Channel();
				channel.id = obj.optInt("id");
				channel.name = obj.optString("name");
				channel.od = obj.optInt("od");
				channel.addtime = obj.optString("addtime");
				ts.add(channel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ts;
	}
	
}
