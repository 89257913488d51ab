/*
 * Checks whether an account string looks like an email address or a mainland mobile number, after
 * trimming spaces.
 */
package com.evratra.xunmaiim.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 账号格式判断（支付宝账号：邮箱或手机号）
 */
public class JudgeStyle {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * 中国大陆手机号：1 开头的 11 位数字
	 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	public static boolean isEmail(String str) {
		return !TextUtils.isEmpty(str) && EMAIL.matcher(str.trim()).matches();
	}

	public static boolean isMobile(String str) {
		return !TextUtils.isEmpty(str) && MOBILE.matcher(str.trim()).matches();
	}
}
