/*
 * Fetches the external accounts bound to the current user. The constructor sends only version 1 to
 * the outacct/bind/query path, and identity travels in the customer-id-and-token query string.
 * DeserializeResult turns the reply into a result whose data is a JSON array on success, and
 * getOutput returns that parsed result.
 */
package com.evratra.xunmaiim.invokeitems.red;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.RedBaseHttpInvokeItem;

import java.util.HashMap;

/**
 * 获取绑定账户
 */
public class BindDataInvokeItem extends RedBaseHttpInvokeItem {

    public class BindDataInvokeItemResult extends RedHttpInvokeResult {

        public int respCode;
        public boolean result;
        public String respMsg;
        /**
         * Array taken from the reply's data field; null whenever the reply reports failure.
         */
        public JSONArray data;

    }

    @Override
    public BindDataInvokeItemResult getOutput() {
        return (BindDataInvokeItemResult) GetResultObject();
    }

    public BindDataInvokeItem() {
        String url = APIConfiguration.getBaseUrl() + "xm-prp/outacct/bind/query?" + APIConfiguration.getRedCustIdAndToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("version", "1");

        this.SetRequestParams(params);
        RequestHttpInvokeItem(true);

        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String str) {
        BindDataInvokeItemResult result = new BindDataInvokeItemResult();
        JSONObject returnObject = JSON.parseObject(str);
        result.respCode = returnObject.getInteger("respCode");
        result.result = returnObject.getBoolean("result");

        // With result true, respCode 0 and data [], the result holds an empty array rather than
        // null, so an empty list differs from a failed call. A success reply that has no data key
        // still leaves null here.
        if (returnObject.getBoolean("result") && returnObject.getInteger("respCode") == 0) {
            result.respMsg = "成功";
            result.data = returnObject.getJSONArray("data");

        } else {
            result.respMsg = returnObject.getString("respMsg");
            QYXApplication.showToast(result.respMsg);
        }
        return result;
    }

}
