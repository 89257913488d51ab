/*
 * Builds the request that saves a friend's remark name, phone numbers and memo as query
 * parameters, and parses the reply into a bare status and message. The base class runs the request
 * and feeds the body to DeserializeResult. getOutPut casts what that method returned, which is
 * null when the body is not a JSON object.
 */
package com.evratra.xunmaiim.activity.remark;

import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置备注信息
 *
 */
public class SetFriendMemoInvokeItem extends BaseHttpInvokeItem {

    public SetFriendMemoInvokeItemResult getOutPut() {

        return (SetFriendMemoInvokeItemResult) GetResultObject();
    }

    public SetFriendMemoInvokeItem(String custid, String nickname,
                                   String phonenumber,String memo) {
        // Only nickname and memo pass through StringUtils.encodeParams; custid and the
        // comma-joined phone list are appended as given.
        String url = APIConfiguration.getBaseUrl() + "Friend/Friend/setFriendMemo"
                + "?custid=" + custid + "&nickname=" + StringUtils.encodeParams(nickname) + "&phonenumber="
                + phonenumber + "&memo=" + StringUtils.encodeParams(memo) + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String jsonString) {

        SetFriendMemoInvokeItemResult result = new SetFriendMemoInvokeItemResult();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            result = null;
        } else {
            // A missing status field reads as 0 through optInt, which callers treat as success.
            result.status = jsonObject.optInt("status");
            result.msg = jsonObject.optString("msg");
        }

        return result;
    }

    public class SetFriendMemoInvokeItemResult extends HttpInvokeResult {


    }

}
