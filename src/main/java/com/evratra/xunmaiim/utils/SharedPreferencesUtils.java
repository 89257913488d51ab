package com.evratra.xunmaiim.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app-wide preferences file "config" (the same file KeyUtils reads with
 * getSharedPreferences("config")). Each save is written at once.
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
