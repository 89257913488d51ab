/*
 * Builds the GET URL for adding a favorite and parses the JSON reply into status and msg.
 * CollectHandle.addCollectNew constructs it and reads getOutput in its success callback. The query
 * shape is chosen from is_person_or_group and cust_type, giving three variants.
 */
package com.evratra.xunmaiim.activity.mycollect;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   添加收藏接口
 *
 */
public class AddCollectInvokeItem extends HttpInvokeItem{
	
	
	/**
	 * Returns the object produced by DeserializeResult, cast to this item's result type.
	 */
	public AddCollectInvokeItemResult getOutput(){
		return (AddCollectInvokeItemResult)GetResultObject();
	}

	public AddCollectInvokeItem(String module_id,String fcustid,String title,String author,
			String content,String url,String imgurl,String targec_id,String fileid,String filehash, String chat_id,int is_person_or_group,int cust_type) {
		
		// For any is_person_or_group other than 0 or 1, api_url stays null and is passed to SetUrl
		// as is.
		String api_url = null;
		if(is_person_or_group==0) {
			// fcustid, title, author, content and targetid go through StringUtils.encodeParams,
			// while fileid, filehash, chat_id, module_id, url and imgurl are appended as given.
			api_url = APIConfiguration.getBaseUrl()+"Favorite/Favorite/groupFileAdd"+"?fileid="+fileid+"&filehash="+filehash+"&chatid="+chat_id+"&moduleid="+module_id+"&fcustid="+StringUtils.encodeParams(fcustid)+"&title="+StringUtils.encodeParams(title)+"&author="+StringUtils.encodeParams(author)+"&content="+StringUtils.encodeParams(content)+"&url="+url+"&imgurl="+imgurl+"&targetid="+StringUtils.encodeParams(targec_id)+"&"+APIConfiguration.getCustIdAndToken();
		}else if(is_person_or_group==1) {
			// cust_type 1 leaves out fileid, filehash, url and imgurl. Every other type sends them
			// along with type and chat_id.
			if (cust_type==1) {
				api_url = APIConfiguration.getBaseUrl()+"Favorite/Favorite/test"+"?type="+ cust_type+"&chat_id="+chat_id+"&moduleid="+module_id+"&fcustid="+StringUtils.encodeParams(fcustid)+"&title="+StringUtils.encodeParams(title)+"&author="+StringUtils.encodeParams(author)+"&content="+StringUtils.encodeParams(content)+"&targetid="+StringUtils.encodeParams(targec_id)+"&"+APIConfiguration.getCustIdAndToken();
			} else {
				api_url = APIConfiguration.getBaseUrl()+"Favorite/Favorite/test"+"?fileid="+fileid+"&filehash="+filehash+ "&type="+ cust_type+"&chat_id="+chat_id+"&moduleid="+module_id+"&fcustid="+StringUtils.encodeParams(fcustid)+"&title="+StringUtils.encodeParams(title)+"&author="+StringUtils.encodeParams(author)+"&content="+StringUtils.encodeParams(content)+"&url="+url+"&imgurl="+imgurl+"&targetid="+StringUtils.encodeParams(targec_id)+"&"+APIConfiguration.getCustIdAndToken();
			}
		}
		SetUrl(api_url);
	}
	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {
		// If parsing fails, the result is still returned, with status -1 and msg null.
		AddCollectInvokeItemResult result = new AddCollectInvokeItemResult();
        try {
            JSONObject json = new JSONObject(responseBody);
            // optInt yields 0 for a missing status and optString yields "" for a missing msg, so
            // an empty JSON object gives status 0.
            result.status = json.optInt("status");
            result.msg = json.optString("msg");            
            
        } catch (JSONException e) {
            e.printStackTrace();
            result.status = -1;
        }
		
		
		return result;
	}
	
	public class AddCollectInvokeItemResult{
		public int status;
		public String msg;
	}

}
