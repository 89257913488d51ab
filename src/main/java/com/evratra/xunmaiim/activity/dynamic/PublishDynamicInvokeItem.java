/*
 * Prepares a request that publishes text content with an optional list of files, then parses
 * status and msg from the response. The constructor sorts the file list by the numeric value of
 * each key and writes fileid/filehash pairs into a JSON array string. It URL-encodes that string
 * and the content, then puts both in the query with visible=2. Unlike the other items here, it
 * extends HttpInvokeItem directly.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.text.TextUtils;

import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.utils.StringUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.HttpInvokeResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishDynamicInvokeItem extends HttpInvokeItem {

	public PublishResult getOutput() {
		return (PublishResult) GetResultObject();
	}


	public PublishDynamicInvokeItem(String content, ArrayList<FileMessage> fileMessages) {
		String files = "";
		if (fileMessages != null) {
			try {
				if (fileMessages.size() > 0) {
					JSONArray arr = new JSONArray();
				  // sort files by their numeric key
				  Comparator comp = new Comparator() {
                      // Keys are compared as parsed ints, so key "10" sorts after "2". A
                      // non-numeric key throws NumberFormatException, which the catch below
                      // absorbs, leaving files as "".
                      public int compare(Object o1, Object o2) {
                          FileMessage p1 = (FileMessage) o1;
						  FileMessage p2 = (FileMessage) o2;
						  if (Integer.parseInt(p1.getKey()) < Integer.parseInt(p2.getKey())) {
							  return -1;
						  } else if (Integer.parseInt(p1.getKey()) != Integer.parseInt(p2.getKey())
								  && Integer.parseInt(p1.getKey()) > Integer.parseInt(p2.getKey())) {
							  return 1;
						  }

						  return 0;

                      }
				  };
				  // The caller's list is sorted in place, so its order changes after construction.
				  Collections.sort(fileMessages, comp);
					for (FileMessage fileMessage : fileMessages) {
						JSONObject picObject = new JSONObject();
						picObject.put("fileid", fileMessage.fileid);
				        picObject.put("filehash", fileMessage.filehash);
						arr.put(picObject);
					}
					if (arr != null && arr.length() > 0) {
					  	files = arr.toString();
					}
					files = arr.toString();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        // Encoding is skipped for an empty files string, so the query then carries "files=" with
        // no value.
        if (!TextUtils.isEmpty(files)) {
            files = StringUtils.encodeParams(files);
        }
        if (!TextUtils.isEmpty(content)) {
            content = StringUtils.encodeParams(content);
        }
        String url = APIConfiguration.getBaseUrl()
                + "Dynamic/Dynamic/addDynamicNew?content=" + content + "&files="
                + files + "&visible=2&"
                + APIConfiguration.getCustIdAndToken();
		SetUrl(url.trim());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		PublishResult result = new PublishResult();
		JSONObject json = null;
		try {
			json = new JSONObject(responseBody);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An unparseable body makes the whole result null.
		if (json == null) {
			result = null;
		} else {
			result.status = json.optInt("status");
			result.msg = json.optString("msg");
		}
		return result;
	}

	public class PublishResult extends HttpInvokeResult {
	}

}
