/*
 * Stand-in for TalkingData's TCAgent (com.tendcloud.tenddata), written from the app's calls.
 * Analytics is an outside service: every call records nothing.
 */
package com.tendcloud.tenddata;

import android.content.Context;

public final class TCAgent {
	private TCAgent() {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String eventLabel) {
	}
}
