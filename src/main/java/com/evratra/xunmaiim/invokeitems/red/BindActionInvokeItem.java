/*
 * Binds an external account to the user's red-envelope account. The constructor sends the account
 * type, account number and password with version 1 to the outacct/bind path. DeserializeResult
 * converts the JSON reply into a BindActionInvokeItemResult, which getOutput hands back. On
 * failure the server's message is both stored and shown as a toast.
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
 * 绑定账户
 */
public class BindActionInvokeItem extends RedBaseHttpInvokeItem {

    public class BindActionInvokeItemResult extends RedHttpInvokeResult {

        public int respCode;
        public boolean result;
        public String respMsg;
        public String data;

    }

    @Override
    public BindActionInvokeItemResult getOutput() {
        return (BindActionInvokeItemResult) GetResultObject();
    }

    /**
     * The password argument is sent under the key tradePwd; the customer id and token ride in the
     * URL query string, not in these parameters.
     */
    public BindActionInvokeItem(String accType, String acctNo, String password) {
        String url = APIConfiguration.getBaseUrl() + "xm-prp/outacct/bind?" + APIConfiguration.getRedCustIdAndToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("version", "1");
        params.put("accType", accType);
        params.put("acctNo", acctNo);
        params.put("tradePwd", password);

        this.SetRequestParams(params);
        RequestHttpInvokeItem(true);

        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String str) {
        BindActionInvokeItemResult result = new BindActionInvokeItemResult();
        JSONObject returnObject = JSON.parseObject(str);
        result.respCode = returnObject.getInteger("respCode");
        result.result = returnObject.getBoolean("result");

        // Both flags must agree: result true with respCode 0 stores the fixed success text and the
        // data field; anything else copies respMsg and leaves data null.
        if (returnObject.getBoolean("result") && returnObject.getInteger("respCode") == 0) {
            result.respMsg = "绑定成功";
            // getString returns the text form of data, so a nested object would arrive here as its
            // JSON text.
            result.data = returnObject.getString("data");

        } else {
            result.respMsg = returnObject.getString("respMsg");
            QYXApplication.showToast(result.respMsg);
        }
        return result;
    }

}
