/*
 * Converts between millisecond timestamps and formatted strings, and turns a remaining duration
 * into zero-padded hour, minute and second text.
 */
package com.fenmevio.qh.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {	
	public static final String TIMETYPE_1 = "yyyy/MM/dd HH:mm:ss";
	public static final String TIMETYPE_2 = "yyyy/MM/dd HH:mm";
	public static final String TIMETYPE_3 = "HH:mm:ss";
	public static final String TIMETYPE_4 = "MM/dd HH:mm";

	/**
	 * Parses TIMETYPE_1 text in the default time zone. It returns 0 when parsing fails, so 0
	 * cannot be told apart from the epoch.
	 */
	public static long timeStringToLong(String timeString) {

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				TIMETYPE_1);
		long timeLong = 0;
		try {
			Date date = dateFormat.parse(timeString);
			timeLong = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return timeLong;
	}

	public static String timeLongToString(long timeLong, String timeType) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(timeType);
		// Formats in the default time zone with whatever pattern the caller passes, usually one of
		// the TIMETYPE constants.
		return dateFormat.format(timeLong);
	}
	/**
	 * @param  倒计时时间  毫秒为单位
	 * @return 字符串  时：分：秒
	 */
	public static String timeReciprocal(long countDownTimeS) {
		// Whole days are removed from the hours and not printed. For example, 90,061,000 ms gives
		// day 1, hour 1, min 1, s 1, and the result is "01:01:01".
		long day = countDownTimeS/1000/60/60/24;
		long hour = countDownTimeS/1000/60/60-(day*24);
		long min = countDownTimeS/1000/60-(day*24*60)-(hour*60);
		long s = countDownTimeS/1000-(day*24*60*60)-(hour*60*60)-(min*60);
		String h;
		String mm;
		String ss;
		String time;
		if(hour<10){
			h = "0"+hour;
		}else{
			h = ""+hour;
		}
		if(min<10){
			mm = "0"+min;
		}else{
			mm = ""+min;
		}
		if(s<10){
			ss = "0"+s;
		}else{
			ss = ""+s;
		}
		time = h+":"+mm+":"+ss;
		return time;
	}
	/**
	 * 时间戳转化为  时：分：秒
	 * @param  倒计时时间  毫秒为单位
	 * @return TimeStr 结构体  时：分：秒
	 */
	public static TimeStr getChangeTime(long endtime){
		TimeStr timeStr;
		// Anything under one second, including negative values, shows as all zeros.
		if(endtime<1000){	//小于一秒
			timeStr = new TimeStr("00","00","00","00:00:00");
		}else{	//大于一秒
			long day=endtime/(24*60*60*1000);
	        long hour=(endtime/(60*60*1000)-day*24);
	        long min=((endtime/(60*1000))-day*24*60-hour*60);
	        long s=(endtime/1000-day*24*60*60-hour*60*60-min*60);
	        String h;
			String mm;
			String ss;
			if(hour<10){
				h = "0"+hour;
			}else{
				h = ""+hour;
			}
			if(min<10){
				mm = "0"+min;
			}else{
				mm = ""+min;
			}
			if(s<10){
				ss = "0"+s;
			}else{
				ss = ""+s;
			}
			// A positive day count is added as a prefix. For example, 90,061,000 ms gives
			// "1天:01:01:01", while 3,661,000 ms gives "01:01:01" with day left null.
			if(day>0){
				String time = day+"天:"+h+":"+mm+":"+ss;
				timeStr = new TimeStr(day+"天", h,mm,ss,time);
			}else{
				String time = h+":"+mm+":"+ss;
				timeStr = new TimeStr(h,mm,ss,time);
			}
		}
		return timeStr;
	}
}
