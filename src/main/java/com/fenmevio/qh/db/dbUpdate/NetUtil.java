/*
 * Static helpers report whether Wi-Fi or mobile data is connected, using ConnectivityManager.
 * checkNetWork combines both checks, and when mobile is connected it also queries the
 * preferred-APN content provider. UpdateDB.MyHttpTask.executeProxy relies on checkNetWork to
 * decide whether its task starts.
 */
package com.fenmevio.qh.db.dbUpdate;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * 网络操作相关的工具类
 */
public class NetUtil {
	private static final Uri URL_PREFERAPN = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * 检测网络状态（WIFI或APN），当APN已连接时尝试读取首选APN 需要
	 * android.permission.ACCESS_NETWORK_STATE权限
	 * 
	 */
	public static boolean checkNetWork(Context context) {
		boolean netWorkState = true;
		boolean wifiState = isWIFIConnected(context);
		boolean apnState = isAPNConnected(context);
		// The result is false only when neither transport is connected. Otherwise it stays true
		// whatever readAPN does, because any exception from readAPN is dropped.
		if (!wifiState && !apnState) {
			netWorkState = false;
		} else {
			// APN已经连接，尝试读取首选APN
			if (apnState) {
				try {
					readAPN(context);
				} catch (Exception e) {
				}
			}
		}
		return netWorkState;
	}

	private static void readAPN(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// The cursor is advanced once and closed in finally; no value from it is kept or returned.
		Cursor c = resolver.query(URL_PREFERAPN, null, null, null, null);

		if (c != null) {
			try {
				c.moveToNext();
			} finally {
				c.close();
			}
		}
	}

	/** APN接入网络是否已连接 */
	private static boolean isAPNConnected(Context context) {
		boolean apnState = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo can return null when the device lacks that network type, and null is
		// treated as not connected.
		apnState = info != null ? info.isConnected() : false;
		return apnState;
	}

	/** WiFi接入网络是否已连接 */
	private static boolean isWIFIConnected(Context context) {
		boolean wifiState = false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Same null rule as the mobile check, applied to Wi-Fi.
		wifiState = info != null ? info.isConnected() : false;
		return wifiState;
	}

	public static String vilidataUrl(String url){
		String s2[] = url.split("/");
		int ss = s2.length;
		String s3 = s2[s2.length-1];
		return url;
	}
	


}
