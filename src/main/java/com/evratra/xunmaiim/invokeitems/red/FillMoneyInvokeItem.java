/*
 * Starts a recharge of the user's balance. The constructor sends version, deviceInfo, the
 * configured user name, amount, reason, the caller's request number and the channel to the
 * trade/recharge path. On success DeserializeResult keeps data as text; otherwise it stores the
 * server's respMsg and shows it as a toast. getOutput returns that result.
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
 * 充值
 */
public class FillMoneyInvokeItem extends RedBaseHttpInvokeItem {

    public class FillMoneyInvokeItemResult extends RedHttpInvokeResult {

        public int respCode;
        public boolean result;
        public String respMsg;
        public String data;

    }

    @Override
    public FillMoneyInvokeItemResult getOutput() {
        return (FillMoneyInvokeItemResult) GetResultObject();
    }

    /**
     * amount is passed on as the given text, with no formatting or checking here. txnChannel
     * becomes decimal text, so 2 is sent as "2". InquireBalanceInvokeItem takes a reqNo of the
     * same name for the recharge query path.
     */
    public FillMoneyInvokeItem(String amount, String reason, String reqNo, int txnChannel) {
        String url = APIConfiguration.getBaseUrl() + "xm-prp/trade/recharge?" + APIConfiguration.getRedCustIdAndToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("version", "1");
        params.put("deviceInfo", "1");
        params.put("custName", QYXApplication.config.getUserName());
        params.put("amount", amount);
        params.put("reqNo", reqNo);
        params.put("txnChannel",String.valueOf(txnChannel));
        params.put("reason", reason);

        this.SetRequestParams(params);
        RequestHttpInvokeItem(true);

        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String str) {
        FillMoneyInvokeItemResult result = new FillMoneyInvokeItemResult();
        JSONObject returnObject = JSON.parseObject(str);
        result.respCode = returnObject.getInteger("respCode");
        result.result = returnObject.getBoolean("result");

        if (returnObject.getBoolean("result") && returnObject.getInteger("respCode") == 0) {
            result.respMsg = "成功";
            // data is kept as text; a nested object would arrive as its JSON text.
            result.data = (String)returnObject.getString("data");

        } else {
            result.respMsg = returnObject.getString("respMsg");
            QYXApplication.showToast(result.respMsg);
        }
        return result;
    }

}
