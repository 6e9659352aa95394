/*
 * Robolectric tests of the order screens against the live backend, with user 2 logged in as the
 * buyer before each test. Each test makes its own orders through finishedOrder, which calls the
 * backend's send, accept and over endpoints in that order. balance reads the purse total, so
 * payments are checked as differences rather than fixed amounts. Screens are chained by building
 * each activity from the intent the previous one started, and results go back through
 * receiveResult, as the system would return them from a screen started for a result.
 */
package com.fenmevio.qh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.bean.Security;
import com.fenmevio.qh.bean.User;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class OrderTest extends AppTestBase {

	@Before
	public void loginBob() {
		// user 2 is the buyer of every order finishedOrder makes; one test switches to seller 1
		// later.
		login("2", "bob");
	}

	@Test
	public void orderFromListPaysWithVoucherAndShowsEvaluation() {
		String id = finishedOrder("1");
		// Read after the order exists but before paying, so the later difference covers only this
		// payment.
		double before = balance("2");

		OrderUI list = Robolectric.buildActivity(OrderUI.class).setup().get();
		GridView rows = ((PullToRefreshGridView) list.findViewById(R.id.id_order_pullrefresh_gv)).getRefreshableView();
		waitFor(() -> rows.getAdapter() != null);
		// Row 0 is built straight from the adapter with no convert view, so it exists whether or
		// not the grid has laid out children.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("爱丽丝", text(row, R.id.order_manager_text_nickname));
		assertEquals("待确认", text(row, R.id.order_manager_text_type));
		rows.performItemClick(row, 0, 0);

		OrderInfoUI info = Robolectric.buildActivity(OrderInfoUI.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Waiting for the amount 30 means the order details have loaded before they are read.
		waitFor(() -> text(info, R.id.order_info_text_money).equals("30"));
		assertEquals("订单号:" + id, text(info, R.id.order_info_text_orderid));
		assertEquals(View.GONE, info.findViewById(R.id.order_info_btn_evaluate).getVisibility());
		info.findViewById(R.id.order_info_msg_icon).performClick();
		// The message icon starts a chat whose Body extra names the seller's jid.
		Body chat = (Body) shadowOf(info).getNextStartedActivity().getSerializableExtra("message");
		assertTrue(chat.who_jid.startsWith("alice@"));

		// The voucher page opened for picking sends the tapped voucher back.
		info.findViewById(R.id.id_order_infor_layout_security).performClick();
		Security.SecurityItem voucher = pickVoucher(info, "1");
		// off is the voucher's value, and the screen shows it negated: a voucher of 5 reads -5.
		int off = Integer.parseInt(voucher.money);
		assertEquals("-" + off + "优币", text(info, R.id.order_manager_text_security));

		pay(info, "支付成功！");
		assertEquals(String.valueOf(30 - off), text(info, R.id.order_info_text_money));
		// Paying charges 30 - off: with off = 5 the amount shows 25 and the balance drops by 25;
		// the 0.001 delta absorbs double rounding.
		assertEquals(before - (30 - off), balance("2"), 0.001);
		assertEquals(View.GONE, info.findViewById(R.id.order_info_btn_pay_now).getVisibility());
		// After paying, the pay button hides and the lucky-money image shows; tapping it repeats
		// the payment toast.
		assertEquals(View.VISIBLE, info.findViewById(R.id.id_order_info_img_lucky_money).getVisibility());
		info.findViewById(R.id.id_order_info_img_lucky_money).performClick();
		assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.order_info_btn_evaluate).performClick();
		// Pops the evaluation request; its intent both builds EvaluateUI and later matches the
		// result.
		Intent toEvaluate = shadowOf(info).getNextStartedActivityForResult().intent;
		EvaluateUI evaluate = Robolectric.buildActivity(EvaluateUI.class, toEvaluate).setup().get();
		// Submitting without a rating is refused.
		evaluate.findViewById(R.id.evaluate_btn).performClick();
		assertEquals("请选择评价级别", ShadowToast.getTextOfLatestToast());
		((RatingBar) evaluate.findViewById(R.id.evaluate_rating_bar)).setRating(4);
		((TextView) evaluate.findViewById(R.id.evaluate_edit_content)).setText("配合很好");
		evaluate.findViewById(R.id.evaluate_btn).performClick();
		waitFor(evaluate::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// The same intent plus EvaluateUI's result code run the order screen's result handling,
		// which then shows the evaluation.
		shadowOf(info).receiveResult(toEvaluate, shadowOf(evaluate).getResultCode(), null);
		waitFor(() -> info.findViewById(R.id.id_orderinfo_layout_evaluation_info).getVisibility() == View.VISIBLE);
		assertEquals("配合很好", text(info, R.id.id_orderinfo_layout_evaluation_info_content));
		// One star view per rating point: a rating of 4 gives 4 children.
		assertEquals(4, ((LinearLayout) info.findViewById(R.id.id_orderinfo_layout_evaluation_info_star)).getChildCount());
		assertFalse(info.findViewById(R.id.order_info_btn_evaluate).isEnabled());
	}

	@Test
	public void payingTwiceOrWithAUsedVoucherIsRefused() {
		String a = finishedOrder("1"), b = finishedOrder("1");
		// All three screens load before any payment: first and stale both show order a unpaid, and
		// other shows order b.
		OrderInfoUI first = openOrder(a, true), stale = openOrder(a, true), other = openOrder(b, true);
		first.findViewById(R.id.id_order_infor_layout_security).performClick();
		pickVoucher(first, "1");
		pay(first, "支付成功！");
		// left is the balance after the one successful payment; the refused payments must not
		// change it.
		double left = balance("2");

		// stale still offers to pay, but the backend refuses a second payment of order a.
		pay(stale, "订单已支付");
		// The used voucher is listed as no longer valid; picked anyway, the backend refuses it.
		other.findViewById(R.id.id_order_infor_layout_security).performClick();
		// The voucher spent on order a is now listed with status 0, and pickVoucher takes the
		// first such voucher.
		assertEquals("0", pickVoucher(other, "0").status);
		pay(other, "抵用券不可用");
		assertEquals(left, balance("2"), 0.001);
		// The refused voucher leaves the full 30 to pay.
		assertEquals("30", text(other, R.id.order_info_text_money));
	}

	@Test
	public void anOrderIsEvaluatedOnceAndTheSellerSeesIt() {
		String id = finishedOrder("1");
		// EvaluateUI reads the order id as an int under its own canonical class name.
		Intent toEvaluate = new Intent(RuntimeEnvironment.getApplication(), EvaluateUI.class)
				.putExtra(EvaluateUI.class.getCanonicalName(), Integer.parseInt(id));
		EvaluateUI once = Robolectric.buildActivity(EvaluateUI.class, toEvaluate).setup().get();
		evaluate(once, 5);
		waitFor(once::isFinishing);
		EvaluateUI twice = Robolectric.buildActivity(EvaluateUI.class, toEvaluate).setup().get();
		// A second EvaluateUI on the same order is refused and must stay open.
		evaluate(twice, 3);
		waitFor(() -> "已经评价过了".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(twice.isFinishing());

		login("1", "alice");
		// As seller 1 the order opens with buyer false, so the pay and voucher areas hide; the 5
		// stars show that the first evaluation is the one kept.
		OrderInfoUI seller = openOrder(id, false);
		assertEquals(View.GONE, seller.findViewById(R.id.id_order_infor_layout_operate).getVisibility());
		assertEquals(View.GONE, seller.findViewById(R.id.id_order_infor_layout_security).getVisibility());
		assertEquals("鲍勃", text(seller, R.id.id_orderinfo_text_evaluation_info_nickname));
		assertEquals(5, ((LinearLayout) seller.findViewById(R.id.id_orderinfo_layout_evaluation_info_star)).getChildCount());
	}

	@Test
	public void aComplaintWithTheLastReasonIsAcceptedOnce() {
		OrderInfoUI info = openOrder(finishedOrder("1"), true);
		info.findViewById(R.id.order_info_btn_complaint).performClick();
		// Started for a result, so the same intent later carries the complaint's result back.
		Intent toComplain = shadowOf(info).getNextStartedActivityForResult().intent;
		ComplaintUI complaint = Robolectric.buildActivity(ComplaintUI.class, toComplain).setup().get();
		GridView reasons = complaint.findViewById(R.id.complaint_grid);
		waitFor(() -> reasons.getChildCount() == 4);
		CheckBox last = (CheckBox) reasons.getChildAt(3);
		assertEquals("其他", last.getText().toString());
		// Only the last reason is checked, with no text entered.
		last.performClick();
		complaint.findViewById(R.id.complaint_btn).performClick();
		waitFor(complaint::isFinishing);
		assertEquals("投诉成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
		shadowOf(info).receiveResult(toComplain, shadowOf(complaint).getResultCode(), null);
		// The returned result makes the order screen disable the complaint button.
		waitFor(() -> !info.findViewById(R.id.order_info_btn_complaint).isEnabled());

		// A fresh ComplaintUI from the same intent, with text this time, is refused because the
		// order already has a complaint.
		ComplaintUI again = Robolectric.buildActivity(ComplaintUI.class, toComplain).setup().get();
		((TextView) again.findViewById(R.id.complaint_edit)).setText("还是不满意");
		again.findViewById(R.id.complaint_btn).performClick();
		waitFor(() -> "已经投诉过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void voucherPageFromTheWalletListsAndShowsUsageNotes() {
		WalletUI wallet = Robolectric.buildActivity(WalletUI.class).setup().get();
		wallet.findViewById(R.id.wallet_layout_security).performClick();
		// Opened from the wallet rather than for a result, the page only browses vouchers.
		SecurityUI page = Robolectric.buildActivity(SecurityUI.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
		GridView grid = ((PullToRefreshGridView) page.findViewById(R.id.id_security_layout_list)).getRefreshableView();
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		// Unlike when the order screen opens it for picking, a tap here must not finish the page.
		grid.performItemClick(null, 0, 0);
		assertFalse(page.isFinishing());

		page.findViewById(R.id.id_security_titlebar_text_btn_use).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.id_security_layout_use_content).getVisibility());
		assertTrue(shadowOf((WebView) page.findViewById(R.id.id_security_web_use_content)).getLastLoadedUrl().endsWith("/web/c3.html"));
		// The first back only closes the usage notes; the second back finishes the page.
		page.findViewById(R.id.id_security_imgbtn_goback).performClick();
		assertEquals(View.GONE, page.findViewById(R.id.id_security_layout_use_content).getVisibility());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.id_security_imgbtn_goback).performClick();
		assertTrue(page.isFinishing());
	}

	/** Takes the voucher page that the order screen opened for picking and taps the first voucher of the status. */
	private static Security.SecurityItem pickVoucher(OrderInfoUI info, String status) {
		// Pops the for-result start made by the voucher click, so it must be called right after
		// that click.
		IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
		SecurityUI page = Robolectric.buildActivity(SecurityUI.class, request.intent).setup().get();
		GridView grid = ((PullToRefreshGridView) page.findViewById(R.id.id_security_layout_list)).getRefreshableView();
		waitFor(() -> grid.getAdapter() != null);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Security.SecurityItem v = (Security.SecurityItem) grid.getAdapter().getItem(i);
			View row = grid.getAdapter().getView(i, null, grid);
			// Every row passed on the way must show the valid layout for status 1 and hide it
			// otherwise.
			assertEquals(v.status.equals("1") ? View.VISIBLE : View.GONE,
					row.findViewById(R.id.id_adapter_security_valid_layout).getVisibility());
			if (v.status.equals(status)) {
				// The first voucher whose status matches is taken; rows after it are not checked.
				grid.performItemClick(null, i, i);
				assertTrue(page.isFinishing());
				// Handing back the page's result code and intent makes the order screen apply the
				// picked voucher.
				shadowOf(info).receiveResult(request.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
				return v;
			}
		}
		// No matching voucher means the backend holds a different state than the test expects.
		throw new AssertionError("no voucher of status " + status);
	}

	// ------------------------------------------------------------------ helpers

	/** The order screen as ChatUI opens it when an order ends. */
	private static OrderInfoUI openOrder(String id, boolean buyer) {
		// buyer is false when the seller views the order, which hides the pay and voucher areas.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderInfoUI.class)
				.putExtra("orderInfoId", Integer.parseInt(id)).putExtra("buyer", buyer);
		OrderInfoUI ui = Robolectric.buildActivity(OrderInfoUI.class, i).setup().get();
		// Returns only once this order's id is shown, so callers read loaded details.
		waitFor(() -> text(ui, R.id.order_info_text_orderid).equals("订单号:" + id));
		return ui;
	}

	private static void pay(OrderInfoUI info, String toast) {
		// Clearing old toasts stops an earlier toast with the same text from ending the wait at
		// once.
		ShadowToast.reset();
		info.findViewById(R.id.order_info_btn_pay_now).performClick();
		// Paying asks for confirmation in a dialog; its positive button sends the payment.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void evaluate(EvaluateUI page, int stars) {
		((RatingBar) page.findViewById(R.id.evaluate_rating_bar)).setRating(stars);
		page.findViewById(R.id.evaluate_btn).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** An instant order of bob with the seller, made, accepted and ended as the chat screens do. */
	private static String finishedOrder(String seller) {
		// send returns the new id under data.order_id; the seller then accepts and user 2 ends the
		// order, in the order the chat screens use.
		String id = post("/api/order/send", "user_id", "2", "seller_user_id", seller).getAsJsonObject("data").get("order_id").getAsString();
		post("/api/order/accept", "user_id", seller);
		post("/api/order/over", "user_id", "2", "order_id", id);
		return id;
	}

	private static double balance(String user) {
		// The purse's totals field, as a double.
		return post("/api/purse/open", "user_id", user).getAsJsonObject("data").get("totals").getAsDouble();
	}

}
