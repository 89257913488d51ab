/*
 * Builds server URLs and request parameters from one base URL and the session's access token and
 * customer id. The root-URL helpers and getRequestBaseMap read the token and id from the
 * application on each call, so they always reflect the current login. File and avatar helpers
 * append fixed endpoint paths and query parameters to the base URL. Two parameter spellings are
 * produced: underscore-prefixed _token/_custid and plain token/custid.
 */
package com.evratra.xunmaiim.configuration;

import com.evratra.xunmaiim.QYXApplication;

import java.text.MessageFormat;
import java.util.HashMap;

public class APIConfiguration {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * Appends _token and _custid to the base URL and ends with '&', so callers can concatenate
     * further parameters directly.
     */
    public static String getApiRootUrl() {
        return getBaseUrl() + "_token=" + QYXApplication.getAccessToken() + "&_custid=" + QYXApplication.getCustId() + "&";
    }

    /**
     * Same shape as getApiRootUrl but with the unprefixed names token and custid.
     */
    public static String getRedApiRootUrl() {
        return getBaseUrl() + "token=" + QYXApplication.getAccessToken() + "&custid=" + QYXApplication.getCustId() + "&";
    }

    /**
     * Only the two underscore parameters, with no base URL and no trailing separator.
     */
    public static String getCustIdAndToken() {
        return "_token=" + QYXApplication.getAccessToken() + "&_custid=" + QYXApplication.getCustId();
    }

    /** The server's base URL: the setting im.base.url (a system property), by default the production server. */
    public static String getBaseUrl() {
        return System.getProperty("im.base.url", "https://im.example:8835/");
    }


    public static String getBaseUrlOne() {
        return "https://im.example:8836/";
    }

    public static String getBaseUrlTwo() {
        return "https://im.example:9090/";
    }

    /**
     * MessageFormat puts file_id into {0} and file_hash into {1}; e.g. "12" and "ab" give
     * ...getFile?fileid=12&filehash=ab.
     */
    public static String getFileDownloadPath(String file_id, String file_hash) {
        return MessageFormat.format(getFileDownloadPath(), file_id, file_hash);
    }

    public static String getFileDownloadPath() {
        return getBaseUrl() + "Communal/Communal/getFile?fileid={0}&filehash={1}";
    }

    public static String getFileDownloadBySize(String file_id, String file_hash, int w, int h) {
        // w and h are concatenated before formatting rather than passed as arguments, so
        // MessageFormat never applies number grouping to them (1200 stays 1200, not 1,200).
        return MessageFormat.format(getBaseUrl() + "Communal/Communal/getFile?fileid={0}&filehash={1}&w=" + w + "&h=" + h, file_id, file_hash);
    }

    public static String getFileSmallDownloadPath(String file_id, String file_hash) {
        // Fixed variant of getFileDownloadBySize with w=200 and h=0.
        return MessageFormat.format(getBaseUrl() + "Communal/Communal/getFile?fileid={0}&filehash={1}&w=200&h=0", file_id, file_hash);
    }


    /**
     * Always requests a 128 by 128 avatar; getAvatarUrlBig omits w and h, and getAvatarUrlBySize
     * takes them as arguments.
     */
    public static String getAvatarUrlNormal(String cust_id, int type) {
        return getBaseUrl() +
                "Communal/Communal/avatar?id=" +
                cust_id +
                "&w=128&h=128&type=" + type;
    }

    public static String getAvatarUrlBig(String cust_id, int type) {
        return getBaseUrl() +
                "Communal/Communal/avatar?id=" +
                cust_id + "&type=" + type;
    }

    public static String getAvatarUrlBySize(String cust_id, int type, int width, int height) {
        return getBaseUrl() +
                "Communal/Communal/avatar?id=" +
                cust_id + "&w=" +
                width + "&h=" +
                height + "&type=" + type;
    }


    /**
     * 隐私政策
     */
    public static String GetPrivacyPolicyUrl() {
        return "http://policy.example/contract.php";
    }


    public static String getGaodeMapDowloadPath() {
        return "http://mobile.amap.com/";
    }


    public static String getGoogleMapDowloadPath() {
        return "http://app.cnmo.com/android/18352/";
    }

    public static String getRedCustIdAndToken() {
        // Uses the spelling custId, unlike the custid in getRedApiRootUrl, and has no trailing
        // '&'.
        return "token=" + QYXApplication.getAccessToken() + "&custId=" + QYXApplication.getCustId();
    }

    /**
     * Returns a new map on each call holding both spellings of the token and customer id, so one
     * map fits either parameter style and callers may add keys without touching other requests.
     */
    public static HashMap<String, String> getRequestBaseMap() {
        HashMap<String, String> mRequestParams = new HashMap<>();
        mRequestParams.put("token", QYXApplication.getAccessToken());
        mRequestParams.put("custId", QYXApplication.getCustId());
        mRequestParams.put("_token", QYXApplication.getAccessToken());
        mRequestParams.put("_custid", QYXApplication.getCustId());
        return mRequestParams;
    }
}
