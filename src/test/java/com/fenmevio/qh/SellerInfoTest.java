/*
 * Drives the seller page under Robolectric against the shared backend. Each test signs a seed user
 * in, opens a seller by member id and taps through buy now, time-slot booking or auction bids. The
 * helpers are meant to be used in order: login, then open, then buy to get the slot popup, then
 * click on the newest dialog, while row and tapAuction reach into the auction list of that popup.
 * Slots, auctions and competing orders are set up straight through post calls, and the tests that
 * leave a sell order pending cancel it at the end so later tests find the seller free.
 */
package com.fenmevio.qh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenmevio.qh.bean.OrderSend;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.xmpp.XmppBase64;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lanlavia.lib.utils.UI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

/** The seller page: profile and media, buy now, booking time slots, bids; seed users of seed.json. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SellerInfoTest extends AppTestBase {

	/** Signs in through LoginUI; with chat, waits for the user's chat session (each test starts without one). */
	static void login(String name, boolean chat) {
		// The password this helper assumes for every seed user is the name followed by 123;
		// is_login is the flag polled until sign-in has gone through.
		submitLogin(name, name + "123");
		waitFor(() -> UI.getBoolean("is_login", false));
		if (chat) {
			// Only tests that check messages reaching a Peer pass chat, and they wait here until
			// the XMPP connection has authenticated.
			waitFor(() -> XmppManager.getInstance().connection.isAuthenticated());
		}
	}

	static SellerInfoUI open(int memberId) {
		// member_id selects the seller, and setup runs the activity through create, start and
		// resume; the nickname becoming visible is taken as the sign that the profile has loaded.
		SellerInfoUI page = Robolectric.buildActivity(SellerInfoUI.class, new Intent().putExtra("member_id", memberId)).setup().get();
		waitFor(() -> page.findViewById(R.id.seller_info_text_nickname).isShown());
		return page;
	}

	/** Taps buy, accepts the rules shown the first time, and returns the time-slot window. */
	static View buy(SellerInfoUI page) {
		// The latest popup is remembered before the tap so the wait below needs a new window, not
		// one left from an earlier buy in the same test; the booking test opens the page twice.
		PopupWindow before = popup();
		page.findViewById(R.id.seller_info_btn_purchase).performClick();
		// getLatestDialog can return an older dialog or null, so the rules are only answered when
		// a dialog is actually showing.
		Dialog rules = ShadowDialog.getLatestDialog();
		if (rules != null && rules.isShowing()) {
			rules.findViewById(R.id.dialog_btn_cancel).performClick();
		}
		waitFor(() -> popup() != before && popup().isShowing());
		return popup().getContentView();
	}

	static PopupWindow popup() {
		// Robolectric records the popups shown in the application, and only the newest one is
		// returned.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static void click(int id) {
		// Always acts on the newest dialog; a missing dialog or id throws NullPointerException and
		// fails the test.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static long hoursFromNow(int h) {
		// Integer division drops the elapsed part of the current hour, so the result is an hour
		// boundary in epoch seconds: at 7,200,001,234 ms the current hour is 2000, and h = 3 gives
		// (2000 + 3) * 3600 = 7,210,800.
		return (System.currentTimeMillis() / 3600000 + h) * 3600;
	}

	/** Carol puts the hour at begin up for auction; returns its id. */
	static String auction(long begin) {
		// The auction lasts one hour from begin, opens at 20 and can be bought outright at 100;
		// the reserve_id in the answer is what bid_ready is later asked about.
		return post("/api/auction/add", "user_id", "3", "begin", String.valueOf(begin), "end", String.valueOf(begin + 3600),
				"init_price", "20", "fixed_price", "100").getAsJsonObject("data").get("reserve_id").getAsString();
	}

	/** Taps a button of the page's auction row for the hour at begin and waits for the price dialog. */
	static void tapAuction(ListView auctions, long begin, int button) {
		// A one-element array lets the lambda record the tap, since captured locals must be
		// effectively final; it keeps the button from being clicked again on later polls.
		boolean[] tapped = new boolean[1];
		// the rows come with the page's answer: the row is tapped once it is there
		waitFor(() -> {
			View row = row(auctions, begin);
			if (!tapped[0] && row != null) {
				row.findViewById(button).performClick();
				tapped[0] = true;
			}
			// The wait ends only once the tap has happened and the newest dialog has the auction
			// confirm button.
			return tapped[0] && ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_auction_positiveButton) != null;
		});
	}

	/** The auction row of that time; the popup is not drawn here: its list is laid out by hand. */
	static View row(ListView auctions, long begin) {
		// begin is in seconds, so it is scaled to milliseconds; rows are matched by the prefix of
		// their time label, formatted in the default time zone.
		String time = new SimpleDateFormat("MM/dd HH:mm").format(begin * 1000);
		// A spec of 0 is UNSPECIFIED in both directions, so the list reports the height it wants;
		// laying it out 480 pixels wide then makes it create its child rows.
		auctions.measure(0, 0);
		auctions.layout(0, 0, 480, auctions.getMeasuredHeight());
		for (int i = 0; i < auctions.getChildCount(); i++) {
			if (((TextView) auctions.getChildAt(i).findViewById(R.id.auction_time)).getText().toString().startsWith(time)) {
				return auctions.getChildAt(i);
			}
		}
		// null means the row is not there yet; tapAuction keeps polling in that case.
		return null;
	}

	@Test
	public void homeTabOpensTheSellerPageWithCardsAndPhotos() {
		login("bob", false);
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		GridView home = main.findViewById(R.id.home_grid);
		// The home grid fills from the backend, hence the wait for a non-empty adapter before the
		// first item is clicked.
		waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
		home.performItemClick(null, 0, 0);
		// The item click only records the started intent, so the seller page is built from it here
		// to go on.
		SellerInfoUI page = Robolectric.buildActivity(SellerInfoUI.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView nickname = page.findViewById(R.id.seller_info_text_nickname);
		waitFor(nickname::isShown);
		// The expected texts are the profile of the first home entry: nickname, price, intro, the
		// badge shown and the purchase label.
		assertEquals("爱丽丝", nickname.getText().toString());
		assertEquals("30", ((TextView) page.findViewById(R.id.seller_info_text_money)).getText().toString());
		assertEquals("个人简介:钻石段位，擅长中单", ((TextView) page.findViewById(R.id.seller_info_text_info)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.ic_guan).getVisibility());
		assertEquals("购买", ((TextView) page.findViewById(R.id.seller_info_btn_purchase)).getText().toString());

		// the guide, then the second game's tab shows its card
		page.findViewById(R.id.seller_guide_re).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.seller_guide_re).getVisibility());
		ListView cards = page.findViewById(R.id.seller_info_list);
		((ViewGroup) page.findViewById(R.id.id_layout_game_icon)).getChildAt(1).performClick();
		// Cards load after the tab tap, so the wait checks both that a row exists and that its
		// name is the second game's.
		waitFor(() -> cards.getChildCount() > 0
				&& "AliceWild".equals(((TextView) cards.getChildAt(0).findViewById(R.id.id_item_main_name_content)).getText().toString()));

		// a photo opens full screen in the zoomable pager
		page.findViewById(R.id.id_img_thumbnail).performClick();
		// The counter is one-based over the photo count: two photos give 1/2, and moving to index
		// 1 gives 2/2.
		ViewPagerUI photos = Robolectric.buildActivity(ViewPagerUI.class, shadowOf(page).getNextStartedActivity()).setup().get();
		assertEquals("1/2", ((TextView) photos.findViewById(R.id.text_page)).getText().toString());
		((ViewPager) photos.findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals("2/2", ((TextView) photos.findViewById(R.id.text_page)).getText().toString());
	}

	@Test
	public void videoThumbnailPlaysFullScreenUntilBack() {
		// The video is served by the test backend, so the expected URI is built from its port.
		String url = "http://127.0.0.1:" + backend.port() + "/video/carol_video.mp4";
		login("bob", false);
		SellerInfoUI page = open(3);
		View play = page.findViewById(R.id.id_img_video_play);
		// The play button is only shown after the page has loaded the seller's data.
		waitFor(play::isShown);
		play.performClick();
		View player = page.findViewById(R.id.layout_video_full);
		assertEquals(View.VISIBLE, player.getVisibility());
		assertEquals(url, shadowOf((VideoView) page.findViewById(R.id.video_full_screen)).getVideoURIString());
		page.findViewById(R.id.video_btn_goback).performClick();
		// The back button hides the full-screen layer again.
		assertEquals(View.GONE, player.getVisibility());
	}

	@Test
	public void buyNowOrdersSendsTheSellRequestAndOpensChat() throws Exception {
		// The Peer stands for carol's chat side; its got list is later searched for the sell
		// message.
		Peer seller = new Peer("carol");
		login("bob", true);
		SellerInfoUI page = open(3);
		View slots = buy(page);
		((GridView) slots.findViewById(R.id.reseve_grid_time)).getChildAt(0).performClick();
		// The first grid cell is buy now; enter then asks for confirmation, which positiveButton
		// gives.
		slots.findViewById(R.id.reseve_btn_enter).performClick();
		click(R.id.positiveButton);
		waitForToast("开始购买");
		// The chat screen receives the order as the sendOrder extra, and its begin is what the
		// seller's message must carry.
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatUI.class.getName(), chat.getComponent().getClassName());
		OrderSend order = (OrderSend) chat.getSerializableExtra("sendOrder");
		// The wait ends once carol has a sell message from bob whose sell_begin equals that begin.
		waitFor(() -> seller.got.stream().anyMatch(m -> m.optString("type").equals("sell")
				&& m.optString("username").equals("bob") && m.optString("sell_begin").equals(order.data.begin)));
		// the order is bob's pending request to carol: he can withdraw it
		assertTrue(post("/api/order/cancel", "user_id", "2", "seller_user_id", "3").get("result").getAsBoolean());
	}

	@Test
	public void sellerTakenMeanwhileShowsBusy() {
		login("bob", false);
		SellerInfoUI page = open(1);
		// The page is already open when carol orders from alice straight through the backend, so
		// the page still shows her as free.
		post("/api/order/send", "user_id", "3", "seller_user_id", "1");
		try {
			View slots = buy(page);
			((GridView) slots.findViewById(R.id.reseve_grid_time)).getChildAt(0).performClick();
			slots.findViewById(R.id.reseve_btn_enter).performClick();
			click(R.id.positiveButton);
			TextView button = page.findViewById(R.id.seller_info_btn_purchase);
			// The purchase button switches to the busy label once the buy attempt finds the seller
			// taken.
			waitFor(() -> "正在售卖".equals(button.getText().toString()));
		} finally {
			// Cancelled even when an assertion fails, so alice is free for later tests on the same
			// backend.
			post("/api/order/cancel", "user_id", "3", "seller_user_id", "1");
		}
	}

	@Test
	public void tooLittleBalanceOffersRecharge() {
		login("dave", false);
		SellerInfoUI page = open(1);
		// dave's balance is too low for the first slot, so enter brings up the recharge dialog
		// instead of the confirmation.
		View slots = buy(page);
		((GridView) slots.findViewById(R.id.reseve_grid_time)).getChildAt(0).performClick();
		slots.findViewById(R.id.reseve_btn_enter).performClick();
		click(R.id.dialog_btn_recharge);
		assertEquals(RechargeMoneyUI.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aDearBookingLeavesBuyingNowAtTheSellersPrice() {
		// 20 hours at alice's 30 优币 cost more than bob's 550
		post("/api/reserve/publish", "user_id", "1", "reserve", "[{\"begin\":\"" + hoursFromNow(400) + "\",\"end\":\""
				+ hoursFromNow(420) + "\",\"reserve_id\":\"0\"}]");
		login("bob", false);
		GridView grid = buy(open(1)).findViewById(R.id.reseve_grid_time);
		// The last cell is the long slot published above; enter brings a dialog that cancel closes
		// without buying.
		grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.layout_grid_reseve_time).performClick();
		popup().getContentView().findViewById(R.id.reseve_btn_enter).performClick();
		click(R.id.dialog_btn_cancel);
		// Going back to the first cell, buy now costs a single hour, which bob can pay, so the
		// normal confirmation appears.
		grid.getChildAt(0).performClick();
		popup().getContentView().findViewById(R.id.reseve_btn_enter).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
	}

	@Test
	public void noWalletOffersRecharge() {
		login("erin", false);
		SellerInfoUI page = open(1);
		page.findViewById(R.id.seller_info_btn_purchase).performClick();
		// dialog_btn_cancel answers the rules dialog as in buy; the missing wallet is then
		// reported by toast and a recharge offer.
		click(R.id.dialog_btn_cancel);
		waitForToast("您还没有开通钱包，请先充值");
		click(R.id.dialog_btn_recharge);
		assertEquals(RechargeMoneyUI.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedOutBuyingOpensLogin() {
		// With no user_id the purchase tap starts LoginUI instead of the slot popup.
		User.getInstance().user_id = null;
		SellerInfoUI page = open(1);
		page.findViewById(R.id.seller_info_btn_purchase).performClick();
		assertEquals(LoginUI.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bookingTwoSlotsPaysThemMarksThemBookedAndTellsTheSeller() throws Exception {
		// carol publishes a 1-hour slot 200 hours ahead and a 2-hour slot from 202 to 204 hours
		// ahead: three hours in all.
		post("/api/reserve/publish", "user_id", "3", "reserve", "[{\"begin\":\"" + hoursFromNow(200) + "\",\"end\":\""
				+ hoursFromNow(201) + "\",\"reserve_id\":\"0\"},{\"begin\":\"" + hoursFromNow(202) + "\",\"end\":\""
				+ hoursFromNow(204) + "\",\"reserve_id\":\"0\"}]");
		Peer seller = new Peer("carol");
		login("bob", true);
		// The balance is read first because other tests spend from the same wallet.
		double balance = post("/api/purse/open", "user_id", "2").getAsJsonObject("data").get("totals").getAsDouble();
		SellerInfoUI page = open(3);
		GridView grid = buy(page).findViewById(R.id.reseve_grid_time);
		int n = grid.getChildCount();
		// The two published slots are the last two cells; tapping both selects them together.
		grid.getChildAt(n - 2).findViewById(R.id.layout_grid_reseve_time).performClick();
		grid.getChildAt(n - 1).findViewById(R.id.layout_grid_reseve_time).performClick();
		popup().getContentView().findViewById(R.id.reseve_btn_enter).performClick();
		TextView total = ShadowDialog.getLatestDialog().findViewById(R.id.txt_content);
		// 3.0 for three hours means carol's price here is one per hour.
		assertTrue(total.getText().toString(), total.getText().toString().contains("3.0优币（共3小时）"));
		// Clicking btn_no goes on with the booking: chat opens and the balance drops by exactly 3.
		click(R.id.btn_no);
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatUI.class.getName(), chat.getComponent().getClassName());
		assertEquals("carol@localhost", chat.getStringExtra("jid"));
		assertEquals(balance - 3, post("/api/purse/open", "user_id", "2").getAsJsonObject("data").get("totals").getAsDouble(), 0.001);
		// The message names the first order's start in full date and time; message bodies are
		// Base64-decoded before the prefix check.
		String text = "预约成功，预约开始时间\n订单一:\n" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(hoursFromNow(200) * 1000);
		waitFor(() -> seller.got.stream().anyMatch(m -> XmppBase64.dencodeBody(m.optString("value")).startsWith(text)));

		// opened again, both slots are booked
		GridView again = buy(open(3)).findViewById(R.id.reseve_grid_time);
		// A booked slot is refused with a toast instead of being selected.
		again.getChildAt(again.getChildCount() - 1).findViewById(R.id.layout_grid_reseve_time).performClick();
		assertEquals("该时间段已被预定，请选择其他时间段", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bidRaisesThePrice() {
		long begin = hoursFromNow(300);
		String id = auction(begin);
		login("bob", false);
		// The auction list belongs to the slot popup that buy returns.
		ListView auctions = buy(open(3)).findViewById(R.id.auction_listview_time);
		tapAuction(auctions, begin, R.id.auction_btn);
		TextView bid = ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_auction_edt_price);
		// The price field starts at the opening price of 20.
		assertEquals("20", bid.getText().toString());
		bid.setText("25");
		click(R.id.id_dialog_auction_positiveButton);
		// bid_ready gives the next price to offer; reading 27 after bob's 25 shows the bid was
		// stored.
		waitFor(() -> post("/api/auction/bid_ready", "reserve_id", id).getAsJsonObject("data").get("prompt").getAsString().equals("27"));
		// the row shows the bid
		waitFor(() -> "25优币".equals(((TextView) row(auctions, begin).findViewById(R.id.auction_price)).getText().toString()));
		// The row now shows bob's own bid under its own title.
		assertEquals("你的出价", ((TextView) row(auctions, begin).findViewById(R.id.auction_price_title)).getText().toString());
	}

	@Test
	public void fixedPriceWithTooLittleBalanceOffersRecharge() {
		long begin = hoursFromNow(310);
		auction(begin);
		login("dave", false);
		SellerInfoUI page = open(3);
		// auction_btn_buy is the fixed-price button; confirming asks dave for 100, which leads to
		// the recharge dialog.
		tapAuction(buy(page).findViewById(R.id.auction_listview_time), begin, R.id.auction_btn_buy);
		click(R.id.id_dialog_auction_positiveButton);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_recharge) != null);
		click(R.id.dialog_btn_recharge);
		assertEquals(RechargeMoneyUI.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}
}
