/*
 * Submits a rating and comment for a class and reads back only a status and message. The
 * credential string rides in the URL, while classid, teachid, star and content go into a
 * request-parameter map given to the base item. getOutput narrows the stored result to
 * ClassReplyResult.
 */
package com.evratra.xunmaiim.invokeitems.video;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassReplyInvokeItem extends BaseHttpInvokeItem {

	@Override
	public ClassReplyResult getOutput() {

		return (ClassReplyResult) GetResultObject();
	}

	/**
	 * Only status and msg are read. Parse errors give status -1 and msg null.
	 */
	@Override
	protected Object DeserializeResult(String responseBody) {

		ClassReplyResult result = new ClassReplyResult();
		try {

			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");

		} catch (JSONException e) {
			e.printStackTrace();
			// -1 tells a parse failure apart from a missing status field, which optInt reads as 0.
			result.status = -1;
		}

		return result;
	}

	public class ClassReplyResult extends HttpInvokeResult {

		public int status;

		public String msg;

	}

	/**
	 * 提交课程评论
	 * @param classid
	 * @param Teachid
	 * @param Star
	 * @param Content
	 */
	public ClassReplyInvokeItem(int classid, int Teachid,int Star, String Content) {
		
		StringBuilder url = new StringBuilder();
		url.append(APIConfiguration.getBaseUrl())
				.append("Dynamic/Class/classReply?")
				.append(APIConfiguration.getCustIdAndToken());

		HashMap<String, String> mRequestParams = new HashMap<String, String>();
		// The int arguments are stored as decimal strings, so for example a Star of 5 is put under
		// star as the string "5".
		mRequestParams.put("classid", String.valueOf(classid));
		mRequestParams.put("teachid", String.valueOf(Teachid));
		mRequestParams.put("star", String.valueOf(Star));
		mRequestParams.put("content", Content);

		SetRequestParams(mRequestParams);
		RequestHttpInvokeItem(true);

		SetUrl(url.toString());

	}
}
