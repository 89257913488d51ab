/*
 * Builds the delete-favorite URL for one favorite id and parses the reply. Unlike the other
 * favorite items, it reads "code" and "str" rather than "status" and "msg".
 */
package com.evratra.xunmaiim.activity.mycollect;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   删除收藏接口
 * 
 */
public class DeleteCollectInvokeItem extends HttpInvokeItem{
	
	
	public DeleteCollectInvokeItemResult getOutput(){
		return (DeleteCollectInvokeItemResult)GetResultObject();
	}
	
	public DeleteCollectInvokeItem(int favorite_id){
		// The int id is turned into a string and passed through encodeParams, with the customer id
		// and token appended.
		String api_url = APIConfiguration.getBaseUrl()+"Favorite/Favorite/deleteFavorite"+"?favoriteid="+StringUtils.encodeParams(favorite_id+"")+"&"+APIConfiguration.getCustIdAndToken();
		SetUrl(api_url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		DeleteCollectInvokeItemResult result = new DeleteCollectInvokeItemResult();
		try {
			JSONObject json = new JSONObject(responseBody);
			result.code = json.optInt("code");
            result.msg = json.optString("str");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public class DeleteCollectInvokeItemResult{
		public int code;
		public String msg;
	}

}
