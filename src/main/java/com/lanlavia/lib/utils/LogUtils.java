package com.lanlavia.lib.utils;

import android.util.Log;

public class LogUtils {

	/** Tag of the next messages; callers set it before logging. */
	public static String mTag = "LogUtils";

	public static void d(String msg) {
		Log.d(mTag, String.valueOf(msg));
	}
}
