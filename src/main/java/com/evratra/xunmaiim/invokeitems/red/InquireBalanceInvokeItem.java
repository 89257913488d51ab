/*
 * Queries a recharge by its request number. The constructor sends version, deviceInfo and reqNo to
 * the trade/recharge/query path. DeserializeResult keeps only the result flag and respCode, so the
 * reply's message and any data are dropped, and no toast is shown.
 */
package com.evratra.xunmaiim.invokeitems.red;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RedHttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.RedBaseHttpInvokeItem;

import java.util.HashMap;

/**
 * 充值查询
 */
public class InquireBalanceInvokeItem extends RedBaseHttpInvokeItem {

    /**
     * Callers see only these two status fields; nothing else from the reply is kept.
     */
    public class InquireBalanceInvokeItemResult extends RedHttpInvokeResult {

        public int respCode;
        public boolean result;

    }

    @Override
    public InquireBalanceInvokeItemResult getOutput() {
        return (InquireBalanceInvokeItemResult) GetResultObject();
    }

    /**
     * reqNo is sent unchanged; version and deviceInfo are always "1".
     */
    public InquireBalanceInvokeItem(String reqNo) {
        String url = APIConfiguration.getBaseUrl() + "xm-prp/trade/recharge/query?" + APIConfiguration.getRedCustIdAndToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("version", "1");
        params.put("deviceInfo", "1");
        params.put("reqNo",reqNo);

        this.SetRequestParams(params);
        RequestHttpInvokeItem(true);

        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String str) {
        InquireBalanceInvokeItemResult result = new InquireBalanceInvokeItemResult();
        JSONObject returnObject = JSON.parseObject(str);
        result.respCode = returnObject.getInteger("respCode");
        // Because only these two keys are read, a reply missing either one throws
        // NullPointerException on unboxing.
        result.result = returnObject.getBoolean("result");

        return result;
    }

}
