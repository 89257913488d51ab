/*
 * Fetches the video list of one class, passing classid and the credential string in the query. It
 * turns the data array into VideoDetail objects through
 * VideoClassData.VideoDetail.getVideoDetails.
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

public class ClassVideoListInvokeItem extends HttpInvokeItem {

	public ClassVideoListInvokeItemResult getOutput() {

		return (ClassVideoListInvokeItemResult) GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {

		ClassVideoListInvokeItemResult result = new ClassVideoListInvokeItemResult();
		try {

			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");

			// If data is absent or not an array, the JSONException is only printed; status and msg
			// keep their parsed values and listVideoDetails stays the empty list it was created
			// with.
			JSONArray jsonArray = json.getJSONArray("data");

			result.listVideoDetails = VideoClassData.VideoDetail.getVideoDetails(jsonArray);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public class ClassVideoListInvokeItemResult {

		public int status;

		public String msg;

		public List<VideoClassData.VideoDetail> listVideoDetails = new ArrayList<VideoClassData.VideoDetail>();
	}

	public ClassVideoListInvokeItem(int classid) {

		StringBuilder url = new StringBuilder();
		url.append(APIConfiguration.getBaseUrl())
	.append("Dynamic/Class/getClassVideoList?classid=").append(classid).append(
		"&").append(APIConfiguration.getCustIdAndToken());

		SetUrl(url.toString());

	}

}
