/*
 * Stand-in for ShareSDK's ShareSDK (cn.sharesdk), written from the app's calls. Sharing is
 * an outside service: this stand-in shares nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {
	private ShareSDK() {
	}

	public static void initSDK(Context context) {
	}
}
