/*
 * Loads one page of the user's red-envelope records for a given year. The constructor sends
 * deviceInfo, version, pageNum, type and year to the rp/query/year path. DeserializeResult copies
 * result and respCode and converts the data object through RedData.YearRedDetail.getYearRedDetail.
 * No message is stored and no toast is shown, so the caller decides what a failure means.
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
 * 获取年度红包明细
 */
public class CheckYearRedInvokeItem extends RedBaseHttpInvokeItem {

    public class CheckYearRedInvokeItemResult extends RedHttpInvokeResult {

        public int respCode;
        public boolean result;
        public RedData.YearRedDetail yearRedDetail;

        /**
         * The default detail keeps yearRedDetail non-null when the reply lacks data.
         */
        public CheckYearRedInvokeItemResult(){
            yearRedDetail = new RedData.YearRedDetail();
        }

    }

    @Override
    public CheckYearRedInvokeItemResult getOutput() {
        return (CheckYearRedInvokeItemResult) GetResultObject();
    }

    /**
     * year is sent exactly as given, while type and pageNum become decimal text; type 1 and
     * pageNum 3 are sent as "1" and "3".
     */
    public CheckYearRedInvokeItem(String year, int type, int pageNum) {
        String url = APIConfiguration.getBaseUrl() + "xm-prp/rp/query/year?" + APIConfiguration.getRedCustIdAndToken();

        HashMap<String, String> params = new HashMap<>();
        params.put("deviceInfo", "1");
        params.put("version", "1");
        params.put("pageNum", String.valueOf(pageNum));
        params.put("type", String.valueOf(type));
        params.put("year", year);
        this.SetRequestParams(params);
        RequestHttpInvokeItem(true);

        SetUrl(url);
    }

    @Override
    protected Object DeserializeResult(String str) {
        CheckYearRedInvokeItemResult result = new CheckYearRedInvokeItemResult();
        JSONObject returnObject = JSON.parseObject(str);
        result.respCode = returnObject.getInteger("respCode");
        result.result = returnObject.getBoolean("result");
        // Parsing the text form of data accepts it both as a nested object and as a JSON string.
        Object data = returnObject.get("data");
        JSONObject jsondata = data == null ? null : JSON.parseObject(data.toString());
        // Conversion runs whenever data is present, regardless of result and respCode, so callers
        // should check those flags before trusting the detail.
        if (jsondata != null) {
            result.yearRedDetail = RedData.YearRedDetail.getYearRedDetail(jsondata);
        }
        return result;
    }

}
