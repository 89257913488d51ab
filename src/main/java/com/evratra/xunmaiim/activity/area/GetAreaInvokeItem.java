/*
 * Describes the request for one region level. The constructor sets the URL, and DeserializeResult
 * turns the JSON reply into a GetAreaInvokeItemResult that AreaHandle reads through getOutput. The
 * reply's data array maps, item by item, to AreaEntity rows built from each object's text and
 * isleaf fields.
 */
package com.evratra.xunmaiim.activity.area;

import android.text.TextUtils;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取地区
 * 
 * 
 */
public class GetAreaInvokeItem extends HttpInvokeItem {

	public GetAreaInvokeItemResult getOutput() {
		return (GetAreaInvokeItemResult) GetResultObject();
	}

	/**
	 * 构造函数
	 * 
	 */
	public GetAreaInvokeItem(String level, String parea) {
		String url = "";
		// The parea parameter is added only for a non-empty path, so the first level sends just
		// the level and the customer credentials string.
		if (!TextUtils.isEmpty(parea)) {
			url = APIConfiguration.getBaseUrl() + "Communal/AreaCN/areaSample?level=" + level + "&parea=" + parea + "&" + APIConfiguration.getCustIdAndToken();
		} else {
			url = APIConfiguration.getBaseUrl() + "Communal/AreaCN/areaSample?level=" + level + "&" + APIConfiguration.getCustIdAndToken();
		}
		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		GetAreaInvokeItemResult result = new GetAreaInvokeItemResult();
		try {
			JSONObject jsonObject = new JSONObject(responseBody);
			result.status = jsonObject.optInt("status");
			result.msg = jsonObject.optString("msg");

			// A missing or non-array data field leaves areaEntities empty rather than null.
			JSONArray jsonArray = jsonObject.optJSONArray("data");
			int size = jsonArray == null ? 0 : jsonArray.length();
			for (int i = 0; i < size; i++) {
				result.areaEntities.add(desAreaEtity(jsonArray.optJSONObject(i)));
			}
		} catch (JSONException e) {
			// On a parse error the partly filled result is still returned, so the caller gets a
			// non-null result.
			e.printStackTrace();
		}
		return result;
	}

	private AreaEntity desAreaEtity(JSONObject jsonObject) {
		return new AreaEntity(jsonObject.optString("text"), jsonObject.optInt("isleaf"));
	}

	/**
	 * 
	 * 返回结果封装类
	 */
	public class GetAreaInvokeItemResult extends HttpInvokeResult {
		public ArrayList<AreaEntity> areaEntities = new ArrayList<AreaEntity>();

	}
}
