/*
 * Drives the selling screens and the game database under Robolectric in a tall 400x1200dp
 * configuration. Lookups by row see only the children an AdapterView has laid out, and the tall
 * screen gives the lists room for the rows the tests look for. signIn fills the User singleton;
 * text searches a view tree depth-first for an exact string; row looks for that string in a list's
 * laid-out children; spin and pick turn the wheels of the latest popup time picker and confirm;
 * picked gives the time string a pick is expected to produce. The tests cover game cards, price
 * and time slots, the selling lock, auctions, and copying and updating the game database.
 */
package com.fenmevio.qh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevio.qh.bean.AuctionBaenShow;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.datepicker.adapter.view.WheelView;
import com.fenmevio.qh.db.dao.GameDao;
import com.fenmevio.qh.db.dbUpdate.Up_Sqldao;
import com.fenmevio.qh.db.dbUpdate.UpdateDB;
import com.lanlavia.lib.utils.UI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** Selling: game cards, price and time slots, auctions, and the game database. */
@Config(qualifiers = "w400dp-h1200dp")
public class SellTest extends AppTestBase {

	/** Fills the User as LoginUI does, plus the fields the selling screens read. */
	private static void signIn(int id, String account, int reality) {
		// Only the fields that the selling screens read are set here; signIn does not touch the
		// login flag.
		User u = User.getInstance();
		u.user_id = String.valueOf(id);
		u.account = account;
		u.nickname = account;
		u.status = 0;
		u.is_reality = reality;
		// Certification is not set here; the auction test gets it through a real login.
		u.auction_open = "1";
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private static void click(View v) {
		v.performClick();
		// Each click is followed by an idle, so that work posted by the click has run before the
		// next step.
		idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The first TextView under root whose text is text, or null. */
	private static TextView text(View root, String text) {
		// The match is on the whole text with equals, so "删除" does not match "删除成功".
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		// The loop condition keeps leaf views from being cast; children are searched in order, and
		// the first match at any depth wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = text(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The row of a list or grid that shows text, or null. */
	private static View row(Activity a, int listId, String text) {
		AdapterView<?> list = a.findViewById(listId);
		// getChildCount counts only laid-out rows, not every adapter item, so a row scrolled out
		// of view is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static void tapCell(Activity a, int gridId, String text) {
		// Finds the row that shows the text, then clicks the exact TextView inside it rather than
		// the row.
		click(text(row(a, gridId, text), text));
	}

	private static <T extends Activity> T open(Intent intent, Class<T> type) {
		// Checks that the intent targets the expected screen before building that screen from it.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Turns the wheel as a finger does, then lets it settle. */
	private static void spin(View picker, int wheelId, int index) {
		WheelView wheel = picker.findViewById(wheelId);
		// The animated move needs its scroller driven: thirty 20 ms steps advance the clock 600
		// ms, and computeScroll, which drawing would normally call, moves the wheel each step.
		wheel.setCurrentItem(index, true);
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			wheel.computeScroll();
		}
	}

	/** Picks day (0 = the first day offered) and hour (its index) in the open time picker. */
	private static void pick(int day, int hour) {
		// The open picker is the application's latest popup window.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		spin(picker, R.id.picke_day2, day);
		spin(picker, R.id.picke_hours2, hour);
		click(picker.findViewById(R.id.picke_btn_submit2));
	}

	private static String at(int daysAhead, int hour) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysAhead);
		c.set(Calendar.HOUR_OF_DAY, hour);
		// Seconds are left as they are, but the pattern has no seconds; for example at(1, 10) is
		// tomorrow at 10:00.
		c.set(Calendar.MINUTE, 0);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	/** The time that pick(day, hour) sets in a slot: from 23 o'clock the picker's first day is tomorrow. */
	private static String picked(int day, int hour) {
		// Worked example: at 23:15, picked(1, 10) is at(2, 10), because from 23 o'clock the
		// picker's first day is tomorrow.
		return at(day + (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23 ? 1 : 0), hour);
	}

	/** Whether the auction house lists an auction by dave that begins at begin ("yyyy/MM/dd HH:mm"). */
	private static boolean shown(AuctionUI house, String begin) {
		AdapterView<?> list = house.findViewById(R.id.id_auction_info_list);
		// The adapter may not be set yet; false then lets the caller's waitFor keep polling.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			AuctionBaenShow item = (AuctionBaenShow) list.getAdapter().getItem(i);
			// Member 4 is dave, the user the auction test signs in.
			if (begin.equals(item.showBeginTime) && "4".equals(item.member_id)) {
				return true;
			}
		}
		return false;
	}

	/** The begin or end field of time slot i in SellUI. */
	private static View slot(SellUI sell, int i, boolean begin) {
		AdapterView<?> list = sell.findViewById(R.id.reseve_listview);
		// Slot i must be a laid-out row of the list for getChildAt to return it.
		return list.getChildAt(i).findViewById(begin ? R.id.eidt_reseve_begin_time : R.id.eidt_reseve_end_time);
	}

	private static SellUI openSell() {
		SellUI sell = Robolectric.buildActivity(SellUI.class).setup().get();
		// The slot list gets its adapter once the screen's load has finished, so the callers can
		// rely on it being there.
		waitFor(() -> ((AdapterView<?>) sell.findViewById(R.id.reseve_listview)).getAdapter() != null);
		return sell;
	}

	@Test
	public void cardIsAddedShownEditedAndDeleted() {
		signIn(2, "bob", 0);
		ActivityController<CardUI> controller = Robolectric.buildActivity(CardUI.class).setup();
		CardUI cards = controller.get();
		click(cards.findViewById(R.id.card_add));
		// Tapping 添加 must have started SellEditUI; open asserts that before building it.
		SellEditUI edit = open(shadowOf(cards).getNextStartedActivity(), SellEditUI.class);
		tapCell(edit, R.id.grid_game, "荒野求生");
		tapCell(edit, R.id.grid_distrect, "苹果区");
		tapCell(edit, R.id.grid_service, "苹果2服");
		tapCell(edit, R.id.grid_record, "钻石");
		((EditText) edit.findViewById(R.id.edit_account)).setText("BobWild");
		click(edit.findViewById(R.id.id_btn_confirm));
		waitFor(edit::isFinishing);
		// Result code 2 is what a confirmed card edit is expected to return.
		assertEquals(2, shadowOf(edit).getResultCode());

		// Pausing and resuming makes the card list reload and show the new card.
		controller.pause().resume();
		waitFor(() -> row(cards, R.id.card_list, "I D:BobWild") != null);
		View card = row(cards, R.id.card_list, "I D:BobWild");
		assertNotNull(text(card, "苹果区:苹果2服"));
		assertNotNull(text(card, "等级:60"));
		SellUI sell = openSell();
		// SellUI lists the same card, with its own "ID：" label using a full-width colon.
		waitFor(() -> row(sell, R.id.sell_listview, "ID：BobWild") != null);

		click(text(card, "编辑"));
		Intent editIntent = shadowOf(cards).getNextStartedActivity();
		SellEditUI change = open(editIntent, SellEditUI.class);
		// The edit screen opens with the saved choices checked: 钻石, and no district of 全部.
		assertTrue(((CheckBox) text(row(change, R.id.grid_record, "钻石"), "钻石")).isChecked());
		assertFalse(((CheckBox) text(row(change, R.id.grid_distrect, "全部"), "全部")).isChecked());
		tapCell(change, R.id.grid_record, "黄金");
		click(change.findViewById(R.id.id_btn_confirm));
		waitFor(change::isFinishing);
		// The edit screen's result is handed back to the card screen here, since the two screens
		// were built separately.
		shadowOf(cards).receiveResult(editIntent, shadowOf(change).getResultCode(), null);
		waitFor(() -> text(row(cards, R.id.card_list, "I D:BobWild"), "段位：黄金") != null);

		click(text(row(cards, R.id.card_list, "I D:BobWild"), "删除"));
		// The row stays until the delete response arrives; the idle after the toast lets the list
		// refresh.
		waitFor(() -> "删除成功".equals(toast()));
		idle();
		assertNull(row(cards, R.id.card_list, "I D:BobWild"));
	}

	@Test
	public void priceAndTwoSlotsAreSavedAndShownAgain() {
		signIn(5, "erin", 0);
		SellUI sell = openSell();
		click(sell.findViewById(R.id.sell_layout_add_cards));
		Intent add = shadowOf(sell).getNextStartedActivity();
		SellEditUI edit = open(add, SellEditUI.class);
		((EditText) edit.findViewById(R.id.edit_account)).setText("ErinHero");
		click(edit.findViewById(R.id.id_btn_confirm));
		waitFor(edit::isFinishing);
		shadowOf(sell).receiveResult(add, shadowOf(edit).getResultCode(), null);
		waitFor(() -> row(sell, R.id.sell_listview, "全区:全服") != null);
		// the reload that the result starts also reloads the slots: the new ones go on a fresh screen
		SellUI form = openSell();

		click(form.findViewById(R.id.select_sell_layout_btn2));
		// The second price option fills in 20.
		assertEquals("20", ((EditText) form.findViewById(R.id.sell_edit_price)).getText().toString());
		click(form.findViewById(R.id.btn_add_time));
		click(slot(form, 0, true));
		// Slot 0 runs from 10 to 12 and slot 1 from 14 to 15, both on the picker's second day.
		pick(1, 10);
		click(slot(form, 0, false));
		pick(1, 12);
		click(form.findViewById(R.id.btn_add_time));
		click(slot(form, 1, true));
		pick(1, 14);
		click(slot(form, 1, false));
		pick(1, 15);
		click(form.findViewById(R.id.titlebar_text_save));
		waitFor(() -> "售卖信息保存成功".equals(toast()));

		SellUI again = openSell();
		// Waiting for the later slot means both saved slots have loaded.
		waitFor(() -> row(again, R.id.reseve_listview, picked(1, 14)) != null);
		// Each row shows its slot's end beside its begin.
		assertNotNull(text(row(again, R.id.reseve_listview, picked(1, 10)), picked(1, 12)));
		assertNotNull(text(row(again, R.id.reseve_listview, picked(1, 14)), picked(1, 15)));
		assertEquals("20", ((EditText) again.findViewById(R.id.sell_edit_price)).getText().toString());

		click(text(row(again, R.id.reseve_listview, picked(1, 14)), "删除"));
		waitFor(() -> "删除成功".equals(toast()));
		// Deleting the 14 o'clock slot leaves one row.
		waitFor(() -> ((AdapterView<?>) again.findViewById(R.id.reseve_listview)).getCount() == 1);
	}

	@Test
	public void slotEndsAnHourAfterItsBeginAndSlotsDoNotOverlap() {
		signIn(2, "bob", 0);
		SellUI sell = openSell();
		click(sell.findViewById(R.id.btn_add_time));
		click(slot(sell, 0, true));
		pick(1, 10);
		click(slot(sell, 0, false));
		// An end equal to the begin is refused; the next pick goes to the latest popup, so it
		// retries the same end field.
		pick(1, 10);
		assertEquals("预约结束时间必须大于预约开始时间一个小时或以上", toast());
		pick(1, 12);
		click(sell.findViewById(R.id.btn_add_time));
		click(slot(sell, 1, true));
		// 11 falls inside slot 0's 10 to 12, so this begin is refused and 9 is picked instead.
		pick(1, 11);
		assertEquals("预约开始时间不能在其它预约时间段内", toast());
		pick(1, 9);
		click(slot(sell, 1, false));
		// 9 to 13 would contain 10 to 12, so this end is refused and 10 is picked instead.
		pick(1, 13);
		assertEquals("预约时间不能包含其它预约时间段", toast());
		pick(1, 10);
		// a slot's own stored times are no other slot: its begin moves inside them, the picker closes
		click(slot(sell, 0, true));
		pick(1, 11);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void sellingLocksThePriceAndOnlyCertifiedSellersAuction() {
		signIn(2, "bob", 1);
		// Status 1 marks bob as selling, which locks the price field.
		User.getInstance().status = 1;
		SellUI sell = openSell();
		EditText price = sell.findViewById(R.id.sell_edit_price);
		assertFalse(price.isEnabled());
		assertEquals("售卖中不能修改", price.getHint().toString());
		click(sell.findViewById(R.id.select_sell_layout_btn1));
		// While selling, the price options cannot be checked, and the price stays empty.
		assertFalse(((CheckBox) sell.findViewById(R.id.select_sell_rbtn1)).isChecked());
		assertEquals("", price.getText().toString());
		click(sell.findViewById(R.id.add_new_auction));
		assertEquals("您还未通过官方认证，不能发起拍卖", toast());
		// With the auction refused, no screen is started.
		assertNull(shadowOf(sell).getNextStartedActivity());
	}

	@Test
	public void auctionIsCreatedShownEditedAndDeleted() {
		// The my tab's 售卖信息 row asks the server for dave's flags: he is certified.
		signIn(4, "dave", 0);
		// A real login is run, so that the server's flags for dave are used.
		submitLogin("dave", "dave123");
		waitFor(() -> UI.getBoolean("is_login", false));
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		main.showMyTab();
		click(main.findViewById(R.id.my_layout_sell));
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// SellUI is built from the intent the my tab started.
		ActivityController<SellUI> controller = Robolectric.buildActivity(SellUI.class, shadowOf(main).getNextStartedActivity()).setup();
		SellUI sell = controller.get();
		click(sell.findViewById(R.id.add_new_auction));
		SetAuctionUI set = open(shadowOf(sell).getNextStartedActivity(), SetAuctionUI.class);
		((EditText) set.findViewById(R.id.auction_price_edit_price)).setText("60");
		click(set.findViewById(R.id.aprice_text));
		((EditText) set.findViewById(R.id.aprice_edit_price)).setText("50");
		click(set.findViewById(R.id.titlebar_text_save));
		// A buyout price of 50 below the starting price of 60 is refused; 100 is then entered.
		assertEquals("一口价需大于起拍价", toast());
		((EditText) set.findViewById(R.id.aprice_edit_price)).setText("100");
		click(set.findViewById(R.id.btn_add_time));
		click(set.findViewById(R.id.eidt_sale_begin_time));
		// Day index 2 on the auction picker; the begin time the test expects is at(3, 10).
		pick(2, 10);
		click(set.findViewById(R.id.eidt_sale_end_time));
		pick(2, 12);
		click(set.findViewById(R.id.titlebar_text_save));
		waitFor(set::isFinishing);
		assertEquals("保存成功", toast());

		AuctionUI house = Robolectric.buildActivity(AuctionUI.class).setup().get();
		// The auction house shows begin times with slashes, so the dashes of at(3, 10) are
		// replaced before comparing.
		waitFor(() -> shown(house, at(3, 10).replace('-', '/')));

		controller.pause().resume();
		// The auction's row is found by its title, built from the two prices entered above.
		String title = "一口价100优币，起拍价60优币";
		waitFor(() -> row(sell, R.id.auction_list, title) != null);
		click(text(row(sell, R.id.auction_list, title), "修改"));
		waitFor(() -> shadowOf(sell).peekNextStartedActivity() != null);
		SetAuctionUI change = open(shadowOf(sell).getNextStartedActivity(), SetAuctionUI.class);
		assertEquals("60", ((EditText) change.findViewById(R.id.auction_price_edit_price)).getText().toString());
		// The saved auction opens with its starting price and begin time.
		assertEquals(at(3, 10), ((TextView) change.findViewById(R.id.eidt_sale_begin_time)).getText().toString());
		click(change.findViewById(R.id.delete));
		waitFor(change::isFinishing);
		assertEquals("删除成功", toast());
		controller.pause().resume();
		// After the deletion and a reload, one row is left in the auction list.
		waitFor(() -> ((AdapterView<?>) sell.findViewById(R.id.auction_list)).getAdapter().getCount() == 1);
	}

	/** A fresh copy of the shipped game db where UpdateDB keeps it. */
	private static void freshGameDb() {
		// Deletes the copy in the app's files directory, so that copyDb writes it again from the
		// shipped asset.
		new File("/data/data/com.fenmevio.qh/files/game.sqlite").delete();
		new UpdateDB(RuntimeEnvironment.getApplication()).copyDb("game.sqlite");
	}

	@Test
	public void gameDbIsCopiedFromTheAssetsAndFollowsTheServedScript() {
		freshGameDb();
		GameDao dao = new GameDao(RuntimeEnvironment.getApplication());
		assertEquals(3, dao.getGames().size());

		Up_Sqldao.exe_Sql("UPDATE game_record SET record_icon = 'old' WHERE id = 16");
		// Index 3 of game 3's records is the row the UPDATE marked.
		assertEquals("old", dao.getRecordByGameId(3).get(3).getRecordIcon());
		// Building MainUI starts the fetch and run of the served update script.
		Robolectric.buildActivity(MainUI.class).setup();
		waitFor(() -> "2.1".equals(UI.getString("database_Version", "")));
		// The script has reset the icon to empty, undoing the 'old' mark.
		assertEquals("", dao.getRecordByGameId(3).get(3).getRecordIcon());
		// The script is the server's game data: the same names under the same ids as the shipped db.
		assertEquals("大师场", dao.getRecordByGameId(3).get(3).getRecordName());
		assertEquals("荒野求生", dao.getGames().get(1).getGameName());
		// Game 2 in district 3 has three servers after the script ran.
		assertEquals(3, dao.getServiceByGameIdAndDistrictId(2, 3).size());
	}

	@Test
	public void aScriptWithAFailingStatementLeavesTheVersionToBeFetchedAgain() {
		freshGameDb();
		GameDao dao = new GameDao(RuntimeEnvironment.getApplication());
		try {
			// With game_level dropped, a statement of the served script fails.
			Up_Sqldao.exe_Sql("DROP TABLE game_level");
			Up_Sqldao.exe_Sql("UPDATE game_record SET record_icon = 'old' WHERE id = 16");
			Robolectric.buildActivity(MainUI.class).setup();
			// The icon still returns to empty, so statements before the failing one have been
			// applied.
			waitFor(() -> "".equals(dao.getRecordByGameId(3).get(3).getRecordIcon()));
			// database_Version stays empty, so the script will be fetched again next time.
			assertEquals("", UI.getString("database_Version", ""));
		} finally {
			// The shipped database is copied back whatever happens, so later tests see the
			// game_level table again.
			freshGameDb();
		}
	}
}
