/*
 * Adds an entry through addCustGlorious, passing an id when one is given. The constructor puts
 * time, encoded content, the optional id and the cust id and token string into the URL.
 * DeserializeResult reads status and msg from the JSON reply.
 */
package com.evratra.xunmaiim.invokeitems.person;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONObject;

public class SetCustGloriousInvokeItem extends HttpInvokeItem
{

	public SetCustGloriousInvokeItem(String time, String content,String id)
	{
		String url = null;
		// A null or empty id selects the URL without an id parameter; for example, id "7" adds
		// "&id=7" just before the cust id and token string.
		if (null!=id&&!id.isEmpty()&&!id.equals("")) {
			// time is appended as given; content is url-encoded.
			url = APIConfiguration.getBaseUrl() + "Cust/Cust/addCustGlorious?time=" + time + "&content=" + StringUtils.encodeParams(content)+ "&id="+id+"&"
					+ APIConfiguration.getCustIdAndToken();
		}else{
			url = APIConfiguration.getBaseUrl() + "Cust/Cust/addCustGlorious?time=" + time + "&content=" + StringUtils.encodeParams(content)+ "&"
					+ APIConfiguration.getCustIdAndToken();
		}

		SetUrl(url);
	}

	@Override
	protected Object DeserializeResult(String responseBody) throws Exception
	{
		SetCustGloriousInvokeItemResult result = new SetCustGloriousInvokeItemResult();
		try
		{
			JSONObject json = new JSONObject(responseBody);
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		}
		catch (Exception e)
		{

		}
		return result;
	}
	
	public SetCustGloriousInvokeItemResult getOutput() {
		return (SetCustGloriousInvokeItemResult)GetResultObject();
	}
	
	public class SetCustGloriousInvokeItemResult{
		public int status;
		public String msg;
	}
}
