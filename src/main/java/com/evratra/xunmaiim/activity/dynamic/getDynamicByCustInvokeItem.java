/*
 * Requests one page of a given customer's friend-circle posts and turns the JSON reply into a
 * typed result. The constructor only builds the request URL from the page index, a fixed page size
 * of 12 and the target customer id, plus the caller's own id and token. The request itself runs
 * through the base invoke item, and getOutPut casts the base class's result object to this class's
 * result type.
 */
package com.evratra.xunmaiim.activity.dynamic;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getDynamicByCustInvokeItem extends BaseHttpInvokeItem {
 
    public getDynamicByCustInvokeItemResult getOutPut() {
    	return (getDynamicByCustInvokeItemResult) GetResultObject();
    }

    /**
     * Holds the background picture's file id and hash from data.dynamicsetting and the posts from
     * data.list; each stays null when its JSON part is missing.
     */
    public class getDynamicByCustInvokeItemResult extends
    		HttpInvokeResult {
        public String dynamicBgFileId;
        public String dynamicBgFileHash;
        public ArrayList<DynamicEntity> dynamics;
    }

	public getDynamicByCustInvokeItem(int page, String cust_id) {
		String url = APIConfiguration.getBaseUrl()
				+ "Dynamic/Dynamic/getDynamicByCust?"
				+ "pageIndex=" + page
				+ "&pageSize=" + 12
				+ "&custid=" + cust_id
				+ "&" + APIConfiguration.getCustIdAndToken();
		
		SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String json) {
        getDynamicByCustInvokeItemResult result = new getDynamicByCustInvokeItemResult();
        JSONObject objson = null;
 		try {
			objson = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // A reply that is not valid JSON gives a null result instead of an empty one, so callers
        // of getOutPut must check for null.
        if (objson == null) {
            result=null;
        } else {
	        result.status = objson.optInt("status");
	        result.msg = objson.optString("msg");
	        JSONObject data = objson.optJSONObject("data");
	        if (data != null) {
	        	JSONObject dynamicsetting = data.optJSONObject("dynamicsetting");
	        	if (dynamicsetting != null) {
		        	result.dynamicBgFileHash = dynamicsetting.optString("bgfilehash");
		        	result.dynamicBgFileId = dynamicsetting.optString("bgfileid");
	        	}
	        }
	        // Posts are parsed by DynamicSerializer only when data exists and its list field is a
	        // JSON array.
	        JSONArray selectUserlist = data != null ? data.optJSONArray("list") : null;
	        if (selectUserlist != null) {
	        	result.dynamics = DynamicSerializer
					.deserializeDynamicEntitys(selectUserlist);
	        }
	        
        }
        return result;
    }
}
