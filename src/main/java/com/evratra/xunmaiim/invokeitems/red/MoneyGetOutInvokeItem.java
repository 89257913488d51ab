/*
 * Withdraws balance to a bound account. The constructor builds a request number and sends it with
 * version, the configured user name, amount, bindId, password and reason to the trade/withdraw
 * path. DeserializeResult keeps the data object on success. On failure it stores the server's
 * respMsg and shows it as a toast. getOutput returns that result.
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
 * 余额零钱提现
 */
public class MoneyGetOutInvokeItem extends RedBaseHttpInvokeItem {

    public class MoneyGetOutInvokeItemResult extends RedHttpInvokeResult {

        public int respCode;
        public boolean result;
        public String respMsg;
        public JSONObject data;

    }

    @Override
    public MoneyGetOutInvokeItemResult getOutput() {
        return (MoneyGetOutInvokeItemResult) GetResultObject();
    }

    public MoneyGetOutInvokeItem(String amount,String bindId,String pwd,String reason) {
        String url = APIConfiguration.getBaseUrl() + "xm-prp/trade/withdraw?" + APIConfiguration.getRedCustIdAndToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("version", "1");
        params.put("custName", QYXApplication.config.getUserName());
        params.put("amount",amount);
        // reqNo is the customer id's decimal text followed directly by the current time in
        // milliseconds, with no separator; id 42 at 1000 ms gives "421000". The value is fixed
        // when the item is constructed, so building a new item gives a new time component.
        params.put("reqNo", String.valueOf(QYXApplication.getCustId())+ String.valueOf(System.currentTimeMillis()));
        params.put("bindId",bindId);
        // The password argument is sent under the key textPwd.
        params.put("textPwd",pwd);
        params.put("reason",reason);

        this.SetRequestParams(params);
        RequestHttpInvokeItem(true);

        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String str) {
        MoneyGetOutInvokeItemResult result = new MoneyGetOutInvokeItemResult();
        JSONObject returnObject = JSON.parseObject(str);
        result.respCode = returnObject.getInteger("respCode");
        result.result = returnObject.getBoolean("result");

        // Only result true with respCode 0 stores the fixed success text and data; any other
        // combination copies respMsg, toasts it and leaves data null.
        if (returnObject.getBoolean("result") && returnObject.getInteger("respCode") == 0) {
            result.respMsg = "提现成功";
            result.data = returnObject.getJSONObject("data");

        } else {
            result.respMsg = returnObject.getString("respMsg");
            QYXApplication.showToast(result.respMsg);
        }
        return result;
    }

}
