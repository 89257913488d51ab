/*
 * Sends a reward for a dynamic. The constructor starts from APIConfiguration's base parameter map
 * and adds dynamicId, textPwd, amount, reqNo and content. It passes them as request parameters
 * rather than in the URL. The response's respCode, result and respMsg are stored in a
 * RedHttpInvokeResult subclass.
 */
package com.evratra.xunmaiim.activity.dynamic;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardCustInvokeItem extends BaseHttpInvokeItem {

    public RewardCustInvokeItemResult getOutPut() {
        return (RewardCustInvokeItemResult) GetResultObject();
    }

    public RewardCustInvokeItem(String dynamicId, String textPwd, String amount, String reqNo, String content) {
        String url = APIConfiguration.getBaseUrl() + "xm-prp/reward/send";

        // The five reward fields go on top of whatever getRequestBaseMap supplies, and any key of
        // the same name is overwritten.
        HashMap<String, String> mRequestParams = APIConfiguration.getRequestBaseMap();
        mRequestParams.put("dynamicId", dynamicId);
        mRequestParams.put("textPwd", textPwd);
        mRequestParams.put("amount", amount);
        mRequestParams.put("reqNo", reqNo);
        mRequestParams.put("content", content);

        SetRequestParams(mRequestParams);
        RequestHttpInvokeItem(true);
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        RewardCustInvokeItemResult result = new RewardCustInvokeItemResult();

        JSONObject json = null;
        try {
            json = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An unparseable body makes the whole result null.
        if (json == null) {
            result = null;
        } else {
            // The opt getters give 0, false and "" for absent keys, so a missing "result" reads as
            // false.
            result.respCode = json.optInt("respCode");
            result.result = json.optBoolean("result");
            result.respMsg = json.optString("respMsg");
        }
        return result;
    }

    public class RewardCustInvokeItemResult extends RedHttpInvokeResult {

    }
}
