/*
 * Stand-in for MiPush's PushMessageReceiver (com.xiaomi.mipush.sdk), written from the app's
 * calls. There is no push service here: a push is a broadcast to the receiver with the
 * MiPushMessage under MESSAGE and one of the three actions below, and is handed to the callback
 * the app overrides.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_PASS_THROUGH = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String ACTION_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
	public static final String ACTION_CLICKED = "com.xiaomi.mipush.MESSAGE_CLICKED";
	public static final String MESSAGE = "mipush_message";

	@Override
	public void onReceive(Context context, Intent intent) {
		MiPushMessage message = (MiPushMessage) intent.getSerializableExtra(MESSAGE);
		if (ACTION_CLICKED.equals(intent.getAction())) {
			onNotificationMessageClicked(context, message);
		} else if (ACTION_ARRIVED.equals(intent.getAction())) {
			onNotificationMessageArrived(context, message);
		} else if (ACTION_PASS_THROUGH.equals(intent.getAction())) {
			onReceivePassThroughMessage(context, message);
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
