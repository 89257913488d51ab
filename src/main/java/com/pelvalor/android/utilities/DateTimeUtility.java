/*
 * Date helpers: formatting with a pattern in the default locale, and wrapping a Date in a
 * Calendar.
 */
package com.pelvalor.android.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtility {

	/**
	 * 按格式输出时间，如 "yyyy-MM-dd"、"HH:mm"
	 */
	public static String getDateTimeString(Date date, String format) {
		// A fresh SimpleDateFormat on each call keeps that non-thread-safe class from being shared
		// between threads.
		return new SimpleDateFormat(format, Locale.getDefault()).format(date);
	}

	public static Calendar convertDateToCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
