/*
 * Asks the server to check a trade password for the current user. The constructor sends version 1,
 * the configured user name and the password to the acct/setting/checkPwd path. DeserializeResult
 * reduces the reply to the result flag, respCode and a message, and toasts the server's message
 * when the check does not pass.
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
 * 校验交易密码
 */
public class CheckPwdInvokeItem extends RedBaseHttpInvokeItem {

    /**
     * There is no data field, so the outcome is carried entirely by result, respCode and respMsg.
     */
    public class CheckPwdInvokeItemResult extends RedHttpInvokeResult {

        public int respCode;
        public boolean result;
        public String respMsg;

    }

    @Override
    public CheckPwdInvokeItemResult getOutput() {
        return (CheckPwdInvokeItemResult) GetResultObject();
    }

    public CheckPwdInvokeItem(String pwd) {
        String url = APIConfiguration.getBaseUrl() + "xm-prp/acct/setting/checkPwd?" + APIConfiguration.getRedCustIdAndToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("version", "1");
        params.put("custName", QYXApplication.config.getUserName());
        // The password to check is sent under the key oldPwd.
        params.put("oldPwd", pwd);

        this.SetRequestParams(params);
        RequestHttpInvokeItem(true);

        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String str) {
        CheckPwdInvokeItemResult result = new CheckPwdInvokeItemResult();
        JSONObject returnObject = JSON.parseObject(str);
        result.respCode = returnObject.getInteger("respCode");
        result.result = returnObject.getBoolean("result");

        // A pass needs result true and respCode 0; result true with respCode 1 is treated as
        // failure and toasted.
        if (returnObject.getBoolean("result") && returnObject.getInteger("respCode") == 0) {
            result.respMsg = "成功";

        } else {
            result.respMsg = returnObject.getString("respMsg");
            QYXApplication.showToast(result.respMsg);
        }
        return result;
    }

}
