/*
 * Requests one page of dynamics, 12 per page with the customer id and token in the URL, and parses
 * the response. DeserializeResult copies status and msg and hands the "data" array to
 * DynamicSerializer. A body that is not valid JSON makes the result null.
 */
package com.evratra.xunmaiim.activity.dynamic;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDynamicsInvokeItem extends BaseHttpInvokeItem {

    public GetDynamicsResult getOutPut() {
        return (GetDynamicsResult) GetResultObject();
    }

    public GetDynamicsInvokeItem(int page) {
        String url = APIConfiguration.getBaseUrl()
                + "Dynamic/Dynamic/getDynamicList?pageIndex=" + page + "&pageSize=12" + "&"
                + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String responseBody) {
        GetDynamicsResult result = new GetDynamicsResult();
        JSONObject json = null;
        try {
            json = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An unparseable body gives a null result, not one with status 0.
        if (json == null) {
            result = null;
        } else {
            result.status = json.optInt("status");
            result.msg = json.optString("msg");
            JSONArray array = json.optJSONArray("data");
            // Without a "data" array, dynamics is left null rather than empty, unlike the history
            // result's list.
            if (array != null) {
                result.dynamics = DynamicSerializer.deserializeDynamicEntitys(array);
            }
        }
        return result;
    }

    public class GetDynamicsResult extends HttpInvokeResult {
        public ArrayList<DynamicEntity> dynamics;
    }
}
