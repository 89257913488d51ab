package com.pelvalor.android.activity;

import com.pelvalor.android.database.MyDbHelper;
import com.pelvalor.android.weight.QuaviViaWeightApplication;

/**
 * Application of the socket and database library. It holds the logged-in account in one place:
 * the app publishes the cust id, token and AES key through the static setters, and the library
 * and the app read them back through the static getters. The values live in memory only; the app
 * sets them again after a restart. getAppContext() is QuaviViaWeightApplication's.
 */
public class QuaviViaApplication extends QuaviViaWeightApplication {

	private static QuaviViaApplication instance;

	private static volatile String custId;
	private static volatile String accessToken;
	private static volatile String aesKey;

	private MyDbHelper dbHelper;

	/**
	 * The running application, set in onCreate.
	 */
	public static QuaviViaApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * 文件目录名（见 FileUtils）
	 */
	public String getAppName() {
		return "QuaviVia";
	}

	/**
	 * The database of the current account (qyx_&lt;cust id&gt;.db). Switching accounts closes the
	 * previous account's database first.
	 */
	public MyDbHelper getDbHelper() {
		dbHelper = MyDbHelper.getInstance(this, getCustId());
		return dbHelper;
	}

	public void closeDbHelper() {
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	/**
	 * 当前登录账号的客服编号，未登录为 null
	 */
	public static String getCustId() {
		return custId;
	}

	public static void setCustId(String cust_id) {
		custId = cust_id;
	}

	/**
	 * 当前登录账号的 token（socket 登录核验码）
	 */
	public static String getAccessToken() {
		return accessToken;
	}

	public static void setAccessToken(String token) {
		accessToken = token;
	}

	/**
	 * 当前账号的 AES 密钥（16 位数字），加解密聊天内容用
	 */
	public static String getAesKey() {
		return aesKey;
	}

	public static void setAesKey(String key) {
		aesKey = key;
	}
}
