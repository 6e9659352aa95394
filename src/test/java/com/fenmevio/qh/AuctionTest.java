package com.fenmevio.qh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevio.qh.bean.AuctionBaenShow;
import com.fenmevio.qh.bean.Time;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.view.MyDialogView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** AuctionUI (list, bid, fixed-price buy) and the seller's edit entry, against the stand-in's auction rules. */
public class AuctionTest extends AppTestBase {

	/**
	 * One reserve_id can appear twice in the list, once as INFO and once as JOIN, so every lookup
	 * needs both the id and the type.
	 */
	static final int INFO = AuctionUI.AUCTION_TYPE_INFO, JOIN = AuctionUI.AUCTION_TYPE_JOIN;
	/**
	 * Static so that closeScreens reaches every controller that open() built during the test; it
	 * is emptied after each test.
	 */
	private static final List<ActivityController<AuctionUI>> opened = new ArrayList<>();

	/** A one-hour auction by the seller, starting (and so ending) the given hours from now. */
	static String auction(String seller, double hours, int init, int fixed) throws Exception {
		// Begin is in epoch seconds, and the cast drops any fractional second: hours 26.5 gives
		// now plus 95400.
		long begin = System.currentTimeMillis() / 1000 + (long) (hours * 3600);
		// A fixed price of zero or less is sent as an empty fixed_price. The id returned is the
		// reply's data.reserve_id.
		return post("/api/auction/add", "user_id", seller, "begin", "" + begin, "end", "" + (begin + 3600), "init_price", "" + init,
				"fixed_price", fixed > 0 ? "" + fixed : "").getAsJsonObject("data").get("reserve_id").getAsString();
	}

	/**
	 * Posts as another user and requires code "0", so a refused bid fails the test right there.
	 */
	static void bid(String user, String id, int price) throws Exception {
		assertEquals("0", post("/api/auction/bid", "user_id", user, "reserve_id", id, "price", "" + price).get("code").getAsString());
	}

	/**
	 * Runs after every test, so no AuctionUI from one test keeps running into the next.
	 */
	@After
	public void closeScreens() {
		for (ActivityController<AuctionUI> c : opened) {
			c.destroy(); // stops the countdown thread
		}
		opened.clear();
	}

	/**
	 * Signs the user in before the activity is built, then waits until the list has an adapter so
	 * callers can read items at once.
	 */
	static AuctionUI open(String id, String account) {
		login(id, account);
		ActivityController<AuctionUI> c = Robolectric.buildActivity(AuctionUI.class).setup();
		opened.add(c);
		AuctionUI ui = c.get();
		waitFor(() -> list(ui).getAdapter() != null);
		return ui;
	}

	static ListView list(AuctionUI ui) {
		return ui.findViewById(R.id.id_auction_info_list);
	}

