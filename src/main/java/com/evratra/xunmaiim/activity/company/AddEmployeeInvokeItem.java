package com.evratra.xunmaiim.activity.company;

import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the add or update request for an enterprise member; the reply is reduced to status and
 * msg.
 */
public class AddEmployeeInvokeItem extends BaseHttpInvokeItem {
	
	public AddEmployeeInvokeItemResult getOutPut()
	{
		return (AddEmployeeInvokeItemResult) GetResultObject();
	}
	
	/**
	 * 添加员工
	 * @param departid 部门id
	 * @param entid 单位编号
	 * @param mobile 手机
	 * @param nickname 姓名
	 * @param position 职位
	 */
	public AddEmployeeInvokeItem(int departid, int entid, String mobile, String nickname, String position){
		// Adding identifies the person by mobile because no custid exists yet.
		String strUrl = APIConfiguration.getBaseUrl() + "Organization/Organization/addEntCust?"
				+ "departid=" + departid + "&" + "entid=" + entid + "&mobile=" + StringUtils.encodeParams(mobile) + "&"
				+ "nickname=" + StringUtils.encodeParams(nickname) + "&position=" + StringUtils.encodeParams(position) + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(strUrl);
	}
	
	/**
	 * 修改员工信息
	 * @param custid 用户id
	 * @param departid 部门id
	 * @param entid 单位编号
	 * @param nickname 姓名
	 * @param position 职位
	 */
	public AddEmployeeInvokeItem(String custid,int departid, int entid, String position, String nickname){
		// Unlike the add constructor, this one takes position before nickname. Both are Strings,
		// so swapping them still compiles. No mobile is sent on update.
		String strUrl = APIConfiguration.getBaseUrl() + "Organization/Organization/updateEntCust?"
				+ "custid=" + custid + "&" + "departid=" + departid + "&entid=" + entid + "&"
				+ "position=" + StringUtils.encodeParams(position) + "&nickname=" + StringUtils.encodeParams(nickname) + "&"
				+ APIConfiguration.getCustIdAndToken();
		SetUrl(strUrl);
	}
	public class AddEmployeeInvokeItemResult extends HttpInvokeResult
	{
	}
	@Override
	protected Object DeserializeResult(String result) {
		AddEmployeeInvokeItemResult addEmployeeResult = new AddEmployeeInvokeItemResult();
		try {
			JSONObject jsonObject = new JSONObject(result);
			addEmployeeResult.status = jsonObject.optInt("status");
			addEmployeeResult.msg = jsonObject.optString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return addEmployeeResult;
	}
}
