/*
 * Builds the request for creating a company or renaming an existing one, and reads the server's
 * JSON reply into a status and message result; getOutPut casts whatever the base class holds as
 * its result object to that type.
 */
package com.evratra.xunmaiim.activity.company;

import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCompanyInvokeItem extends BaseHttpInvokeItem {
	
	public AddCompanyInvokeItemResult getOutPut()
	{
		return (AddCompanyInvokeItemResult) GetResultObject();
	}
	
	public AddCompanyInvokeItem(int entId, String companyName){
		String strUrl = "";
		// An entId of 0 selects the create endpoint, and any other value is sent as entid to the
		// update endpoint; in both cases the name is URL-encoded and the customer id and token
		// string is appended last.
		if(entId == 0){
			strUrl = APIConfiguration.getBaseUrl()+ "Organization/Organization/createEnt?" + "entname=" + StringUtils.encodeParams(companyName) + "&"
					+ APIConfiguration.getCustIdAndToken();
		}else{
			strUrl = APIConfiguration.getBaseUrl()+ "Organization/Organization/updateEnt?" + "entid=" + entId + "&" + "entname=" + StringUtils.encodeParams(companyName) + "&"
					+ APIConfiguration.getCustIdAndToken();
		}
		SetUrl(strUrl);
	}
	public class AddCompanyInvokeItemResult extends HttpInvokeResult
	{
	}
	@Override
	protected Object DeserializeResult(String result) {
		AddCompanyInvokeItemResult addCompanyResult = new AddCompanyInvokeItemResult();
		// If the reply is not valid JSON, the stack trace is printed and the result object is
		// still returned, not null; optInt yields 0 when "status" is absent.
		try {
			JSONObject jsonObject = new JSONObject(result);
			addCompanyResult.status = jsonObject.optInt("status");
			addCompanyResult.msg = jsonObject.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addCompanyResult;
	}
}
