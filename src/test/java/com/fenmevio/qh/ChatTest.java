package com.fenmevio.qh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.bean.OrderSend;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.provider.MessageProvider;
import com.fenmevio.qh.view.TabIndicatorView;
import com.fenmevio.qh.xmpp.XmppBase64;
import com.fenmevio.qh.xmpp.XmppManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.FileUtils;
import com.lanlavia.lib.utils.GsonUtil;
import com.lanlavia.lib.utils.TimeUtils;
import com.lanlavia.lib.view.slide.SwipeMenuListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

/** The app, signed in on the local ejabberd, talks with another seed user on a plain Smack client. */
public class ChatTest extends AppTestBase {

	private Peer other;

	/** The app signs in through LoginUI (then XmppLoginAsyncTask), the other user on plain Smack. */
	private void signIn(String user, String otherUser) throws Exception {
		// messages kept for the app's user by earlier runs are fetched and dropped first
		new Peer(user).close();
		submitLogin(user, user + "123");
		waitFor(() -> XmppManager.xmppManager != null && XmppManager.isoffline
				&& XmppManager.xmppManager.connection.isAuthenticated());
		other = new Peer(otherUser);
	}

	@After
	public void signOut() throws Exception {
		TimeUtils.cancel();
		AppManager.getAppManager().finishAllActivity();
	}

	private static int rows(String selection) {
		return stored(selection, null).length;
	}

