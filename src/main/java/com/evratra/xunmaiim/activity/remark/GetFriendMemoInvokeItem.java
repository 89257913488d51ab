/*
 * Fetches one friend's stored remark and turns the JSON reply into a result holding a status, a
 * message and a QYXUserEntity. The constructor only sets the URL; the base class runs the request
 * and passes the body to DeserializeResult. getOutPut then casts whatever that method returned,
 * which is null when the body is not a JSON object.
 */
package com.evratra.xunmaiim.activity.remark;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取备注信息
 *
 */
public class GetFriendMemoInvokeItem extends BaseHttpInvokeItem {

    public GetFriendMemoInvokeItemResult getOutPut() {

        return (GetFriendMemoInvokeItemResult) GetResultObject();
    }

    public GetFriendMemoInvokeItem(String custid) {

        String url = APIConfiguration.getBaseUrl() + "Friend/Friend/getFriendMemo"
                + "?custid=" + custid + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }


    @Override
    protected Object DeserializeResult(String jsonString) {

        GetFriendMemoInvokeItemResult result = new GetFriendMemoInvokeItemResult();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            result = null;
        } else {
            // optInt and optString fall back to 0 and the empty string, so a reply without a
            // status field reads as status 0, which callers treat as success.
            result.status = jsonObject.optInt("status");
            result.msg = jsonObject.optString("msg");
            JSONObject dataJson = jsonObject.optJSONObject("data");
            if (dataJson != null) {
                result.qyxUserEntity = desQYXUserEntity(dataJson);
            }
        }

        return result;
    }

    private QYXUserEntity desQYXUserEntity(JSONObject json) {
        QYXUserEntity mQYXUserEntity = new QYXUserEntity();
        mQYXUserEntity.custid = json.optString("custid");
        // The server's nickname field fills remarkname; any missing field becomes an empty string.
        mQYXUserEntity.remarkname = json.optString("nickname");
        mQYXUserEntity.remarkPhonenumber = json.optString("phonenumber");
        mQYXUserEntity.remarkMemo = json.optString("memo");
        return mQYXUserEntity;
    }

    public class GetFriendMemoInvokeItemResult extends HttpInvokeResult {

        /**
         * Starts as an empty entity, so a parsed result never has a null entity, even when the
         * reply has no data object.
         */
        public QYXUserEntity qyxUserEntity = new QYXUserEntity();


    }

}
