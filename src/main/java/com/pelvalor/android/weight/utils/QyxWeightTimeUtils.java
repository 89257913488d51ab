/*
 * Converts date strings and epoch seconds into relative "time ago" text shown through string
 * resources. A string is parsed with a caller-given SimpleDateFormat pattern; the difference to
 * now is then taken through Calendars and reduced to whole days, else hours, else minutes.
 * stringToDate feeds the other string-based methods, and getDateDiffInMilliSeconds gives the
 * later-minus-earlier difference that both relative-text methods share.
 */
package com.pelvalor.android.weight.utils;

import android.content.Context;
import android.text.TextUtils;

import com.example.xsocket.R;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class QyxWeightTimeUtils {
	public static final String _standardFormat = "yyyy-MM-dd HH:mm:ss";
	long time = System.currentTimeMillis();

	/**
	 * string格式转换date格式
	 * @param strDate 日期字符串
	 * @param _standardFormat 日期格式
	 * @return 字符串为空时返回null
	 * @throws ParseException
	 */
	public static Date stringToDate(String strDate, String _standardFormat)
			throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(_standardFormat);
		if (TextUtils.isEmpty(strDate)) {
			return null;
		} else {
			return formatter.parse(strDate);
		}
	}
	
	/** 
	 * 获取日期中的秒数
	 *
	 */
	public static long stringToSecond(String mHistory_Date,String mFormat){
		long sum = 0; 
		Date date;
		try {
			date = stringToDate(mHistory_Date, mFormat);
		
		if (date != null) {
			sum = date.getSeconds();
		}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sum;
	}
	
	
	/**
	 *  比较日前和历史时间的差值
	 */
	public static String compareDateByMillis(Context mContext, String checkDate,String mFormat) {
		try {
			Date history_Date = stringToDate(checkDate, mFormat);
			if (history_Date == null) {
				return "";
			}
			Date now_Date = new Date(System.currentTimeMillis());
			long tempDate = getDateDiffInMilliSeconds(now_Date,history_Date);
			// Each unit is truncated: a difference of 3 h 25 min gives days 0 and hours 3, so the
			// hours text with 3 is shown. Anything under one minute yields R.string.just.
			long days = tempDate / (1000 * 60 * 60 * 24);
			if (days == 0) {
				long hours = (tempDate % (1000 * 60 * 60 * 24))
						/ (1000 * 60 * 60);
				if (hours == 0) {
					long mins = (tempDate % (1000 * 60 * 60)) / (1000 * 60 );
					if (mins == 0) {
						return mContext.getResources().getString(R.string.just);
					}else {
						return MessageFormat.format(mContext.getResources().getString(R.string.many_minutes_ago), mins);
					}
				} else {
					return MessageFormat.format(mContext.getResources().getString(R.string.many_hour_ago),hours );
				}
			} else {
				return MessageFormat.format(mContext.getResources().getString(R.string.many_days_ago), days);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return "";
	}
	/**
	 * 比较秒数时间与当前时间的差值
	 * @param oldtime 秒数时间
	 */
	public static String compareDateBySeconds(Context mContext,long oldtime) {
		Date history_Date = new Date(oldtime*1000);
		Date now_Date = new Date(getNowSeconds()*1000);
		long tempDate = getDateDiffInMilliSeconds(now_Date,history_Date);
		long days = tempDate / (1000 * 60 * 60 * 24);
		if (days == 0) {
			long hours = (tempDate % (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60);
			if (hours == 0) {
				long mins = (tempDate % (1000 * 60 * 60)) / (1000 * 60 );
				if (mins == 0) {
					return mContext.getResources().getString(R.string.just);
				}else {
					return MessageFormat.format(mContext.getResources().getString(R.string.many_minutes_ago), mins);
				}
			} else {
				return MessageFormat.format(mContext.getResources().getString(R.string.many_hour_ago),hours );
			}
		} else {
			return MessageFormat.format(mContext.getResources().getString(R.string.many_days_ago), days);
		}
	}
	public static long getNowSeconds(){
		return (System.currentTimeMillis()/1000);
	}

	/**
	 * date转Calendar
	 * 
	 * @param date
	 */
	public static Calendar convertDateToCalendar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	/**
	 * 比较毫秒数时间差
	 * 
	 * @param fromDate
	 * @param toDate
	 */
	public static long getDateDiffInMilliSeconds(Date fromDate, Date toDate) {
		Calendar from = convertDateToCalendar(fromDate);
		Calendar to = convertDateToCalendar(toDate);
		return from.getTimeInMillis() - to.getTimeInMillis();
	}

}
