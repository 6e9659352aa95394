/*
 * Exercises the wallet screens against the shared backend: the rows leading to other screens, the
 * balance breakdown, withdrawal with its checks and rules page, and a recharge that ends unpaid.
 * Users are switched by setting user_id directly, and balances are read through a fresh WalletUI
 * before and after a change, so assertions compare differences rather than fixed sums. next links
 * the steps: it checks which screen the current one started and builds that screen for the
 * following step.
 */
package com.fenmevio.qh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenmevio.qh.bean.RechargeMoney;
import com.fenmevio.qh.bean.RechargePay;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Wallet: balance, details, withdraw, recharge. Amounts are read first: other tests share the backend. */
public class WalletTest extends AppTestBase {

	private static void login(String userId) {
		// Sets the id the app's requests use, skipping LoginUI, and clears toasts so the latest
		// toast always comes from this test.
		User.getInstance().user_id = userId;
		ShadowToast.reset();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Fails when a different screen was started; the activity returned has already been
		// through setup.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static float balance() {
		// A new WalletUI on each call fetches the current balance; empty text means the answer has
		// not arrived.
		WalletUI wallet = Robolectric.buildActivity(WalletUI.class).setup().get();
		waitFor(() -> !text(wallet, R.id.wallet_text_money).isEmpty());
		return Float.parseFloat(text(wallet, R.id.wallet_text_money));
	}

