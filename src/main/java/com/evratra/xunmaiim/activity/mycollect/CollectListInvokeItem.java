/*
 * Requests one page of the current user's favorites and parses the reply into a status, a message
 * and a list of MyCollect. CollectHandle.getCollectList creates it and reads getOutput on success.
 */
package com.evratra.xunmaiim.activity.mycollect;

import android.text.TextUtils;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectListInvokeItem extends HttpInvokeItem{
	
	public CollectListInvokeItemResult getOutput(){
		return (CollectListInvokeItemResult)GetResultObject();
	}

	public CollectListInvokeItem(int page) {
		String api_url = APIConfiguration.getBaseUrl()
		+"Favorite/Favorite/myFavoriteList"+
		"?pageIndex="+page+"&pageSize=12&"+APIConfiguration.getCustIdAndToken();
		SetUrl(api_url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		CollectListInvokeItemResult result = new CollectListInvokeItemResult();
        try {
            JSONObject json = new JSONObject(responseBody);
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            // getJSONArray throws if "data" is missing or not an array. The catch below then
            // leaves status and msg already set and the list empty.
            JSONArray jsondata= json.getJSONArray("data");
            if (jsondata!=null){
            	for (int i=0; i<jsondata.length(); i++){
            		// An element that is not an object throws and stops the loop, keeping the
            		// items already added.
            		result.collect_list.add(deserializeMyCollect(jsondata.getJSONObject(i)));
            	}
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
		
		return result;
	}
	
	private MyCollect deserializeMyCollect(JSONObject json){
		MyCollect mycollect = new MyCollect();
		// Missing fields become 0 or "" through optInt and optString. updatetime is never set here
		// and stays null.
		mycollect.favoriteid = json.optInt("favoriteid");
		mycollect.targetid = json.optInt("targetid");
		mycollect.title = json.optString("title");
		mycollect.fcustid = json.optString("fcustid");
		mycollect.content = json.optString("content");
		mycollect.imgurl = json.optString("imgurl");
		mycollect.url = json.optString("url");
		mycollect.createtime = json.optString("createtime");
		mycollect.moduleid = json.optInt("moduleid");
		mycollect.nickname = json.optString("nickname");
		mycollect.author = json.optString("author");
		// createtime is cut to its first 10 characters, so "1234567890123" becomes "1234567890".
		if (!TextUtils.isEmpty(mycollect.createtime)&&mycollect.createtime.length()>10) {
			mycollect.createtime = mycollect.createtime.substring(0, 10);
		}
		return mycollect;
	}
	
	public class CollectListInvokeItemResult{
		public int status;
		public String msg;
		public ArrayList<MyCollect> collect_list = new ArrayList<MyCollect>();
	}

}
