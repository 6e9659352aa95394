/*
 * Reports network connectivity through the connectivity service of UI's application context.
 */
package com.lanlavia.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	/** True when some network is connected. */
	public static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) UI.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a missing active network both count as not connected.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
