/*
 * Formats durations and times for display and runs a repeating callback on the main thread. timer
 * and cancel share the static Timer and TimerTask, so cancel stops whatever the latest timer call
 * started. The date formatters compare an instant with the device clock by year and day of year to
 * pick a pattern.
 */
package com.lanlavia.lib.utils;

import android.content.Context;
import android.text.format.Time;

import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TimeUtils {

	/**
	 * 定time时间执行一次
	 */
	private static Timer mTimer = null;
	/**
	 * mTask being non-null marks a running timer; timer sets it and cancel clears it.
	 */
	private static TimerTask mTask = null;

	/**
	 * Runs listener.run() on the main thread (the listeners set texts of views), first right away,
	 * then every time ms; time must be greater than 0.
	 */
	public static void timer(long time, final TimerRunListener listener) {
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				UI.runInMainThread(new Runnable() {
					@Override
					public void run() {
						listener.run();
					}
				});
			}
		};
		mTimer.schedule(mTask, 0, time);
	}

	/**
	 * A second call, or one before timer, does nothing because mTask is null.
	 */
	public static void cancel() {
		if (mTask != null) {
			mTask.cancel();
			mTimer.cancel();
			mTask = null;
			mTimer = null;
		}
	}

	public interface TimerRunListener {
		public void run();
	}

	/**
	 * Returns the response's Date header in epoch milliseconds, or 0 when the request fails or the
	 * header is absent.
	 */
	public static long httpTime() {
		long time = 0;
		URLConnection uc = null;
		try {
			// the clock of the backend that the app's setting names (HttpUtils_2), not an outside host
			uc = new URL(HttpUtils_2.toBackend("http://www.baidu.com")).openConnection();
			uc.connect();
			time = uc.getDate();
		} catch (IOException | HttpException e) {
			e.printStackTrace();
		} finally {
			// uc stays null if opening failed, and instanceof is false for null.
			if (uc instanceof HttpURLConnection) {
				((HttpURLConnection) uc).disconnect();
			}
		}
		return time;
	}

	/**
	 * 时间差
	 */
	public static String formatDuring(long mss) {
		DecimalFormat df = new DecimalFormat("00");
		long days = mss / (1000 * 60 * 60 * 24);
		// Hours are taken within a day, so whole days drop out: 3723000 ms gives 01 : 02 : 03, and
		// 90000000 ms (25 h) gives 01 : 00 : 00.
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		return df.format(hours) + " : " + df.format(minutes)
				+ " : " + df.format(seconds);
	}

	public static String formatText(long mss) {
		DecimalFormat df = new DecimalFormat("00");
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		return df.format(hours) + "时 " + df.format(minutes)
				+ "分 " + df.format(seconds)
				+ "秒 ";
	}

	/**
	 * Compares calendar days in the default time zone, ignoring the time of day.
	 */
	public static boolean contrastDateWithNow(Date date) {
		Calendar oldCal = Calendar.getInstance();
		Calendar newCal = Calendar.getInstance();
		oldCal.setTime(date);

		return (oldCal.get(Calendar.YEAR) == newCal.get(Calendar.YEAR) && oldCal
				.get(Calendar.DAY_OF_YEAR) == newCal.get(Calendar.DAY_OF_YEAR));
	}

	public static String formatTimeString(Context context, long when) {
		Time then = new Time();
		then.set(when);
		Time now = new Time();
		now.setToNow();
		String formatStr;
		// Different day: weekday within the last week, otherwise the full date.
		if (then.year != now.year || then.yearDay != now.yearDay) {
			// A later date in the same year gives a negative difference, so it also gets the
			// weekday name.
			if (then.year == now.year && now.yearDay - then.yearDay < 7) {
				formatStr = "EEEE";
			} else {
				formatStr = "yyyy-MM-dd";
			}
		} else {
			// Same day: time only.
			formatStr = "HH:mm";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
		// The day before in the same year returns the fixed word for yesterday; a date in another
		// year always takes the full date, even one day back.
		if (then.year == now.year && then.yearDay == now.yearDay) {
			return sdf.format(when);
		} else if (then.year == now.year && (now.yearDay - then.yearDay) == 1) {
			return "昨天";
		}
		return sdf.format(when);
	}

	public static String formatTimeStringOfChat(long when) {
		Time then = new Time();
		then.set(when);
		Time now = new Time();
		now.setToNow();
		String formatStr;
		if (then.year == now.year) {
			// Same year
			if (then.yearDay != now.yearDay) {
				if (now.yearDay - then.yearDay < 7) {
					formatStr = "EEEE HH:mm";
				} else {
					formatStr = "MM-dd HH:mm";
				}
			} else {
				formatStr = "HH:mm";
			}
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
			if (then.year == now.year && then.yearDay == now.yearDay) {
				return sdf.format(when);
			} else if (then.year == now.year
					&& (now.yearDay - then.yearDay) == 1) {
				// Yesterday shows the fixed prefix plus the time only, in place of the weekday
				// pattern.
				formatStr = "HH:mm";
				sdf = new SimpleDateFormat(formatStr);
				return "昨天" + sdf.format(when);
			}
			return sdf.format(when);

		} else {
			formatStr = "yyyy-MM-dd HH:mm";
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
			return sdf.format(when);
		}
	}

	public static String formatTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		// time is in seconds; GMT keeps the zone offset out, so 125 gives 02:05, and minutes wrap
		// each hour (3725 also gives 02:05).
		return format.format(time * 1000);
	}

	/**
	 * time is epoch milliseconds, shown in the default time zone.
	 */
	public static String formatTimeHHMM(long time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(time);
	}

}
