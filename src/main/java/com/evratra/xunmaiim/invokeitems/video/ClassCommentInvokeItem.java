/*
 * Requests the reply list for one class and parses it into a ClassCommentInvokeItemResult, which
 * getOutput returns by casting the stored result object. The constructor puts classid and the
 * credential string in the query URL.
 */
package com.evratra.xunmaiim.invokeitems.video;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.activity.video.VideoClassData;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassCommentInvokeItem extends HttpInvokeItem {

	public ClassCommentInvokeItemResult getOutput() {

		return (ClassCommentInvokeItemResult) GetResultObject();
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception {

		ClassCommentInvokeItemResult result = new ClassCommentInvokeItemResult();
		try {

			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");

			// A missing data object, replyNum or is_reply throws a JSONException that is only
			// printed; status and msg keep their parsed values and listCommentDatas stays the
			// empty list from its initializer.
			JSONObject jsonObject = json.getJSONObject("data");
			result.replyNum = jsonObject.getString("replyNum");
			result.is_reply = jsonObject.getString("is_reply");

			// Without a list key the result still carries a non-null, empty list.
			if (jsonObject.has("list")) {
				result.listCommentDatas = VideoClassData.CommentData
						.getCommentDatas(jsonObject.getJSONArray("list"));

			}
			else { 
				result.listCommentDatas = new ArrayList<VideoClassData.CommentData>();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public class ClassCommentInvokeItemResult {

		public int status;

		public String msg;

		public String replyNum;// 评论数量

		public String is_reply;// 是否评论过

		public List<VideoClassData.CommentData> listCommentDatas = new ArrayList<VideoClassData.CommentData>();

	}
	
	public ClassCommentInvokeItem(int classid){
		StringBuilder url = new StringBuilder();
		url.append(APIConfiguration.getBaseUrl())
				.append("Dynamic/Class/getClassReplyList?classid=").append(classid)
				.append("&").append(APIConfiguration.getCustIdAndToken());

		SetUrl(url.toString());
	}
}
