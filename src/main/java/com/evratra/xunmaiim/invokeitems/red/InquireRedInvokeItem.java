/*
 * Looks up one red envelope by id for the current user, one page at a time. The constructor sends
 * version, the configured user name, rpId and pageNum to the rp/query/single path.
 * DeserializeResult keeps the data object when the reply reports success and keeps the server's
 * message otherwise. getOutput returns the parsed result.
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
 * 查询红包
 */
public class InquireRedInvokeItem extends RedBaseHttpInvokeItem {

    public class InquireRedInvokeItemResult extends RedHttpInvokeResult {

        public int respCode;
        public boolean result;
        public String respMsg;
        public JSONObject data;

    }

    @Override
    public InquireRedInvokeItemResult getOutput() {
        return (InquireRedInvokeItemResult) GetResultObject();
    }

    /**
     * pageNum arrives already as text and is sent as given, so the caller controls its format.
     */
    public InquireRedInvokeItem(String rpId, String pageNum) {
        String url = APIConfiguration.getBaseUrl() + "xm-prp/rp/query/single?" + APIConfiguration.getRedCustIdAndToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("version", "1");
        params.put("custName", QYXApplication.config.getUserName());
        params.put("rpId",rpId);
        params.put("pageNum",pageNum);

        this.SetRequestParams(params);
        RequestHttpInvokeItem(true);

        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String str) {
        InquireRedInvokeItemResult result = new InquireRedInvokeItemResult();
        JSONObject returnObject = JSON.parseObject(str);
        result.respCode = returnObject.getInteger("respCode");
        result.result = returnObject.getBoolean("result");

        // Success requires result true and respCode 0; for example, result true with respCode 2
        // leaves data null and keeps the server's respMsg.
        if (returnObject.getBoolean("result") && returnObject.getInteger("respCode") == 0) {
            result.respMsg = "查询成功";
            result.data = returnObject.getJSONObject("data");

        } else {
            // No toast is shown here: the failure text is only stored in respMsg, so displaying it
            // is left to whoever reads getOutput.
            result.respMsg = returnObject.getString("respMsg");
        }
        return result;
    }

}
