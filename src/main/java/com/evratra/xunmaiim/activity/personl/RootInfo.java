/*
 * Builds the request for the custRootNew endpoint and turns its JSON reply into a RootInfoResult.
 * The constructor puts the given code, a fixed version of 14 and the user's id and token into the
 * URL. DeserializeResult reads status, msg and the optional data object, and getOutput returns the
 * parsed result.
 */
package com.evratra.xunmaiim.activity.personl;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RootData;
import com.evratra.xunmaiim.serializations.RootSerializer;

import org.json.JSONObject;

public class RootInfo extends HttpInvokeItem {

	public RootInfo(String rootcode) {
		String url = APIConfiguration.getBaseUrl() + "Xunmai/XMBind/custRootNew" + "?" 
				+ "xunmaicode" + "=" + rootcode + "&" + "version" + "=" + "14" + "&" + APIConfiguration.getCustIdAndToken(); 
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String ret) throws Exception{
		RootInfoResult outputs = new RootInfoResult();
		
		try {
			JSONObject data = new JSONObject(ret);
			outputs.status = data.optInt("status");
			outputs.msg = data.optString("msg");
			
			JSONObject data2 = data.optJSONObject("data");
			// When the reply has no data object, user keeps its default empty RootData rather than
			// becoming null.
			if (data2 != null) {
				outputs.user = RootSerializer.deserializeUser(data2);
			}
		} catch (Exception ex) {
			throw ex;
		}
		
		return outputs;
	}
	
	public RootInfoResult getOutput(){
		return (RootInfoResult)GetResultObject();
	}
	
	public class RootInfoResult{
		public int status;
		public String msg;
		public RootData user = new RootData();
		
	}
}
