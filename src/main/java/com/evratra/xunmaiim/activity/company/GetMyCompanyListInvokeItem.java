/*
 * Builds the getEntList request for a list type and page, and parses the reply's data array into
 * CompanyEntity objects. The caller constructs it, the base class runs the request and passes the
 * reply to DeserializeResult, and getOutPut hands back the parsed result.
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
 * 企业列表. type 1: the enterprises I belong to (contacts tab); type 2: every enterprise, to pick
 * one when applying for an OA binding. page 0 asks for the whole list.
 */
public class GetMyCompanyListInvokeItem extends BaseHttpInvokeItem {

	public GetMyCompanyListInvokeItemResult getOutPut() {
		return (GetMyCompanyListInvokeItemResult) GetResultObject();
	}

	public GetMyCompanyListInvokeItem(int type, int page) {
		// type and page are ints placed straight into the query; the customer id and token follow.
		String strUrl = APIConfiguration.getBaseUrl() + "Organization/Organization/getEntList?" + "type=" + type + "&page=" + page + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(strUrl);
	}

	/**
	 * companies is empty, never null, when the reply has no data array.
	 */
	public class GetMyCompanyListInvokeItemResult extends HttpInvokeResult {
		public ArrayList<CompanyEntity> companies = new ArrayList<CompanyEntity>();
	}

	@Override
	protected Object DeserializeResult(String result) {
		// Made first, so a malformed reply still returns an object whose companies list is empty.
		GetMyCompanyListInvokeItemResult listResult = new GetMyCompanyListInvokeItemResult();
		try {
			JSONObject jsonObject = new JSONObject(result);
			listResult.status = jsonObject.optInt("status");
			listResult.msg = jsonObject.optString("msg");
			JSONArray data = jsonObject.optJSONArray("data");
			if (data != null) {
				for (int i = 0; i < data.length(); i++) {
					// Entries that are not JSON objects are skipped; missing keys inside an object
					// become 0 or the empty string through optInt and optString.
					JSONObject jo = data.optJSONObject(i);
					if (jo == null) {
						continue;
					}
					CompanyEntity company = new CompanyEntity();
					company.entid = jo.optInt("entid");
					company.entname = jo.optString("entname");
					company.logo = jo.optString("logo");
					company.custid = jo.optString("custid");
					company.status = jo.optInt("status");
					company.createtime = jo.optString("createtime");
					company.updatetime = jo.optString("updatetime");
					company.owner = jo.optString("owner");
					company._iscreator = jo.optInt("_iscreator");
					listResult.companies.add(company);
				}
			}
		} catch (JSONException e) {
			// Parse failures are logged and the partly filled result is returned, so status and
			// msg hold whatever was read before the error.
			e.printStackTrace();
		}
		return listResult;
	}
}
