/*
 * Stores per-user settings and cached data in a SharedPreferences file chosen by customer id at
 * construction. Each setter opens an editor, writes one key and commits it synchronously; each
 * getter returns a fixed default when the key is absent. Storage paths are derived from external
 * storage, and root_path is built once from the application's package name. A static single-thread
 * executor is shared by every instance of the class.
 */
package com.evratra.xunmaiim.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import com.quavivia.android.http.common.SystemUtil;
import com.evratra.xunmaiim.QYXApplication;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 程序配置文件
 */
public class QYXIMConfiguration {

    /**
     * Built from the external storage directory, the package name and a separator, so file names
     * can be appended directly, as getRecorderPath does.
     */
    public final String root_path;
    /**
     * Per-user preference file; every getter and setter below reads or writes only this file.
     */
    private SharedPreferences sharePreferences;

    /**
     * Lies at the external storage root, not under root_path, and is the same path on every call.
     */
    public String getSharePicPath() {
        return Environment.getExternalStorageDirectory() + "/share.jpg";
    }

    /**
     * Always the same file under root_path, so each caller writing a recording uses this one
     * location.
     */
    public String getRecorderPath() {
        return root_path + "record.amr";
    }

    /**
     * The file name is "config_" plus custid, e.g. "1001" gives config_1001, keeping each user's
     * settings apart; a null custid yields config_null through string concatenation.
     */
    public QYXIMConfiguration(String custid) {
        String applicationName = QYXApplication.getAppContext().getPackageName();
        sharePreferences = QYXApplication.getAppContext().getSharedPreferences("config_" + custid, Context.MODE_PRIVATE);
        root_path = SystemUtil.GetExternalStorageDir() + applicationName + File.separator;
    }

    public void setMsgShake(int shake) {
        Editor editor = sharePreferences.edit();
        editor.putInt("shake", shake);
        // commit() writes to disk before returning and blocks the calling thread, unlike apply();
        // its boolean result is ignored here and in every other setter.
        editor.commit();
    }

    public void setMsgVoice(int voice) {
        Editor editor = sharePreferences.edit();
        editor.putInt("voice", voice);
        editor.commit();
    }

    public void setMsgNotic(int is_notice) {
        Editor editor = sharePreferences.edit();
        editor.putInt("is_notice", is_notice);
        editor.commit();
    }

    public void setMsgLockScreen(int is_lock_screen) {
        Editor editor = sharePreferences.edit();
        editor.putInt("is_lock_screen", is_lock_screen);
        editor.commit();
    }

    public int getMsgLockScreen() {
        // Unset keys read as 1 for lock screen, notice and voice, but as 0 for shake.
        return sharePreferences.getInt("is_lock_screen", 1);
    }

    public int getMsgNotice() {
        return sharePreferences.getInt("is_notice", 1);
    }

    public int getMsgShake() {
        return sharePreferences.getInt("shake", 0);
    }

    public int getMsgVoice() {
        return sharePreferences.getInt("voice", 1);
    }

    public long getFriendLastUpdateId() {
        // Reads 0 until setFriendLastUpdateId has stored a value.
        return sharePreferences.getLong("friendLastUpdateId", 0);
    }

    public void setFriendLastUpdateId(long last_update_id) {
        Editor editor = sharePreferences.edit();
        editor.putLong("friendLastUpdateId", last_update_id);
        editor.commit();
    }

    public String getUserName() {
        // Unset string keys in this class read as an empty string, not null.
        return sharePreferences.getString("userName", "");
    }

    public void setUserName(String userName) {
        Editor editor = sharePreferences.edit();
        editor.putString("userName", userName);
        editor.commit();
    }

    public String getUserSignature() {
        return sharePreferences.getString("UserSignature", "");
    }

    public void setUserSignature(String UserSignature) {
        Editor editor = sharePreferences.edit();
        editor.putString("UserSignature", UserSignature);
        editor.commit();
    }

    public void setIsFirstLogin(boolean isfirstlogin) {
        Editor editor = sharePreferences.edit();
        editor.putBoolean("is_first_login", isfirstlogin);
        editor.commit();
    }

