/*
 * Reports whether the device has an active network that is connected, and returns false when the
 * connectivity service is unavailable.
 */
package com.fenmevio.qh.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络监听工具类
 * 
 */
public class NetWorkUtils {

	public static boolean checkNetWork(Context mContext) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo == null) {
				return false;
			}
			if (mNetworkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

}
