/*
 * Static time helpers: they build midnight Calendars for yesterday and for the Monday of the
 * current week, convert server seconds into a Date, compare two "yyyy-MM-dd HH:mm" strings, and
 * format second-based timestamp strings in the device locale. Each method creates its own Calendar
 * or SimpleDateFormat per call, so no state is shared between calls.
 */
package com.pelvalor.android.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtility {

	/**
	 * Offset in seconds that covertServerSecondToDate subtracts from server time before scaling
	 * the result to milliseconds.
	 */
	public static final long timeDifference = 2208988800L;
	public static Calendar getYesterdayCalendar()
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		
		return c;
	}
	public static Calendar getFirstDayOfWeekCalendar()
	{
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Decrementing gives Monday=1, and Sunday's
		// 0 becomes 7, so the week starts on Monday. For Wednesday, 4 becomes 3, then 2 days are
		// subtracted.
		if (--dayOfWeek == 0)
			dayOfWeek = 7;
		c.add(Calendar.DATE, -dayOfWeek+1);
		
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c;
	}
	
	/**
	 * 将服务器的时间（秒）减去 timeDifference 后转换成Java的自1970.01.01起的Date
	 * @param dateS
	 * @return Date
	 */
	public static Date covertServerSecondToDate(long dateS)
	{

		long javaSecond = 0;
		javaSecond = dateS - timeDifference;
		return new Date(javaSecond*1000);
		
	}
	
	
	public static int compare_date(String DATE1, String DATE2) 
	{
		int result = 0;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try{
            // Both strings must match the pattern. If either fails to parse, the trace is printed
            // and 0 is returned, the same result as for equal times.
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) 
            {
            	result = 1;
            } 
            else if (dt1.getTime() < dt2.getTime()) 
            {
            	result = -1;
            } 

        }catch (ParseException e){
            e.printStackTrace();

        }
        
		return result;
    }
	
	public static String timeStampToDate(String time_stamp)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()); 
		// time_stamp holds whole seconds as text, so "1000" becomes 1,000,000 ms. A non-numeric
		// value throws NumberFormatException.
		return sdf.format(new Date(Long.parseLong(time_stamp) * 1000));
	}
	
	public static String timeStampToMonth(String time_stamp)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.getDefault()); 
		return sdf.format(new Date(Long.parseLong(time_stamp) * 1000));
	}
	
	public static String timeStampToSecond(String time_stamp)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault()); 
		return sdf.format(new Date(Long.parseLong(time_stamp) * 1000));
	}
	
}
