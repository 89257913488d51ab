/*
 * Static helpers used across the app: soft-keyboard control, activity launching, text cleanup and
 * width counting, network state, MD5 hex digests, file reading and copying, and dp-to-pixel
 * conversion. The methods share no state; each works only from its arguments and the Android
 * services it looks up through the given Context or View. String_length and getStringByLength both
 * count through charLength, so they agree on what each character costs.
 */
package com.pelvalor.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class Utils {

	/**
	 * getNetworkType: 无网络
	 */
	private static final int NETTYPE_NONE = 0;
	/**
	 * getNetworkType: WIFI
	 */
	private static final int NETTYPE_WIFI = 1;
	/**
	 * getNetworkType: 手机 wap 接入点
	 */
	private static final int NETTYPE_WAP = 2;
	/**
	 * getNetworkType: 其他手机接入点
	 */
	private static final int NETTYPE_NET = 3;

	public static void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flag 0 hides the keyboard however it was shown; a missing input method service is
			// ignored.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showSoftKeyboard(View view) {
		// Focus is requested first, because the input method shows only for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 32 位小写 md5
	 */
	public static String md5(String string) {
		try {
			// The 16-byte digest becomes 32 lower-case hex digits, two per byte with the high
			// nibble first; byte 0x0A gives "0a".
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				hex.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
			}
			return hex.toString();
		} catch (Exception e) {
			// Failure surfaces as an unchecked exception, not as a null result.
			throw new IllegalStateException(e);
		}
	}

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
		// such as a Service or the Application.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 中文标点换为英文标点，并去掉特殊字符
	 */
	public static String StringFilter(String str) {
		if (str == null) {
			return null;
		}
		// Replaces full-width 【】！： with their ASCII forms. None of them is a regex metacharacter,
		// so replaceAll treats them literally.
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
		// 『 and 』 are removed outright, and then the surrounding whitespace is trimmed.
		return str.replaceAll("[『』]", "").trim();
	}

	/**
	 * 全角转半角
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic space and becomes an ordinary space. 65281–65374 are the
			// full-width forms of ASCII 33–126, offset by 65248, so '！' (65281) becomes '!' (33).
			if (c[i] == 12288) {
				c[i] = (char) 32;
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 字符串长度：汉字算 2，其他算 1
	 */
	public static int String_length(String value) {
		int length = 0;
		for (int i = 0; i < value.length(); i++) {
			// Each char in the CJK range U+4E00–U+9FA5 counts 2 and any other char counts 1, so
			// "a中" measures 3.
			length += charLength(value.charAt(i));
		}
		return length;
	}

	/**
	 * 按 String_length 的算法截取不超过 length 的前缀
	 */
	public static String getStringByLength(int length, String value) {
		int count = 0;
		int i = 0;
		for (; i < value.length(); i++) {
			count += charLength(value.charAt(i));
			// Stops at the first char that would push the count past length, and that char is left
			// out. With length 3, "a中文" counts 1, 3, 5 and cuts at index 2, giving "a中". If every
			// char fits, the whole string comes back.
			if (count > length) {
				break;
			}
		}
		return value.substring(0, i);
	}

	private static int charLength(char c) {
		return (c >= '\u4e00' && c <= '\u9fa5') ? 2 : 1;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型：NETTYPE_NONE、NETTYPE_WIFI、NETTYPE_WAP 或 NETTYPE_NET
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETTYPE_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETTYPE_WIFI;
		}
		String extra = info.getExtraInfo();
		// The access point name is compared in lower case, so a name ending in "WAP" also gives
		// NETTYPE_WAP. A mobile network with no extra info falls through to NETTYPE_NET.
		if (!TextUtils.isEmpty(extra) && extra.toLowerCase().endsWith("wap")) {
			return NETTYPE_WAP;
		}
		return NETTYPE_NET;
	}

	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// Sized to the file length up front, so most reads need no buffer growth; reading
			// still continues to end of stream.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			// The stream is closed even when a read fails, and the IOException still reaches the
			// caller.
			in.close();
		}
	}

	/**
	 * 复制文件，成功返回 true
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		try {
			InputStream in = new FileInputStream(oldPath);
			OutputStream out;
			try {
				out = new FileOutputStream(newPath);
			} catch (IOException e) {
				// If the target cannot be opened, the open source is closed before the error is
				// rethrown to the catch below, which returns false.
				in.close();
				throw e;
			}
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			// Reached only after every byte was copied and both streams closed without error.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
		// 1.5 is 4.5, which becomes 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 是否为网址
	 */
	public static boolean getUrl(String str) {
		// matches() needs the whole string to be a URL, not just to contain one; null and empty
		// strings give false.
		return !TextUtils.isEmpty(str) && Patterns.WEB_URL.matcher(str).matches();
	}

	public static String getCurrentTimeMills() {
		return String.valueOf(System.currentTimeMillis());
	}
}