    public boolean getIsFirstLogin() {
        // Reads false until setIsFirstLogin has been called, so a new preference file reports
        // false.
        return sharePreferences.getBoolean("is_first_login", false);
    }

    public boolean getIsLogin() {
        return sharePreferences.getBoolean("is_login", false);
    }

    public void setIsLogin(boolean islogin) {
        Editor editor = sharePreferences.edit();
        editor.putBoolean("is_login", islogin);
        editor.commit();
    }

    public int getUnreadChatMsgCount() {
        // Stored count only; nothing here adds to it or clamps it, so callers write the final
        // value.
        return sharePreferences.getInt("unreadChatMsgCount", 0);
    }

    public void setUnreadChatMsgCount(int val) {
        Editor editor = sharePreferences.edit();
        editor.putInt("unreadChatMsgCount", val);
        editor.commit();
    }

    public void setIsNewFriend(int val) {
        Editor editor = sharePreferences.edit();
        editor.putInt("new_friend", val);
        editor.commit();
    }

    public int getIsNewFriend() {
        return sharePreferences.getInt("new_friend", 0);
    }


    public int getDynamicUnreadMsgCount() {
        // Dynamic unread count, its customer id and the last sender id are kept under separate
        // keys, so each must be updated on its own.
        return sharePreferences.getInt("dynamic_unread_count", 0);
    }

    public void setDynamicUnreadMsgCount(int dynamic_unread_count) {
        Editor editor = sharePreferences.edit();
        editor.putInt("dynamic_unread_count", dynamic_unread_count);
        editor.commit();
    }

    public String getDynamicUnreadMsgCustId() {
        return sharePreferences.getString("dynamic_unread_custid", "");
    }

    public void setDynamicUnreadMsgCustId(String dynamic_unread_custid) {
        Editor editor = sharePreferences.edit();
        editor.putString("dynamic_unread_custid", dynamic_unread_custid);
        editor.commit();
    }

    public String getDynamicLastSendCustId() {
        return sharePreferences.getString("last_send_dynamic_cust_id", "");
    }

    public void setDynamicLastSendCustId(String last_send_dynamic_cust_id) {
        Editor editor = sharePreferences.edit();
        editor.putString("last_send_dynamic_cust_id", last_send_dynamic_cust_id);
        editor.commit();
    }


    /**
     * Created when the class loads and shared by all instances; submitted tasks run one at a time
     * in submission order, and nothing in this class shuts it down.
     */
    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    public void setDynamicBg(String dynamicBg) {
        Editor editor = sharePreferences.edit();
        editor.putString("dynamicBg", dynamicBg);
        editor.commit();
    }

    public String getDynamicBg() {
        return sharePreferences.getString("dynamicBg", "");
    }

    public void setContactsJson(String contacts_json) {
        // The whole contacts list is held as a single JSON string under one key, so each write
        // replaces the previous list entirely.
        Editor editor = sharePreferences.edit();
        editor.putString("contacts_json", contacts_json);
        editor.commit();
    }

    public String getContactsJson() {
        return sharePreferences.getString("contacts_json", "");
    }


    public void setStrangerFriendsJson(String cust_id, String friends_remark_json) {
        Editor editor = sharePreferences.edit();
        // Keyed per friend as "friends_remark_json_" plus cust_id, e.g. "42" gives
        // friends_remark_json_42.
        editor.putString("friends_remark_json_" + cust_id, friends_remark_json);
        editor.commit();
    }

    public String getStrangerFriendsJson(String cust_id) {
        return sharePreferences.getString("friends_remark_json_" + cust_id, "");
    }

    public void setFriendsRemarkName(String cust_id,String remarkName) {
        Editor editor = sharePreferences.edit();
        // Key joins "remark_name" and cust_id with no separator, e.g. "42" gives remark_name42.
        editor.putString("remark_name"+cust_id, remarkName);
        editor.commit();
    }

    public String getFriendsRemarkName(String cust_id) {
        return sharePreferences.getString("remark_name"+cust_id, "");
    }
}
