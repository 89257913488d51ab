/*
 * Builds the people-search GET URL from a page number, a sex code and an area, then turns the JSON
 * reply into a result holding a list of users. SearchResultListActivity queues the item, and after
 * the request completes it reads the parsed result through getOutPut. A reply that is not valid
 * JSON yields a null result. A nonzero status yields an empty list along with the server's msg.
 */
package com.evratra.xunmaiim.activity.search;

import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.invokeitems.BaseHttpInvokeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPeopleInvokeItem extends BaseHttpInvokeItem {

    public SearchPeopleInvokeItem(int page, int sex, String area) {
        // Sex 2 means no filter and becomes an empty parameter, so sex=0 sends "sex=0" while sex=2
        // sends "sex=".
        String searchSex = "" + sex;
        if (sex == 2) {
            searchSex = "";
        }
        // The page size is fixed at 12 and interests is always empty, so callers page through 12
        // users per request starting from page 1.
        String url = APIConfiguration.getBaseUrl() + "Personell/Personell/search?sex=" + searchSex
                + "&area=" + area + "&interests=&pageIndex=" + page + "&pageSize=12&" + APIConfiguration.getCustIdAndToken();
        SetUrl(url);
    }

    public SearchPeopleInvokeItemResult getOutPut() {
        // Casts the base item's stored result; it is null when DeserializeResult could not parse
        // the body, and callers treat that null as a failed page.
        return (SearchPeopleInvokeItemResult) GetResultObject();
    }

    @Override
    protected Object DeserializeResult(String string_content) {
        SearchPeopleInvokeItemResult result = new SearchPeopleInvokeItemResult();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(string_content);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Text that JSONObject cannot parse leaves jsonObj null, and the whole result becomes null
        // rather than an empty list.
        if (jsonObj == null) {
            result = null;
        } else {
            result.status = jsonObj.optInt("status");
            result.msg = jsonObj.optString("msg");
            // Users are read only when status is 0. Other statuses keep status and msg and leave
            // arrayList empty, so the list screen sees zero rows.
            if (result.status == 0) {
                JSONArray jsonArray = jsonObj.optJSONArray("data");
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        result.arrayList.add(desQYXUserEntity(jsonArray.optJSONObject(i)));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies only custid, nickname, sex and area. Missing keys become "" or 0 through the opt*
     * getters, so a missing sex reads as 0.
     */
    private QYXUserEntity desQYXUserEntity(JSONObject object) {
        QYXUserEntity mQYXUserEntity = new QYXUserEntity();
        mQYXUserEntity.custid = object.optString("custid");
        mQYXUserEntity.nickname = object.optString("nickname");
        mQYXUserEntity.sex = object.optInt("sex");
        mQYXUserEntity.area = object.optString("area");
        return mQYXUserEntity;
    }

    /**
     * Non-static inner class, so it is created from the item instance; arrayList starts empty, so
     * it is never null.
     */
    public class SearchPeopleInvokeItemResult extends HttpInvokeResult {
        public ArrayList<QYXUserEntity> arrayList = new ArrayList<QYXUserEntity>();
    }
}
