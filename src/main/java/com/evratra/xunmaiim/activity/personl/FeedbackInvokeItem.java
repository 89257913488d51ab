/*
 * Builds the GET request for submitting feedback text, optional attached files and a type code,
 * and reads the server's JSON reply back as a status and message. The constructor sorts the file
 * list and turns each file's fileid and filehash into a JSON array. It runs the text and the array
 * through StringUtils.encodeParams and passes the finished URL to SetUrl. DeserializeResult then
 * parses the response body into a FeedbackResult.
 */
package com.evratra.xunmaiim.activity.personl;

import android.text.TextUtils;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.activity.dynamic.FileMessage;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackInvokeItem extends HttpInvokeItem {

    public FeedbackResult getOutput() {
        return (FeedbackResult) GetResultObject();
    }

    public FeedbackInvokeItem(String content, ArrayList<FileMessage> filehash, int type) {

        String newfiles = "";
        if (filehash != null)
            try {
                if (filehash.size() > 0) {
                    JSONArray jsonFile = new JSONArray();

                    // Orders files by getKey() parsed as an int, ascending, with equal keys giving
                    // 0; keys "3", "1", "2" come out as 1, 2, 3. A key that is not an integer
                    // throws NumberFormatException, which the outer catch swallows, leaving
                    // newfiles empty.
                    Comparator comp = new Comparator() {
                        public int compare(Object o1, Object o2) {
                            FileMessage p1 = (FileMessage) o1;
                            FileMessage p2 = (FileMessage) o2;

                            int ret = 0;
                            if (Integer.parseInt(p1.getKey()) < Integer.parseInt(p2.getKey())) {
                                ret = -1;
                            } else if (Integer.parseInt(p1.getKey()) != Integer.parseInt(p2.getKey())) {
                                if (Integer.parseInt(p1.getKey()) > Integer.parseInt(p2.getKey())) {
                                    ret = 1;
                                }
                            }
                            return ret;
                        }
                    };

                    // Collections.sort reorders the caller's own list in place.
                    Collections.sort(filehash, comp);
                    for (FileMessage m : filehash) {

                        JSONObject JsonF = new JSONObject();
                        JsonF.put("fileid", m.fileid);
                        JsonF.put("filehash", m.filehash);
                        jsonFile.put(JsonF);
                    }
                    if (jsonFile != null && jsonFile.length() > 0) {
                        newfiles = jsonFile.toString();
                    }
                    newfiles = jsonFile.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        // With a null or empty list, or after an exception, newfiles is "" and the URL carries an
        // empty files parameter.
        if (!TextUtils.isEmpty(newfiles)) {
            newfiles = StringUtils.encodeParams(newfiles);
        }
        String newcontent = content;
        // A null content stays null, so string concatenation puts the text null into the content
        // parameter.
        if (!TextUtils.isEmpty(newcontent)) {        	
        	newcontent = StringUtils.encodeParams(newcontent);
        }
        
        String strFinalUrl = APIConfiguration.getBaseUrl() + "Xunmai/XMBind/feedbackNew?content=" + newcontent + "&files=" + newfiles + "&type=" + type + "&" + APIConfiguration.getCustIdAndToken();
        SetUrl(strFinalUrl.trim());
    }

    @Override
    protected Object DeserializeResult(String responseBody) {

        // Returns null when the body is not valid JSON; a missing status reads as 0 and a missing
        // msg as an empty string.
        FeedbackResult result = new FeedbackResult();
        JSONObject obj = null;
        try {
            obj = new JSONObject(responseBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (obj == null) {
            result = null;
        } else {
            result.status = obj.optInt("status");
            result.msg = obj.optString("msg");
        }
        return result;
    }

    public class FeedbackResult extends HttpInvokeResult {
        
    }
}
