/*
 * Builds the getDepartList request URL for one enterprise and department, then turns the JSON
 * reply into a result holding the creator flag, the child departments and the employees directly
 * under that department. A caller constructs the item with the two ids and lets the base class run
 * the request. It then reads getOutPut, whose object is the one DeserializeResult filled.
 */
package com.evratra.xunmaiim.activity.company;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门列表: the departments and the employees directly under one department of an enterprise
 * (departid 0 = the enterprise's top level). data: {_iscreator, departs[{departid, departname,
 * pid}], custs[{custid, nickname, mobile, position}]}.
 */
public class GetDepartListInvokeItem extends BaseHttpInvokeItem {

	public GetDepartListInvokeItemResult getOutPut() {
		// Cast to the type that DeserializeResult returns.
		return (GetDepartListInvokeItemResult) GetResultObject();
	}

	public GetDepartListInvokeItem(int entid, int departid) {
		// Both ids are ints, so they go into the query string as they are; the customer id and
		// token parameters come last.
		String strUrl = APIConfiguration.getBaseUrl() + "Organization/Organization/getDepartList?" + "entid=" + entid + "&departid=" + departid + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(strUrl);
	}

	/**
	 * Both lists are empty, never null, when the reply has no data.
	 */
	public class GetDepartListInvokeItemResult extends HttpInvokeResult {
		public int _iscreator;
		public ArrayList<DepartmentEntity> departments = new ArrayList<DepartmentEntity>();
		public ArrayList<EmployeeEntity> employees = new ArrayList<EmployeeEntity>();
	}

	@Override
	protected Object DeserializeResult(String result) {
		// Created before parsing, so a reply that fails to parse still yields a result object with
		// empty lists instead of null.
		GetDepartListInvokeItemResult listResult = new GetDepartListInvokeItemResult();
		try {
			JSONObject jsonObject = new JSONObject(result);
			listResult.status = jsonObject.optInt("status");
			listResult.msg = jsonObject.optString("msg");
			JSONObject data = jsonObject.optJSONObject("data");
			if (data != null) {
				// optInt yields 0 for a missing key, so a missing _iscreator, departid or pid all
				// read as 0.
				listResult._iscreator = data.optInt("_iscreator");
				JSONArray departs = data.optJSONArray("departs");
				for (int i = 0; departs != null && i < departs.length(); i++) {
					JSONObject jo = departs.optJSONObject(i);
					// Array entries that are not JSON objects are skipped rather than added as
					// empty entities.
					if (jo == null) {
						continue;
					}
					DepartmentEntity department = new DepartmentEntity();
					department.departid = jo.optInt("departid");
					department.departname = jo.optString("departname");
					department.pid = jo.optInt("pid");
					listResult.departments.add(department);
				}
				JSONArray custs = data.optJSONArray("custs");
				for (int i = 0; custs != null && i < custs.length(); i++) {
					JSONObject jo = custs.optJSONObject(i);
					if (jo == null) {
						continue;
					}
					EmployeeEntity employee = new EmployeeEntity();
					employee.custid = jo.optString("custid");
					employee.nickname = jo.optString("nickname");
					employee.mobile = jo.optString("mobile");
					employee.position = jo.optString("position");
					listResult.employees.add(employee);
				}
			}
		} catch (JSONException e) {
			// A parse error is only logged; whatever fields and entries were read before it stay
			// in the returned result.
			e.printStackTrace();
		}
		return listResult;
	}
}
