/*
 * Holds a countdown split into text parts, along with the combined display string. The
 * four-argument constructor leaves day null.
 */
package com.fenmevio.qh.utils;

public class TimeStr {
	public String day;
	public String hour;
	public String min;
	public String ss;
	public String timeString;

	public TimeStr() {
		super();
	}

	public TimeStr(String day, String hour, String min, String ss,
			String timeString) {
		super();
		this.day = day;
		this.hour = hour;
		this.min = min;
		this.ss = ss;
		this.timeString = timeString;
	}

	public TimeStr(String hour, String min, String ss, String timeString) {
		super();
		this.hour = hour;
		this.min = min;
		this.ss = ss;
		this.timeString = timeString;
	}

}
