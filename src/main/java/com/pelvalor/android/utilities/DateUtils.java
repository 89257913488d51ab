/*
 * Reads the system wall clock in milliseconds or in whole seconds, rounded down.
 */
package com.pelvalor.android.utilities;

/**
 * 当前时间
 */
public class DateUtils {

	/**
	 * 当前毫秒数
	 */
	public static long getCurrentMills() {
		return System.currentTimeMillis();
	}

	/**
	 * 当前秒数
	 */
	public static long getCurrentSeconds() {
		// Integer division drops the remainder, so 1999 ms gives 1 s.
		return System.currentTimeMillis() / 1000;
	}
}