	/**
	 * A linear scan that returns the first item matching both id and type. Null items are skipped,
	 * and null is returned when nothing matches, so waitFor can poll for a row to appear.
	 */
	static AuctionBaenShow item(AuctionUI ui, String id, int type) {
		ListAdapter a = list(ui).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			AuctionBaenShow s = (AuctionBaenShow) a.getItem(i);
			if (s != null && s.reserve_id.equals(id) && s.auctionType == type) {
				return s;
			}
		}
		return null;
	}

	/** The row of the auction as the list's adapter draws it. */
	static View row(AuctionUI ui, String id, int type) {
		ListAdapter a = list(ui).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) == item(ui, id, type)) {
				return a.getView(i, null, list(ui));
			}
		}
		throw new AssertionError("no row " + id);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The latest dialog must be showing and contain the given view. A different dialog that is
	 * still the latest therefore keeps the wait going.
	 */
	static Dialog dialog(int withView) {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(withView) != null);
		return ShadowDialog.getLatestDialog();
	}

	static Dialog priceDialog() {
		return dialog(R.id.id_dialog_auction_positiveButton);
	}

	/**
	 * Only enters the price and clicks; any server answer arrives later, so callers wait for a
	 * toast or an item.
	 */
	static void offer(Dialog d, String price) {
		((EditText) d.findViewById(R.id.id_dialog_auction_edt_price)).setText(price);
		d.findViewById(R.id.id_dialog_auction_positiveButton).performClick();
	}

	@Test
	public void listShowsSeededAndNewAuctionsWithCountdownsAndOpensTheSeller() throws Exception {
		// 26.5 hours ahead is 1 day and 2.5 hours, so the row shows "1天" and hour "02".
		String id = auction("4", 26.5, 10, 0);
		AuctionUI ui = open("2", "bob");
		assertEquals("爱丽丝", item(ui, "4", INFO).nickname);
		assertEquals("大卫", item(ui, "5", INFO).nickname);
		View row = row(ui, id, INFO);
		assertEquals("1天", text(row, R.id.id_auction_info_text_time_day));
		assertEquals("02", text(row, R.id.id_auction_info_text_time_hour));
		assertEquals("竞拍中", text(row, R.id.id_auction_info_btn_action));

		row.findViewById(R.id.id_auction_info_img_avatar).performClick();
		Intent next = shadowOf(ui).getNextStartedActivity();
		assertEquals(SellerInfoUI.class.getName(), next.getComponent().getClassName());
		// The avatar opens the seller screen with member_id passed as the int 4.
		assertEquals(4, next.getIntExtra("member_id", 0));
	}

	@Test
	public void tooLowBidIsRefusedInTheDialogAndByTheServer() throws Exception {
		// With a start price of 30, the dialog fills in 30. Offering 20 is refused locally with a
		// toast, and the dialog stays open.
		String id = auction("4", 2, 30, 0);
		AuctionUI ui = open("2", "bob");
		row(ui, id, INFO).findViewById(R.id.id_auction_info_btn_action).performClick();
		Dialog d = priceDialog();
		assertEquals("30", ((EditText) d.findViewById(R.id.id_dialog_auction_edt_price)).getText().toString());
		assertEquals("价格上升幅度不可低于3优币", ((TextView) d.findViewById(R.id.id_aution_dialog_text_prompt)).getText().toString());
		offer(d, "20");
		assertEquals("输入的价格不能低于30优币", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		// After user 3 bids 30, the server itself refuses a second 30 with the 33 minimum, and
		// cur_price stays 30.
		bid("3", id, 30);
		offer(d, "30");
		waitForToast("出价不能低于33优币");
		assertEquals("30", post("/api/auction/bid_ready", "reserve_id", id).getAsJsonObject("data").get("cur_price").getAsString());
	}

	@Test
	public void higherBidRaisesThePriceAndMarksTheBidderHighest() throws Exception {
		String id = auction("4", 4, 40, 0);
		AuctionUI ui = open("2", "bob");
		assertEquals("起拍价", item(ui, id, INFO).cur_title);
		// Carol's bid of 50 comes before the screen's dialog opens; the dialog then fills in 54.
		bid("3", id, 50);
		row(ui, id, INFO).findViewById(R.id.id_auction_info_btn_action).performClick();
		Dialog d = priceDialog();
		assertEquals("54", ((EditText) d.findViewById(R.id.id_dialog_auction_edt_price)).getText().toString());
		offer(d, "60");

		// The JOIN row appears only after the server accepts 60, and it goes to position 0.
		waitFor(() -> item(ui, id, JOIN) != null);
		assertEquals("当前价", item(ui, id, INFO).cur_title);
		assertEquals(item(ui, id, JOIN), list(ui).getAdapter().getItem(0));
		View mine = row(ui, id, JOIN);
		assertEquals("60 优币", text(mine, R.id.id_adapter_auction_join_text_user_price));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.id_adapter_auction_layout_price_hight).getVisibility());
		assertEquals("出价最高", text(row(ui, id, INFO), R.id.id_auction_info_btn_action));
		assertEquals("60", post("/api/auction/bid_ready", "reserve_id", id).getAsJsonObject("data").get("cur_price").getAsString());

		// pull to refresh: my_list brings the row back from the server, on top
		ui.onRefresh();
		waitFor(() -> item(ui, id, JOIN) != null && "当前价".equals(item(ui, id, JOIN).cur_title));
		assertEquals(item(ui, id, JOIN), list(ui).getAdapter().getItem(0));
		assertEquals("出价最高", item(ui, id, JOIN).status_title);
		assertEquals("bob", item(ui, id, INFO).log_user);
	}

	@Test
	public void outbidBidderBidsAgainFromTheRowOnTop() throws Exception {
		// Bob bids 20 and then carol bids 22, so bob's JOIN row shows the re-bid button when the
		// screen opens.
		String id = auction("4", 6, 20, 0);
		bid("2", id, 20);
		bid("3", id, 22);
		AuctionUI ui = open("2", "bob");
		View mine = row(ui, id, JOIN);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.id_adapter_auction_btn_price).getVisibility());
		mine.findViewById(R.id.id_adapter_auction_btn_price).performClick();
		offer(priceDialog(), "30");
		waitFor(() -> "出价最高".equals(item(ui, id, JOIN).status_title));
		assertEquals("30 优币", text(row(ui, id, JOIN), R.id.id_adapter_auction_join_text_user_price));

		// leaving with auctions joined asks first
		ui.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Since bob has joined auctions, the back key shows a MyDialogView and the activity does
		// not finish.
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialogView);
		assertFalse(ui.isFinishing());
	}

	@Test
	public void fixedPriceBuyEndsTheAuctionAndMakesAnOrder() throws Exception {
		// Fixed price 40. Buying at it sets the INFO item's status to "3", makes bid_ready answer
		// that the auction ended, and leaves a type 2 order for user 3.
		String id = auction("4", 8, 10, 40);
		AuctionUI ui = open("3", "carol");
		row(ui, id, INFO).findViewById(R.id.id_auction_info_btn_yikoujia_2).performClick();
		Dialog d = priceDialog();
		assertEquals("一口价40", ((TextView) d.findViewById(R.id.id_dialog_auction_text_price_title)).getText().toString());
		d.findViewById(R.id.id_dialog_auction_positiveButton).performClick();

		waitFor(() -> item(ui, id, JOIN) != null);
		assertEquals(View.VISIBLE, row(ui, id, JOIN).findViewById(R.id.id_adapter_auction_layout_success).getVisibility());
		assertEquals("3", item(ui, id, INFO).status);
		assertEquals("拍卖已结束", post("/api/auction/bid_ready", "reserve_id", id).get("msg").getAsString());
		// ORs across every order, so one matching order with name 大卫 is enough.
		boolean ordered = false;
		for (JsonElement o : post("/api/order/lists", "user_id", "3").getAsJsonObject("data").getAsJsonArray("list")) {
			ordered |= o.getAsJsonObject().get("type").getAsInt() == 2 && o.getAsJsonObject().get("name").getAsString().equals("大卫");
		}
		assertTrue(ordered);
	}

	@Test
	public void bidWithoutEnoughCoinsOffersRecharge() throws Exception {
		String id = auction("4", 10, 10, 0);
		// For user 5, offering the start price brings up a dialog with a recharge button. Its
		// click starts RechargeMoneyUI, and the listed price stays at 10.
		AuctionUI ui = open("5", "erin");
		row(ui, id, INFO).findViewById(R.id.id_auction_info_btn_action).performClick();
		offer(priceDialog(), "10");
		dialog(R.id.dialog_btn_recharge).findViewById(R.id.dialog_btn_recharge).performClick();
		assertEquals(RechargeMoneyUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
		assertEquals("10", item(ui, id, INFO).cur_price);
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		// Ten auctions by user 5 start 100, 102 through 118 hours out. User 4's first page holds
		// exactly 10 rows.
		for (int i = 0; i < 10; i++) {
			auction("5", 100 + 2 * i, 10, 0);
		}
		AuctionUI ui = open("4", "dave");
		ListView list = list(ui);
		assertEquals(10, list.getAdapter().getCount());
		// Selecting the last row loads the next page. The wait ends once there are more than 10
		// items and no footer. Selecting the new last row then gets the no-more-data toast.
		list.setSelection(9);
		waitFor(() -> list.getAdapter().getCount() > 10 && list.getFooterViewsCount() == 0);
		list.setSelection(list.getAdapter().getCount() - 1);
		waitForToast("没有更多数据了");
	}

	@Test
	public void sellerOpensAnAuctionForEditingWithItsDetail() throws Exception {
		// Seller 1's auction has start price 15 and fixed price 60. auction_open must be "1"
		// before SellUI is built.
		String id = auction("1", 12, 15, 60);
		login("1", "alice");
		User.getInstance().auction_open = "1";
		SellUI sell = Robolectric.buildActivity(SellUI.class).setup().get();
		ListView auctions = sell.findViewById(R.id.auction_list);
		waitFor(() -> auctions.getAdapter() != null);
		View row = null;
		// Keeps the last row whose type text contains "起拍价15"; if none matches, row stays null.
		for (int i = 0; i < auctions.getAdapter().getCount(); i++) {
			View v = auctions.getAdapter().getView(i, null, auctions);
			if (text(v, R.id.auction_type).contains("起拍价15")) {
				row = v;
			}
		}
		row.findViewById(R.id.update).performClick();
		waitFor(() -> shadowOf(sell).peekNextStartedActivity() != null);
		Intent next = shadowOf(sell).getNextStartedActivity();
		// The edit intent carries the auction as a Time extra. Building SetAuctionUI from that
		// intent shows both prices and a begin time that cannot be clicked.
		Time t = (Time) next.getSerializableExtra("data");
		assertEquals(id, t.reserve_id);
		SetAuctionUI set = Robolectric.buildActivity(SetAuctionUI.class, next).setup().get();
		assertEquals("15", ((EditText) set.findViewById(R.id.auction_price_edit_price)).getText().toString());
		assertEquals("60", ((EditText) set.findViewById(R.id.aprice_edit_price)).getText().toString());
		assertFalse(set.findViewById(R.id.eidt_sale_begin_time).isClickable());
	}
}
