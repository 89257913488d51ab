/*
 * Loads the user's overall red-envelope summary. The constructor sends deviceInfo and version,
 * both "1", to the rp/query/all path. DeserializeResult copies result and respCode and hands the
 * data object to RedData.TotalRedDetail.getTotalRedDetail. It stores no message and shows no
 * toast, so callers must inspect result and respCode themselves.
 */
package com.evratra.xunmaiim.invokeitems.red;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.activity.redenvelopes.RedData;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.RedBaseHttpInvokeItem;

import java.util.HashMap;

/**
 * 获取总红包信息
 */
public class CheckTotalRedInvokeItem extends RedBaseHttpInvokeItem {

    public class CheckTotalRedInvokeItemResult extends RedHttpInvokeResult {

        public int respCode;
        public boolean result;
        public RedData.TotalRedDetail totalRedDetail;

        /**
         * Starts with an empty detail, so totalRedDetail is non-null when the reply carries no
         * data.
         */
        public CheckTotalRedInvokeItemResult(){
            totalRedDetail = new RedData.TotalRedDetail();
        }

    }

    @Override
    public CheckTotalRedInvokeItemResult getOutput() {
        return (CheckTotalRedInvokeItemResult) GetResultObject();
    }

    public CheckTotalRedInvokeItem() {
        String url = APIConfiguration.getBaseUrl() + "xm-prp/rp/query/all?" + APIConfiguration.getRedCustIdAndToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("deviceInfo", "1");
        params.put("version", "1");

        this.SetRequestParams(params);
        RequestHttpInvokeItem(true);

        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String str) {
        CheckTotalRedInvokeItemResult result = new CheckTotalRedInvokeItemResult();
        JSONObject returnObject = JSON.parseObject(str);
        result.respCode = returnObject.getInteger("respCode");
        // The detail is built whenever data is present, whatever result and respCode say, so a
        // failed reply that still carries data yields a filled detail.
        result.result = returnObject.getBoolean("result");
        // Parsing the text form of data accepts it both as a nested object and as a JSON string.
        Object data = returnObject.get("data");
        JSONObject jsondata = data == null ? null : JSON.parseObject(data.toString());
        if (jsondata != null) {
            result.totalRedDetail = RedData.TotalRedDetail.getTotalRedDetail(jsondata);
        }
        return result;
    }

}