	/** The column's values of the stored messages the selection picks. */
	private static String[] stored(String selection, String column) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(MessageProvider.MESSAGE_URI, null, selection, null, null);
		String[] values = new String[c.getCount()];
		while (c.moveToNext()) {
			values[c.getPosition()] = column == null ? null : c.getString(c.getColumnIndex(column));
		}
		c.close();
		return values;
	}

	private static View row(ViewGroup list, int index) {
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(index);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static ChatUI chat(Intent intent) {
		return Robolectric.buildActivity(ChatUI.class, intent).setup().get();
	}

	/** LoginUI's sign-in task and the friends tab's roster load (FriendFrag) sign the one session in at once. */
	@Test
	public void twoSignInsAtOnceBothEndSignedIn() throws Exception {
		carolsChatAccount();
		ExecutorService both = Executors.newFixedThreadPool(2);
		Callable<Boolean> signIn = () -> XmppManager.getInstance().connect() && XmppManager.getInstance().login();
		Future<Boolean> task = both.submit(signIn), friends = both.submit(signIn);
		assertTrue(task.get() && friends.get());
		assertTrue(XmppManager.xmppManager.connection.isAuthenticated());
		both.shutdown();
	}

	/** Signing out (SettingUI's quit) is not undone by the reconnect that follows a lost connection. */
	@Test
	public void aSignedOutSessionStaysSignedOut() throws Exception {
		carolsChatAccount();
		assertTrue(XmppManager.getInstance().connect() && XmppManager.getInstance().login());
		XmppManager.getInstance().disconnect();
		waitFor(() -> !XmppManager.xmppManager.connection.isConnected());
		Thread.sleep(1500);
		assertFalse(XmppManager.xmppManager.connection.isConnected());
	}

	private static void carolsChatAccount() {
		login("3", "carol");
		User.getInstance().xp_server = "localhost";
		User.getInstance().xp_port = 5222;
		User.getInstance().xmppkey = "xk-carol";
	}

	@Test
	public void aTextIsStoredCountedListedAndAnswered() throws Exception {
		signIn("carol", "dave");
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		other.send("carol@localhost", "type", "chat", "value", XmppBase64.encodeBody("你好carol"));
		waitFor(() -> rows("send_jid = 'dave@localhost' AND receive_jid = 'carol@localhost'") == 1);
		TabIndicatorView messageTab = (TabIndicatorView) ((ViewGroup) main.findViewById(R.id.main_layout_tabs)).getChildAt(2);
		View badge = messageTab.findViewById(R.id.tab_text_count);
		waitFor(() -> "1".equals(text(messageTab, R.id.tab_text_count)) && badge.getVisibility() == View.VISIBLE);

		SwipeMenuListView list = main.findViewById(R.id.message_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View conversation = row(list, 0);
		assertEquals("大卫", text(conversation, R.id.message_text_nickname));
		assertEquals("你好carol", text(conversation, R.id.message_text_value));
		assertEquals("1", text(conversation, R.id.message_text_count));

		list.performItemClick(conversation, 0, 0);
		ChatUI chat = chat(shadowOf(main).getNextStartedActivity());
		assertEquals("你好carol", text(row(chat.findViewById(R.id.chat_list), 0), R.id.chat_text_text_content));
		waitFor(() -> badge.getVisibility() == View.GONE);

		((EditText) chat.findViewById(R.id.chat_edit_content)).setText("在的");
		chat.findViewById(R.id.chat_btn_send).performClick();
		assertEquals("在的", other.nextValue("chat"));
		waitFor(() -> rows("send_jid = 'carol@localhost' AND receive_jid = 'dave@localhost'") == 1);

		// swiping the conversation away deletes it: the list shows its empty text
		((ViewGroup) ((ViewGroup) row(list, 0)).getChildAt(1)).getChildAt(0).performClick();
		waitFor(() -> rows(null) == 0 && list.getAdapter().getCount() == 0);
		View empty = ((View) list.getParent().getParent()).findViewById(R.id.state_text_content);
		assertEquals("您还没有收到任何消息", ((TextView) empty).getText().toString());
		assertTrue(((View) empty.getParent()).getVisibility() == View.VISIBLE && ((View) list.getParent()).getVisibility() == View.GONE);
	}

	@Test
	public void anEmoticonAnImageAndACardReachTheOtherSide() throws Exception {
		signIn("carol", "dave");
		ChatUI chat = chat(new Intent().putExtra("jid", "dave@localhost"));
		chat.findViewById(R.id.chat_btn_expression).performClick();
		GridView grid = (GridView) row(chat.findViewById(R.id.chat_pager), 0);
		grid.performItemClick(null, 0, 0);
		chat.findViewById(R.id.chat_btn_send).performClick();
		assertEquals("[#1]", other.nextValue("chat"));
		ListView messages = chat.findViewById(R.id.chat_list);
		waitFor(() -> messages.getAdapter().getCount() == 2);
		Spanned shown = (Spanned) ((TextView) row(messages, 0).findViewById(R.id.chat_text_text_content)).getText();
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

		// an album picture: uploaded to the place /api/images/chat grants, then sent as its address
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		chat.findViewById(R.id.chat_btn_more).performClick();
		chat.findViewById(R.id.chat_layout_select_img).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.camera_text_photo_album).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		JSONObject image = other.next("img");
		HttpURLConnection served = (HttpURLConnection) new URL(image.getString("hdurl")).openConnection();
		assertEquals(200, served.getResponseCode());
		assertTrue(served.getInputStream().readAllBytes().length > 0);
		waitFor(() -> rows("statics = 'success'") == 1);

		chat.findViewById(R.id.chat_layout_card).performClick();
		Intent cards = shadowOf(chat).getNextStartedActivityForResult().intent;
		ChatCardUI cardUI = Robolectric.buildActivity(ChatCardUI.class, cards).setup().get();
		ListView cardList = cardUI.findViewById(R.id.card_list);
		waitFor(() -> cardList.getAdapter() != null && cardList.getAdapter().getCount() == 2);
		cardList.performItemClick(row(cardList, 0), 0, 0);
		shadowOf(chat).receiveResult(cards, shadowOf(cardUI).getResultCode(), shadowOf(cardUI).getResultIntent());
		JSONObject card = other.next("card");
		assertEquals("CarolWild", card.getString("card_id"));
		assertEquals("荒野求生", card.getString("card_game_name"));
		// the card is stored once sent: the screen's list takes it in this test, not in the next one
		waitFor(() -> rows("send_jid = 'carol@localhost'") == 3);
	}

	@Test
	public void voiceMessagesAreRecordedSentAndPlayed() throws Exception {
		signIn("carol", "dave");
		ChatUI chat = chat(new Intent().putExtra("jid", "dave@localhost"));
		chat.findViewById(R.id.chat_btn_voice).performClick();
		View hold = chat.findViewById(R.id.chat_btn_audio);
		// a recording with no sound is dropped
		ListView messages = chat.findViewById(R.id.chat_list);
		int shown = messages.getAdapter().getCount();
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(shown, messages.getAdapter().getCount());
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the recorder of the host writes no file: put the sound where the button records
		Files.write(new File((String) ReflectionHelpers.getField(hold, "mFilePath")).toPath(), new byte[] { 1, 2, 3 });
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		JSONObject sent = other.next("voice");
		assertEquals("no", sent.getString("voiceRead"));
		assertEquals(XmppBase64.encodeBody("\u0001\u0002\u0003"), sent.getString("value"));

		other.send("carol@localhost", "type", "voice", "value", XmppBase64.encodeBody("amr"), "time", "2.0", "voiceRead", "no");
		waitFor(() -> messages.getAdapter().getCount() == 3);
		View voice = row(messages, 1);
		assertEquals(View.VISIBLE, voice.findViewById(R.id.chat_voice_dian).getVisibility());
		File sound = new File(FileUtils.getChatDir() + stored("send_jid = 'dave@localhost'", "timestamp")[0] + ".amr");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		voice.findViewById(R.id.chat_voice_layout).performClick();
		assertEquals("amr", new String(Files.readAllBytes(sound.toPath()), StandardCharsets.UTF_8));
		waitFor(() -> row(messages, 1).findViewById(R.id.chat_voice_dian).getVisibility() == View.GONE);
		String body = XmppBase64.dencodeBody(stored("send_jid = 'dave@localhost'", "body")[0]);
		assertEquals("yes", GsonUtil.jsonToBean(body, Body.class).voiceRead);
	}

	/** While the connection is down, a sent text stays in the box and a forward (FriendSelectUI) keeps its list; once back, both reach the friend. */
	@Test
	public void sendsThatFailWhileDisconnectedAreNotTakenForSent() throws Exception {
		signIn("carol", "bob");
		ChatUI chat = chat(new Intent().putExtra("jid", "bob@localhost"));
		EditText box = chat.findViewById(R.id.chat_edit_content);
		String body = new JSONObject().put("type", "chat").put("value", XmppBase64.encodeBody("转给你")).toString();
		FriendSelectUI select = Robolectric.buildActivity(FriendSelectUI.class,
				new Intent().putExtra("type", 3).putExtra("body", body)).setup().get();
		waitFor(() -> ReflectionHelpers.getField(select, "mAdapter") != null);
		XmppManager.getInstance().disconnect();
		waitFor(() -> !XmppManager.xmppManager.connection.isConnected());
		box.setText("在吗");
		chat.findViewById(R.id.chat_btn_send).performClick();
		assertEquals("在吗", box.getText().toString());
		// row 0 is the letter header, row 1 bob
		select.click(1);
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertFalse(select.isFinishing());

		assertTrue(XmppManager.getInstance().connect() && XmppManager.getInstance().login());
		chat.findViewById(R.id.chat_btn_send).performClick();
		assertEquals("在吗", other.nextValue("chat"));
		assertEquals("", box.getText().toString());
		select.click(1);
		assertEquals("转给你", other.nextValue("chat"));
		assertEquals("已发送给好友", ShadowToast.getTextOfLatestToast());
		assertTrue(select.isFinishing());
	}

	@Test
	public void aBuyRequestReachesTheSellerWhoAcceptsIt() throws Exception {
		signIn("carol", "bob");
		Robolectric.buildActivity(MainUI.class).setup();
		JsonObject order = post("/api/order/send", "user_id", "2", "seller_user_id", "3").getAsJsonObject("data");
		other.send("carol@localhost", "type", "sell", "value", "request", "username", "bob", "nickname", "鲍勃",
				"sell_timeout", "180", "sell_memberid", "3", "sell_begin", order.get("begin").getAsString());
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ActivityController<ChatUI> screen = Robolectric.buildActivity(ChatUI.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		ChatUI chat = screen.get();
		assertEquals("鲍勃 正在请求", text(chat.getWindow().getDecorView(), R.id.chat_top_text_receiving_nickname));

		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sell_btn_tongyi).performClick();
		assertEquals("allow", other.next("sell").getString("value"));
		waitFor(() -> chat.findViewById(R.id.chat_top_layout_stop).getVisibility() == View.VISIBLE);
		// leaving the chat stops its count, which went on setting the closed screen's time
		TextView count = chat.findViewById(R.id.chat_top_text_stop_time);
		waitFor(() -> count.getText().toString().startsWith("计时"));
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		String left = count.getText().toString();
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals(left, count.getText().toString());
		JsonObject accepted = post("/api/order/checkorder", "user_id", "3").getAsJsonObject("data").getAsJsonObject("order");
		assertEquals(1, accepted.get("status").getAsInt());
		post("/api/order/over", "user_id", "2", "order_id", accepted.get("order_id").getAsString());
	}

	@Test
	public void theBuyerEndsTheAcceptedOrderAndSeesItsDetail() throws Exception {
		signIn("alice", "carol");
		JsonObject sent = post("/api/order/send", "user_id", "1", "seller_user_id", "3");
		ChatUI chat = chat(new Intent().putExtra("sendOrder", new Gson().fromJson(sent, OrderSend.class)).putExtra("SellerNickname", "卡萝"));
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_top_layout_cancel).getVisibility());

		JsonObject accepted = post("/api/order/accept", "user_id", "3").getAsJsonObject("data");
		other.send("alice@localhost", "type", "sell", "value", "allow", "sell_begin", accepted.get("begin").getAsString());
		waitFor(() -> chat.findViewById(R.id.chat_top_layout_stop).getVisibility() == View.VISIBLE);
		chat.findViewById(R.id.chat_top_layout_stop_finish_ll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("buyerOrderEnd", other.next("sell").getString("value"));
		assertEquals("endorder", other.next("sell").getString("value"));
		waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
		Intent detail = shadowOf(chat).getNextStartedActivity();
		assertEquals(OrderInfoUI.class.getName(), detail.getComponent().getClassName());
		assertEquals(sent.getAsJsonObject("data").get("order_id").getAsInt(), detail.getIntExtra("orderInfoId", 0));
		assertEquals("没有进行中的订单", post("/api/order/checkorder", "user_id", "1").get("msg").getAsString());
	}

	@Test
	public void theBuyerCancelsBeforeTheSellerAccepts() throws Exception {
		signIn("alice", "carol");
		ChatUI chat = chat(new Intent().putExtra("sendOrder",
				new Gson().fromJson(post("/api/order/send", "user_id", "1", "seller_user_id", "3"), OrderSend.class)));
		chat.findViewById(R.id.chat_top_btn_cancel).performClick();
		assertEquals("notallow", other.next("sell").getString("value"));
		assertEquals("系统提示:此买家已主动取消购买申请", other.nextValue("chat"));
		waitFor(chat::isFinishing);
		assertEquals("取消交易", ShadowToast.getTextOfLatestToast());
		assertEquals("没有待接的订单", post("/api/order/accept", "user_id", "3").get("msg").getAsString());
	}
}
