/*
 * Queries the rewards of one dynamic. The customer id and token go into the URL query, and
 * dynamicId is the only request parameter. From the response, respCode and result are stored along
 * with RewardData entries parsed from "data"; respMsg is not read.
 */
package com.evratra.xunmaiim.activity.dynamic;

import com.evratra.xunmaiim.activity.dynamic.data.RewardData;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardQueryInvokeItem extends BaseHttpInvokeItem {

    public RewardQueryInvokeItemResult getOutPut() {
        return (RewardQueryInvokeItemResult) GetResultObject();
    }

    public RewardQueryInvokeItem(String dynamicId) {
        String url = APIConfiguration.getBaseUrl() + "xm-prp/reward/query?"
                + APIConfiguration.getRedCustIdAndToken();
        // A fresh map holding only dynamicId is used here. Credentials come from
        // getRedCustIdAndToken in the URL instead of getRequestBaseMap.
        HashMap<String, String> mRequestParams = new HashMap<>();
        mRequestParams.put("dynamicId", dynamicId);
        SetRequestParams(mRequestParams);
        RequestHttpInvokeItem(true);
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        RewardQueryInvokeItemResult result = new RewardQueryInvokeItemResult();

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
            result.respCode = json.optInt("respCode");
            result.result = json.optBoolean("result");
            JSONArray array = json.optJSONArray("data");
            // Without a "data" array, rewardDatas keeps the empty list from its initializer.
            if (array != null) {
                result.rewardDatas = RewardData.deserializeRewardDatas(array);
            }
        }
        return result;
    }

    public class RewardQueryInvokeItemResult extends RedHttpInvokeResult {
        /**
         * The field has package-private access, so only classes in this package can read it from
         * the result.
         */
        ArrayList<RewardData> rewardDatas = new ArrayList<>();
    }
}
