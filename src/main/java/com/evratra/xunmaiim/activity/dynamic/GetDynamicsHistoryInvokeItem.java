/*
 * Builds a paged request for a relation list and turns the JSON response into a list of Reply
 * objects. The constructor puts the page index, a page size of 12 and the customer id and token
 * into the URL. DeserializeResult parses the body into a GetDynamicsHistoryInvokeItemResult, and
 * getOutPut casts the stored result object back to that type. A body that is not valid JSON yields
 * a null result, so getOutPut can return null.
 */
package com.evratra.xunmaiim.activity.dynamic;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDynamicsHistoryInvokeItem extends BaseHttpInvokeItem {

	public GetDynamicsHistoryInvokeItemResult getOutPut() {
		return (GetDynamicsHistoryInvokeItemResult) GetResultObject();
	}

	public GetDynamicsHistoryInvokeItem(int page) {
		String url = APIConfiguration.getBaseUrl()
				+ "Dynamic/Dynamic/getRelationList?pageIndex=" + page + "&pageSize=12"
				+ "&" + APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetDynamicsHistoryInvokeItemResult result = new GetDynamicsHistoryInvokeItemResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// When parsing fails, the exception is only printed and json stays null. The whole result
		// is then null rather than an object with status 0.
		if (json == null) {
			result = null;
		} else {
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
			JSONArray array = json.optJSONArray("data");
			// A missing or non-array "data" key leaves replys as the empty list from the field
			// initializer.
			if (array != null) {
                int size = array.length();
                for (int i = 0; i < size; i++) {
                    // Replies are appended in array order, one Reply per element.
                    Reply reply = deserializeReply(array.optJSONObject(i));
                    result.replys.add(reply);
                }
            }
		}
		return result;
	}

    /**
     * The opt getters turn absent string keys into "" and absent int keys into 0, so a reply
     * without "pcustid" gets 0.
     */
    private Reply deserializeReply(JSONObject json) {
        Reply dynamicEntity = new Reply();
        dynamicEntity.replyid = json.optString("replyid");
        dynamicEntity.dynamicid = json.optString("dynamicid");
        dynamicEntity.custid = json.optString("custid");
        dynamicEntity.pcustid = json.optInt("pcustid");
        dynamicEntity.content = json.optString("content");
        dynamicEntity.nickname = json.optString("nickname");
        dynamicEntity.type = json.optInt("type");
        dynamicEntity.createtime = json.optString("createtime");
        dynamicEntity.d_content = json.optString("d_content");

        JSONObject fileObject = json.optJSONObject("files");
        // Reply pre-allocates fileMessage, so without a "files" object it stays an empty
        // FileMessage rather than null.
        if (fileObject != null) {
            dynamicEntity.fileMessage.fileid = fileObject.optString("fileid");
            dynamicEntity.fileMessage.filehash = fileObject.optString("filehash");
        }
        return dynamicEntity;
    }

	public class GetDynamicsHistoryInvokeItemResult extends HttpInvokeResult {
		public ArrayList<Reply> replys = new ArrayList<Reply>();
	}

}
