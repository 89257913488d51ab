/*
 * Turns dates and timestamps into display strings relative to the current time, taking wording
 * from application string resources or Chinese literals. The two generateDateTime methods choose a
 * form by comparing the date with today, yesterday, the start of the current week and the current
 * year. They delegate to private helpers that insert the time into a resource pattern with
 * MessageFormat. The other static methods stand alone: a one-day age check, a seconds-to-duration
 * formatter, a 24-hour test, relative-age text for "yyyy-MM-dd HH:mm:ss" strings, and a month/day
 * lookup of the zodiac sign name.
 */
package com.evratra.xunmaiim.utilities;

import com.pelvalor.android.utilities.DateTimeUtility;
import com.pelvalor.android.utilities.TimeUtility;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;

import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class QyxDateUtils {
  public QyxDateUtils() {
  }

  /**
   * Today gives the time-of-day pattern with HH:mm:ss, and yesterday gives the yesterday pattern.
   * A date after the first day of the current week gives the weekday name, a space and the time.
   * An earlier date in this year gives MM-dd HH:mm:ss, and anything older keeps yyyy-MM-dd.
   */
  public static String generateDateTimeSecondString(Date date) {
    Date nowDate = new Date(System.currentTimeMillis());
    String targetDateString;
    targetDateString = DateTimeUtility.getDateTimeString(date, "yyyy-MM-dd");
    Calendar targetCalendar = DateTimeUtility.convertDateToCalendar(date);
    if(DateTimeUtility.getDateTimeString(nowDate, "yyyy-MM-dd").equals(targetDateString)){
      targetDateString = getTimeSectionString(DateTimeUtility.getDateTimeString(date, "HH:mm:ss"),targetCalendar);
    }else if (DateTimeUtility.getDateTimeString(TimeUtility.getYesterdayCalendar().getTime(),"yyyy-MM-dd").equals(targetDateString)) {
      targetDateString=QYXApplication.getAppContext().getResources().getString(R.string.yesterday);
      targetDateString= getYesterdayTimeString(DateTimeUtility.getDateTimeString(date, "HH:mm:ss"),targetCalendar);
    } else{
      if (date.getTime() > TimeUtility.getFirstDayOfWeekCalendar().getTime().getTime()) {
        targetDateString= getWeekDateString(targetCalendar)+" "+getPlainTimeString(DateTimeUtility.getDateTimeString(date, "HH:mm:ss"),targetCalendar);
      } else {
        if(targetCalendar.get(Calendar.YEAR) == DateTimeUtility.convertDateToCalendar(nowDate).get(Calendar.YEAR)) {
          targetDateString=DateTimeUtility.getDateTimeString(date, "MM-dd HH:mm:ss");
        }
      }
    }
    return targetDateString;
  }


  /**
   * Same selection as generateDateTimeSecondString, but with HH:mm and no space between the
   * weekday name and the time.
   */
  public static String generateDateTimeString(Date date) {
    Date nowDate = new Date(System.currentTimeMillis());
    String targetDateString;
        targetDateString = DateTimeUtility.getDateTimeString(date, "yyyy-MM-dd");
    Calendar targetCalendar = DateTimeUtility.convertDateToCalendar(date);
    if(DateTimeUtility.getDateTimeString(nowDate, "yyyy-MM-dd").equals(targetDateString)){
      targetDateString = getTimeSectionString(DateTimeUtility.getDateTimeString(date, "HH:mm"),targetCalendar);
    }else if (DateTimeUtility.getDateTimeString(TimeUtility.getYesterdayCalendar().getTime(),"yyyy-MM-dd").equals(targetDateString)) {
       targetDateString=getYesterdayTimeString(DateTimeUtility.getDateTimeString(date, "HH:mm"),targetCalendar);
    } else{
      if (date.getTime() > TimeUtility.getFirstDayOfWeekCalendar().getTime().getTime()) {
        targetDateString= getWeekDateString(targetCalendar)+getPlainTimeString(DateTimeUtility.getDateTimeString(date, "HH:mm"),targetCalendar);
      } else {
        if(targetCalendar.get(Calendar.YEAR) == DateTimeUtility.convertDateToCalendar(nowDate).get(Calendar.YEAR)) {
          targetDateString=DateTimeUtility.getDateTimeString(date, "MM-dd HH:mm");
        }
      }
    }
    return targetDateString;
  }
  /**
   * Hours 0-11 pick morning, 12 noon, 13-17 afternoon and 18-23 evening. For example, 14:05 has
   * hour 14 and uses the afternoon resource, which MessageFormat fills with time as argument 0.
   */
  private static String getTimeSectionString(String time, Calendar calendar) {
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    String timeSection="";
    if(hour < 12) {
      timeSection = QYXApplication.getAppContext().getResources().getString(R.string.morning);
    } else if(hour >= 12 && hour < 13) {
      timeSection = QYXApplication.getAppContext().getResources().getString(R.string.noon);
    } else if(hour >= 13 && hour < 18) {

      timeSection = QYXApplication.getAppContext().getResources().getString(R.string.afternoon);
   } else {

      timeSection = QYXApplication.getAppContext().getResources().getString(R.string.evening);
    }
    return MessageFormat.format(timeSection, time);
  }


  private static String getYesterdayTimeString(String time, Calendar calendar) {

      String timeSection = QYXApplication.getAppContext().getResources().getString(R.string.yesterday);

    return MessageFormat.format(timeSection, time);
  }

  private static String getPlainTimeString(String time, Calendar calendar) {

    String timeSection = QYXApplication.getAppContext().getResources().getString(R.string.kong);

    return MessageFormat.format(timeSection, time);
  }

  public static String getWeekDateString(Calendar calendar) {
    // Calendar numbers Sunday as 1 through Saturday as 7; any other value leaves the empty string.
    int day = calendar.get(Calendar.DAY_OF_WEEK);
    String dateString = "";
    switch(day) {
      case 1:
        dateString =QYXApplication.getAppContext().getResources().getString(R.string.Sunday);
        break;
      case 2:
        dateString=QYXApplication.getAppContext().getResources().getString(R.string.Monday);
        break;
      case 3:
        dateString=QYXApplication.getAppContext().getResources().getString(R.string.Tuesday);
        break;
      case 4:
        dateString=QYXApplication.getAppContext().getResources().getString(R.string.Wednesday);
        break;
      case 5:
        dateString=QYXApplication.getAppContext().getResources().getString(R.string.Thursday);
        break;
      case 6:
        dateString=QYXApplication.getAppContext().getResources().getString(R.string.Friday);
        break;
      case 7:
        dateString=QYXApplication.getAppContext().getResources().getString(R.string.Saturday);
        break;
    }

    return dateString;
  }

  /**
   * True when time is at most 86,400,000 ms (one day) in the past, including exactly one day and
   * any future time.
   */
  public static boolean checkTimeLong(long time) {
    long oneDay = 86400000L;
    long currentTime = System.currentTimeMillis();
    return(currentTime - time > oneDay)?false:true;
  }

  /**
   * Input is in seconds. Values of 60 or less, negatives included, use seconds; 61-3599 give whole
   * minutes; 3600 and up give hours plus any whole minutes. For example, 3725 gives h 1 and m
   * (3725-3600)/60 = 2, so "1小时2分钟", and the leftover seconds are dropped.
   */
  public static String getFormatTime(int time) {
    String backTime=null;
      if(time<=60) {
        backTime=time+"秒";
      }else if(time>60&&time<3600){
        backTime=(time/60)+"分钟";
      }else if(time>=3600){
        int h = time/3600;
        int m = (time-(h*3600))/60;
        if(m>0){
          backTime=h+"小时"+m+"分钟";
        }else{
          backTime=h+"小时";
        }
      }
    return backTime;
  }
  //满足24小时才显示
  public static boolean getIsShowTime(String createtime){
    boolean isGoOn = false;
    // Only 19-character strings are parsed; any other length returns false. Hours are truncated,
    // so 23 h 59 min gives 23 and false.
    if (createtime.length() == 19) {
      SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      ParsePosition pos = new ParsePosition(0);
      Date d1 = sd.parse(createtime, pos);
      long time = new Date().getTime() - d1.getTime();
      long num = (time / (1000 * 60 * 60));
      if(num>=24){
        isGoOn=true;
      }
    }
    return isGoOn;
  }
  /**
   * Strings of any other length, and any exception while parsing, return createtime unchanged.
   */
  public static String getInterval(String createtime, String style) {
    if (createtime.length() == 19) {
      try {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        Date d1 = sd.parse(createtime, pos);
        long time = new Date().getTime() - d1.getTime();
        // Differences under one second, or in the future, give "刚刚". For example, 90 minutes is
        // 5,400,000 ms; it skips the minute branch because 90 is not under 60, and
        // 5,400,000/3,600,000 = 1 gives "1小时前". From 24 hours on, the date is formatted with
        // style.
        if (time / 1000 <= 0) {
          createtime = "刚刚";
        } else if (time / 1000 < 60) {
          // Below one minute, time % 60000 equals time, so se is simply the whole seconds.
          int se = (int) ((time % 60000) / 1000);
          createtime = se + "秒前";
        } else if (time / 60000 < 60) {
          int m = (int) (time % 3600000 / 60000);
          createtime = m + "分钟前";
        } else if (time / 3600000 < 24) {
          int h = (int) (time / 3600000);
          createtime = h + "小时前";
        } else {
          SimpleDateFormat sdf = new SimpleDateFormat(style);
          createtime = sdf.format(d1.getTime());
        }
      } catch (Exception e) {
      }
    }
    return createtime;
  }

  /**
   * dayArr[i] is the first day of month i+1 that takes the following entry of constellationArr.
   * That array has one extra entry, so December dates from the 22nd reach index 12.
   */
  private static final int[] dayArr = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
  private static final String[] constellationArr = new String[]{"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

  public static String getConstellation(int month, int day) {
    // Month 0 with day 0 returns ""; otherwise month must be 1-12 or the array index fails. For
    // example, month 1 day 19 is below 20 and uses index 0, while month 1 day 20 uses index 1.
    return month == 0 && day == 0?"":(day < dayArr[month - 1]?constellationArr[month - 1]:constellationArr[month]);
  }
}
