/*
 * Feeds push messages to the app as broadcasts under Robolectric and checks where they lead. Each
 * test wraps a JSON payload in a MiPushMessage, sends it to the app's package and drains the main
 * looper, so the receiver and any work it posts have run before the assertions. The tests cover a
 * tapped chat push, a tapped auction push that first asks in a dialog, and chat pushes that arrive
 * while the screen is locked.
 */
package com.fenmevio.qh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.fenmevio.qh.receiver.MessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class PushTest extends AppTestBase {

	private void push(String action, String json) {
		Intent intent = new Intent(action);
		intent.setPackage("com.fenmevio.qh");
		// The JSON string is the message content that the receiver parses; only its skipPage and
		// sender fields differ between the tests.
		intent.putExtra(PushMessageReceiver.MESSAGE, new MiPushMessage(json, "在吗"));
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// The broadcast is delivered through the main looper, so without this idle the receiver
		// would not have run when the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tappedChatPushOpensTheMessagesTab() {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		push(PushMessageReceiver.ACTION_CLICKED, "{\"skipPage\":\"chat\",\"from_user_jid\":\"alice@localhost\"}");
		// Page 2 of the main pager is the one a tapped chat push is expected to select.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
	}

	@Test
	public void tappedAuctionPushAsksThenOpensTheAuctionHouse() {
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		push(PushMessageReceiver.ACTION_CLICKED, "{\"skipPage\":\"auctionList\",\"msg\":\"新拍卖开始了\"}");
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(AuctionUI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chatPushesOnTheLockedScreenAreGroupedBySender() {
		Application app = RuntimeEnvironment.getApplication();
		// Restricted input mode makes the keyguard report the device as locked, which is what
		// sends arrived pushes into the grouping path.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		// mList is static and outlives a single test, so it is emptied first for the counts below
		// to hold.
		MessageReceiver.mList.clear();
		push(PushMessageReceiver.ACTION_ARRIVED, "{\"skipPage\":\"chat\",\"from_user_jid\":\"alice@localhost\"}");
		push(PushMessageReceiver.ACTION_ARRIVED, "{\"skipPage\":\"chat\",\"from_user_jid\":\"alice@localhost\"}");
		push(PushMessageReceiver.ACTION_ARRIVED, "{\"skipPage\":\"chat\",\"from_user_jid\":\"carol@localhost\"}");
		assertEquals(2, MessageReceiver.mList.size());
		// Three pushes from two senders give two groups, and the first group holds alice's two
		// pushes.
		assertEquals(2, MessageReceiver.mList.get(0).cList.size());
		assertEquals(FtWindowUI.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
