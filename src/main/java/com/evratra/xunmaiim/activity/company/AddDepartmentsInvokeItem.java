/*
 * Builds the request for creating or editing a department and parses the JSON reply into a status
 * and message result. Which endpoint is used depends only on which constructor is called: three
 * arguments create, four arguments update. Both constructors end by handing the finished URL to
 * SetUrl, and the parse step is the same for both.
 */
package com.evratra.xunmaiim.activity.company;

import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDepartmentsInvokeItem extends BaseHttpInvokeItem {
	
	public AddDepartmentsInvokeItemResult getOutPut()
	{
		return (AddDepartmentsInvokeItemResult) GetResultObject();
	}
	
	/**
	 * 添加部门
	 * @param entId 单位id
	 * @param parentDepartId 父部门
	 * @param departName 部门名称
	 */
	public AddDepartmentsInvokeItem(int entId, int parentDepartId, String departName){
		// Create request: the department name is URL-encoded, the numeric ids go in as plain text,
		// and pid carries the parent department id.
		String strUrl = APIConfiguration.getBaseUrl()+ "Organization/Organization/createDepart?" + "departname=" + StringUtils.encodeParams(departName) + "&"
				+ "entid=" + entId + "&pid=" + parentDepartId + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(strUrl);
	}
	
	/**
	 * 修改部门信息
	 * @param departId 部门id
	 * @param entId 单位id
	 * @param parentDepartId 父部门
	 * @param departName 部门名称
	 */
	public AddDepartmentsInvokeItem(int departId, int entId, int parentDepartId, String departName){
		// Update request, chosen by the four-int-and-string overload. Every id is an int, so
		// passing them in the wrong order still compiles and sends the wrong ids; the order is
		// departId, entId, parentDepartId.
		String strUrl = APIConfiguration.getBaseUrl()+ "Organization/Organization/updateDepart?" + "departid=" + departId + "&"
				+ "departname=" + StringUtils.encodeParams(departName) + "&"
				+ "entid=" + entId + "&pid=" + parentDepartId + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(strUrl);
	}
	public class AddDepartmentsInvokeItemResult extends HttpInvokeResult
	{
	}
	
	@Override
	protected Object DeserializeResult(String result) {
		AddDepartmentsInvokeItemResult addDepartsInvokeResult = new AddDepartmentsInvokeItemResult();
		// Malformed JSON is logged and the result is returned anyway with whatever fields were set
		// before the failure.
		try {
			JSONObject jsonObject = new JSONObject(result);
			addDepartsInvokeResult.status = jsonObject.optInt("status");
			addDepartsInvokeResult.msg = jsonObject.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addDepartsInvokeResult;
	}
	
}