	private static String row(PullToRefreshGridView list, int id) {
		GridView grid = list.getRefreshableView();
		// Asks the adapter for row 0 directly, so the grid does not need to be laid out.
		View row = grid.getAdapter().getView(0, null, grid);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void walletRowsOpenTheirScreens() {
		login("3");
		WalletUI wallet = Robolectric.buildActivity(WalletUI.class).setup().get();
		waitFor(() -> !text(wallet, R.id.wallet_text_money).isEmpty());
		int[] rows = { R.id.wallet_layout_balance, R.id.wallet_layout_cash, R.id.wallet_layout_recharge, R.id.wallet_layout_security };
		// Parallel arrays: row i must open screens[i].
		Class<?>[] screens = { WalletDetailUI.class, WalletCashUI.class, RechargeMoneyUI.class, SecurityUI.class };
		for (int i = 0; i < rows.length; i++) {
			wallet.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void detailAddsUpAndShowsEmptyText() {
		login("4");
		WalletDetailUI detail = Robolectric.buildActivity(WalletDetailUI.class).setup().get();
		waitFor(() -> !text(detail, R.id.wallet_detail_text_money_total).isEmpty());
		// The three parts must add up to the total within 0.001, allowing for float rounding.
		float parts = Float.parseFloat(text(detail, R.id.wallet_detail_text_money_coin))
				+ Float.parseFloat(text(detail, R.id.wallet_detail_text_money_system))
				+ Float.parseFloat(text(detail, R.id.wallet_detail_text_money_earn));
		assertEquals(Float.parseFloat(text(detail, R.id.wallet_detail_text_money_total)), parts, 0.001f);

		// User 4 has no balance records, so the total list shows the library's empty-state text.
		detail.findViewById(R.id.wallet_detail_layout_total).performClick();
		TextView empty = detail.findViewById(com.lanlavia.mylibrary.R.id.state_text_content);
		waitFor(empty::isShown);
		assertEquals("暂无余额明细", empty.getText().toString());
	}

	@Test
	public void withdrawLowersBalanceAndListsTheRecord() {
		login("3");
		float before = balance();
		WalletCashUI cash = Robolectric.buildActivity(WalletCashUI.class).setup().get();
		waitFor(() -> !text(cash, R.id.wallet_cash_text_money_total).isEmpty());
		EditText amount = cash.findViewById(R.id.id_wallet_cash_edt_cashtotal);
		// The amount field gets focus before text is typed, as when a user types into it.
		shadowOf(cash).setCurrentFocus(amount);
		amount.setText("5");
		cash.findViewById(R.id.id_wallet_cash_btn).performClick();
		PullToRefreshGridView records = cash.findViewById(R.id.id_wallet_cash_pullrefresh_gv);
		waitFor(() -> records.getRefreshableView().getAdapter() != null);
		// The toast and the first record both carry the 5 requested, and the record shows the
		// in-review status.
		assertEquals("申请的:5元正在审核中", ShadowToast.getTextOfLatestToast());
		assertTrue(records.isShown());
		assertEquals("5元", row(records, R.id.wallet_cash_text_totals));
		assertEquals("审核中", row(records, R.id.wallet_cash_text_status));
		// The balance drops by the 5 at once, and the consume list records the withdrawal as -5.
		assertEquals(before - 5, balance(), 0.001f);

		WalletDetailUI detail = Robolectric.buildActivity(WalletDetailUI.class).setup().get();
		detail.findViewById(R.id.wallet_detail_layout_total).performClick();
		PullToRefreshGridView consumed = detail.findViewById(R.id.id_wallet_detail_pullrefresh_gv_consume);
		waitFor(() -> consumed.getRefreshableView().getAdapter() != null);
		assertEquals("提现申请", row(consumed, R.id.wallet_consume_text_type));
		assertEquals("-5", row(consumed, R.id.wallet_consume_text_coin));
	}

	@Test
	public void withdrawAboveTheBalanceIsRefused() throws Exception {
		login("3");
		WalletCashUI cash = Robolectric.buildActivity(WalletCashUI.class).setup().get();
		waitFor(() -> !text(cash, R.id.wallet_cash_text_money_total).isEmpty());
		String shown = text(cash, R.id.wallet_cash_text_money_total);
		EditText amount = cash.findViewById(R.id.id_wallet_cash_edt_cashtotal);
		// An empty field and a lone dot are both turned away with the same toast, before any
		// balance check.
		cash.findViewById(R.id.id_wallet_cash_btn).performClick();
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		amount.setText(".");
		cash.findViewById(R.id.id_wallet_cash_btn).performClick();
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		// One cent above the shown balance, 30 becoming 30.01 for example, must be refused while
		// the form stays open.
		amount.setText(String.valueOf(Float.parseFloat(shown) + 0.01f));
		cash.findViewById(R.id.id_wallet_cash_btn).performClick();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertTrue(cash.findViewById(R.id.wallet_cash_layout).isShown());

		// The rules link opens RegisterClauseUI with the rules as its title.
		cash.findViewById(R.id.guize_text).performClick();
		RegisterClauseUI rules = next(cash, RegisterClauseUI.class);
		assertEquals("提现规则", text(rules, R.id.titlebar_text));
		// The page comes from the backend, which answers with the rules.
		String url = shadowOf((WebView) rules.findViewById(R.id.register_clause_web)).getLastLoadedUrl();
		assertEquals(System.getProperty("qh.backend") + "/cash.html", url);
		// The URL is fetched directly to check that the backend really serves the page.
		assertTrue(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h3>提现规则</h3>"));
	}

	@Test
	public void rechargeEndsUnpaidAndTheBalanceStays() {
		login("4");
		float before = balance();
		WalletUI wallet = Robolectric.buildActivity(WalletUI.class).setup().get();
		wallet.findViewById(R.id.wallet_layout_recharge).performClick();
		RechargeMoneyUI money = next(wallet, RechargeMoneyUI.class);
		GridView amounts = money.findViewById(R.id.id_recharge_money_gv);
		// The third amount cell is chosen, and the pay screen shows it as 50.0.
		amounts.getChildAt(2).findViewById(R.id.id_adapter_recharge_momey_radio).performClick();
		money.findViewById(R.id.id_recharge_money_btn_next).performClick();
		waitFor(() -> shadowOf(money).peekNextStartedActivity() != null);
		RechargePayUI pay = next(money, RechargePayUI.class);
		assertEquals("50.0元", text(pay, R.id.id_recharge_pay_text_money));

		// Asked again with the booked order, the backend answers that order and books no other.
		RechargeMoney booked = (RechargeMoney) pay.getIntent().getSerializableExtra(RechargePayUI.class.getCanonicalName());
		// The booked order is sent again through the app's own HttpManager, and the same order_id
		// must come back.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", "4");
		params.addBodyParameter("order_id", String.valueOf(booked.data.order_id));
		RechargePay[] answer = new RechargePay[1];
		HttpManager.getInstance().send("https://api.wallet.example/api/purse/recharge", params, new MyRequestCallBack<RechargePay>() {
			@Override
			public void onSuccess(RechargePay obj) {
				answer[0] = obj;
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
		waitFor(() -> answer[0] != null);
		assertEquals(booked.data.order_id, answer[0].data.order_id);

		// Paying ends in WXPayEntryActivity, which reports failure and closes the pay, amount and
		// wallet screens; the balance stays as it was.
		pay.findViewById(R.id.id_recharge_pay_btn_pay).performClick();
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		next(pay, WXPayEntryActivity.class);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing() && money.isFinishing() && wallet.isFinishing());
		assertEquals(before, balance(), 0.001f);
	}
}
