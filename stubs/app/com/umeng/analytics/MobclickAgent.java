/*
 * Stand-in for Umeng's MobclickAgent (com.umeng.analytics), written from the app's calls.
 * Analytics is an outside service: every call records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
	private MobclickAgent() {
	}

	public static void onEvent(Context context, String eventId) {
	}
}
