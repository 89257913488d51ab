/*
 * Requests one page of account billing records from the red-envelope service and turns the JSON
 * reply into a result object. The constructor builds the URL from the configured base address, the
 * bill path and the customer-id-and-token query string, and keeps the form parameters separately.
 * DeserializeResult parses the reply text, and getOutput returns the stored result cast to this
 * class's result type.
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
 * 查询流水
 */
public class BillingInquireInvokeItem extends RedBaseHttpInvokeItem {

    /**
     * Non-static inner class, so each instance belongs to an enclosing invoke item; data stays
     * null unless the reply reports success.
     */
    public class BillingInquireInvokeItemResult extends RedHttpInvokeResult {

        public int respCode;
        public boolean result;
        public String respMsg;
        public JSONObject data;

    }

    @Override
    public BillingInquireInvokeItemResult getOutput() {
        return (BillingInquireInvokeItemResult) GetResultObject();
    }

    public BillingInquireInvokeItem(int pageNum, int type) {
        String url = APIConfiguration.getBaseUrl() + "xm-prp/acct/bill?" + APIConfiguration.getRedCustIdAndToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("version", "1");
        params.put("custName", QYXApplication.config.getUserName());
        // Page number and type travel as decimal text, so pageNum 2 is sent as "2".
        params.put("pageNum",String.valueOf(pageNum));
        params.put("type",String.valueOf(type));

        this.SetRequestParams(params);
        RequestHttpInvokeItem(true);

        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String str) {
        BillingInquireInvokeItemResult result = new BillingInquireInvokeItemResult();
        JSONObject returnObject = JSON.parseObject(str);
        // getInteger and getBoolean return boxed values, so a reply without respCode or result
        // throws NullPointerException when unboxed here.
        result.respCode = returnObject.getInteger("respCode");
        result.result = returnObject.getBoolean("result");

        // Success needs both result true and respCode 0. For example, result true with respCode 3
        // takes the else branch, which copies and toasts the server's respMsg and leaves data
        // null.
        if (returnObject.getBoolean("result") && returnObject.getInteger("respCode") == 0) {
            result.respMsg = "查询成功";
            result.data = returnObject.getJSONObject("data");

        } else {
            result.respMsg = returnObject.getString("respMsg");
            QYXApplication.showToast(result.respMsg);
        }
        return result;
    }

}
