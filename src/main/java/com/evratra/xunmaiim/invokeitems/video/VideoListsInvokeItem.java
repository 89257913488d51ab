/*
 * Fetches one page of the class list for a sort id and maps each entry to a
 * VideoClassData.SimClass. DeserializeResult reads status and msg, then data.classNum and
 * data.list, and calls deserializeVideo once per list element.
 */
package com.evratra.xunmaiim.invokeitems.video;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.activity.video.VideoClassData;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListsInvokeItem extends HttpInvokeItem {

	public VideoListsInvokeItemResult getOutput(){
		return (VideoListsInvokeItemResult) GetResultObject();
	}
	
	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		VideoListsInvokeItemResult result = new VideoListsInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			
			JSONObject jsonObject = json.getJSONObject("data");
			
			// A missing or non-integer classNum throws before list is read, leaving videoEntities
			// empty; the JSONException is only printed.
			result.classNum = jsonObject.getInt("classNum");
			
			JSONArray jsondata = jsonObject.getJSONArray("list");
			
			if (jsondata != null) {
				for (int i = 0; i < jsondata.length(); i++) {
					// getJSONObject(i) throws on an element that is not an object, which stops the
					// loop but keeps the entries already added before it.
					result.videoEntities.add(deserializeVideo(jsondata.getJSONObject(i)));
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
	private VideoClassData.SimClass deserializeVideo(JSONObject json) {
		VideoClassData.SimClass videoEntity = new VideoClassData.SimClass();
		// The opt reads never throw: a missing id becomes 0 and a missing string field becomes an
		// empty string.
		videoEntity.id = json.optInt("id");
		videoEntity.title = json.optString("title");
		videoEntity.desc = json.optString("desc");
		videoEntity.pay = json.optString("pay");
		
		videoEntity.pic = json.optString("pic");
		videoEntity.addtime = json.optString("addtime");
		
		return videoEntity;
	}
	
	public class VideoListsInvokeItemResult{
		public int status;

		public String msg;

		public int classNum;
		
		public List<VideoClassData.SimClass> videoEntities = new ArrayList<VideoClassData.SimClass>();

	}
	
	/**
	 * 视频精简列表
	 */
	public VideoListsInvokeItem(int pageIndex, int pageSize, int sortid) {
		StringBuilder url = new StringBuilder();
		// For pageIndex 1, pageSize 20 and sortid 3, the path becomes
		// Dynamic/Class/classList?pageIndex=1&pageSize=20&sortid=3& followed by the credential
		// string.
		url.append(APIConfiguration.getBaseUrl())
				.append("Dynamic/Class/classList?pageIndex=").append(pageIndex)
				.append("&pageSize=").append(pageSize).append("&sortid=")
				.append(sortid).append("&").append(APIConfiguration.getCustIdAndToken());

		SetUrl(url.toString());
	}

}
