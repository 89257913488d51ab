/*
 * Removes one account binding, identified by bindId. The constructor sends version 1 and bindId to
 * the outacct/bind/clear path. DeserializeResult reads result and respCode, keeps the data text on
 * success, and otherwise stores the server's respMsg and shows it as a toast. getOutput returns
 * the deserialized result.
 */
package com.evratra.xunmaiim.invokeitems.red;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.RedBaseHttpInvokeItem;

import java.util.HashMap;

/**
 * 解除绑定账户
 */
public class CancelBindInvokeItem extends RedBaseHttpInvokeItem {

    public class CancelBindInvokeItemResult extends RedHttpInvokeResult {

        public int respCode;
        public boolean result;
        public String respMsg;
        public String data;

    }

    @Override
    public CancelBindInvokeItemResult getOutput() {
        return (CancelBindInvokeItemResult) GetResultObject();
    }

    /**
     * HashMap accepts a null bindId, so nothing here rejects a missing id before the request is
     * set up.
     */
    public CancelBindInvokeItem(String bindId) {
        String url = APIConfiguration.getBaseUrl() + "xm-prp/outacct/bind/clear?" + APIConfiguration.getRedCustIdAndToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("version", "1");
        params.put("bindId", bindId);

        this.SetRequestParams(params);
        RequestHttpInvokeItem(true);

        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String str) {
        CancelBindInvokeItemResult result = new CancelBindInvokeItemResult();
        JSONObject returnObject = JSON.parseObject(str);
        result.respCode = returnObject.getInteger("respCode");
        result.result = returnObject.getBoolean("result");

        // Only result true together with respCode 0 counts as success. For example, result false
        // with respCode 0 still falls into the else branch and toasts respMsg.
        if (returnObject.getBoolean("result") && returnObject.getInteger("respCode") == 0) {
            result.respMsg = "成功";
            result.data = returnObject.getString("data");

        } else {
            result.respMsg = returnObject.getString("respMsg");
            QYXApplication.showToast(result.respMsg);
        }
        return result;
    }

}
