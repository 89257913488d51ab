package com.evratra.xunmaiim.activity.shake;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShakePeopleInvokItem extends HttpInvokeItem {

	public class GetShakePeopleInvokItemResult{
		 /// <summary>
        /// 性别 1为男
        /// </summary>
        public int sex;
        /// <summary>
        /// 用户id
        /// </summary>
        public String custid;
        /// <summary>
        /// 距离
        /// </summary>
        public String distance;
        /// <summary>
        /// 昵称
        /// </summary>
        public String nickname;

		public int status;
		public String msg;
	}
	
	public GetShakePeopleInvokItemResult getOutput(){
		return (GetShakePeopleInvokItemResult)GetResultObject();
	}
	
	public GetShakePeopleInvokItem(String longitude,String latitude){
		String url = APIConfiguration.getBaseUrl() + "Shake/Shake/shake?longitude="+longitude+"&latitude="+latitude+"&"+APIConfiguration.getCustIdAndToken();
		SetUrl(url);
	}
	
	@Override
	protected Object DeserializeResult(String text) {
		GetShakePeopleInvokItemResult result =new GetShakePeopleInvokItemResult();
		// Always returns a result object. If the text is not valid JSON, status is set to -1
		// and the other fields keep their defaults (strings null).
		try {
			JSONObject json = new JSONObject(text);
			result.status=json.optInt("status");
			result.msg=json.optString("msg");
			// When "data" is absent, sex stays 0 and custid, distance and nickname stay null.
			JSONObject jsonObject = json.optJSONObject("data");
			if (jsonObject!=null) {
				result.sex=jsonObject.optInt("sex");
				result.distance=jsonObject.optString("distance");
				result.nickname=jsonObject.optString("nickname");
				result.custid=jsonObject.optString("custid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.status = -1;
		}
		
		return result;
	}

}
