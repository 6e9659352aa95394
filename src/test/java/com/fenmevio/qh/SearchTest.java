/*
 * Exercises the dating tab's search form and the separate filter and result screens against a
 * backend whose seed gains twelve extra sellers, so that results span more than one batch of nine.
 * The helpers work in a fixed order: logIn fills the User singleton, datingTab switches the pager
 * to page 1 and waits until the form has loaded, and results hides both result layouts, taps a
 * button, waits for one of them to show and reads nicknames from the grid's adapter. The tests
 * cover price tiles, city, district, server and record picks, the reset dialog, batch paging,
 * time-range checks and the filter-screen path.
 */
package com.fenmevio.qh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevio.qh.bean.FragSearchData.FragSearchItem;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.DatingFragment;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.view.PoPDateWellView;
import com.fenmevio.qh.xmpp.XmppJID;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanlavia.lib.utils.UI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;


/** The 约玩 tab (DatingFragment) and the filter screens FragSearchUI / FragSearchResultUI. */
public class SearchTest extends AppTestBase {

	/**
	 * The seed plus twelve male sellers "陪玩0".."陪玩11" at 40 an hour in 广州, each with a card of
	 * game 3 (欢乐棋牌), 苹果区 (6), 苹果1服 (16), record 中级场 (14) when even, 高级场 (15) when odd:
	 * more than one batch of 9.
	 */
	@BeforeClass
	public static void startBackendWithManySellers() throws IOException {
		// The lambda edits the seed's JSON in place; every added user goes onto the same users
		// array.
		startBackend(seed -> {
			JsonArray users = seed.getAsJsonArray("users");
			// Index 2 of the users array is the template: deepCopy gives each seller its own copy,
			// so the edits below never touch the template or the other sellers.
			JsonObject carol = users.get(2).getAsJsonObject();
			for (int i = 0; i < 12; i++) {
				JsonObject u = carol.deepCopy();
				// Ids 100 to 111 and usernames seller0 to seller11 keep the clones apart from the
				// seeded users and from each other.
				u.addProperty("id", 100 + i);
				u.addProperty("username", "seller" + i);
				u.addProperty("nickname", "陪玩" + i);
				u.addProperty("gender", 1);
				u.addProperty("price", 40);
				u.addProperty("city", "广州");
				u.addProperty("promotion", false);
				JsonObject card = JsonParser.parseString("{\"game_id\": 3, \"district_id\": 6, \"service_id\": 16,"
						+ " \"level\": \"5\"}").getAsJsonObject();
				// Worked example: seller 3 gets record 15 and seller 4 gets record 14, which is
				// the even/odd split the record tests count on.
				card.addProperty("record_id", i % 2 == 0 ? 14 : 15);
				card.addProperty("id", 100 + i);
				JsonArray cards = new JsonArray();
				cards.add(card);
				u.add("cards", cards);
				// The cloned friends list is replaced with an empty one.
				u.add("friends", new JsonArray());
				users.add(u);
			}
		});
	}

	/** Fills the User as LoginUI does for bob (user 2), or signs out. */
	private static void logIn(boolean in) {
		User user = User.getInstance();
		// A null user_id marks the signed-out state; the account, server and key fields are filled
		// either way.
		user.user_id = in ? "2" : null;
		user.account = "bob";
		user.xp_server = "localhost";
		user.xp_port = 5222;
		user.jid = XmppJID.convert("bob");
		user.xmppkey = "xk-bob";
		// The persisted is_login flag is set to match the singleton.
		UI.saveBoolean("is_login", in);
	}

	/** MainUI on its 约玩 tab, once the game rows and the price tiles are there. */
	private static View datingTab(MainUI main) {
		((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1, false);
		View root = null;
		// Looks for the DatingFragment among the attached fragments and keeps the view of the last
		// one found.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof DatingFragment) {
				root = f.getView();
			}
		}
		// The lambda below can capture only an effectively final local, and root is reassigned in
		// the loop, so a final copy is taken.
		final View form = root;
		// The form counts as ready once it has three game rows and the first price tile shows
		// text.
		waitFor(() -> ((android.view.ViewGroup) form.findViewById(R.id.frag_search_layout_game_list)).getChildCount() == 3
				&& text(form, R.id.id_text_money1).length() > 0);
		return form;
	}

	/** The row of a game in the form's game list (rows are tagged with the game id). */
	private static View gameRow(View root, int gameId) {
		// findViewWithTag compares with equals, so gameId is autoboxed and the tag must be an
		// Integer holding the game id.
		return root.findViewById(R.id.frag_search_layout_game_list).findViewWithTag(gameId);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	/** Taps submit (or 换一批) and returns the nicknames on the result page, [] for the not-found layout. */
	private static List<String> results(View root, int button) {
		View found = root.findViewById(R.id.id_frag_dating_layout_found);
		View notFound = root.findViewById(R.id.id_frag_dating_layout_notfound);
		// Both layouts are hidden before the tap, so the wait below can succeed only on the
		// response to this tap, not on a layout left visible by an earlier search.
		found.setVisibility(View.GONE);
		notFound.setVisibility(View.GONE);
		click(root, button);
		waitFor(() -> found.getVisibility() == View.VISIBLE || notFound.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, root.findViewById(R.id.frag_dating_search_result_layout).getVisibility());
		List<String> names = new ArrayList<String>();
		GridView grid = root.findViewById(R.id.frag_search_result_id_gv_result);
		// While the not-found layout is showing the loop reads nothing, which gives the empty
		// list.
		for (int i = 0; found.getVisibility() == View.VISIBLE && i < grid.getAdapter().getCount(); i++) {
			names.add(((FragSearchItem) grid.getAdapter().getItem(i)).nickname);
		}
		return names;
	}

	@Test
	public void oneGameAndAPriceTileFindTheMatchingSellerWhoOpensAndBackReturnsToTheForm() {
		logIn(true);
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		View form = datingTab(main);
		// 荒野求生 (game 2) is on alice's and carol's cards; the first tile is 0-20, carol's price is 1
		gameRow(form, 2).findViewById(R.id.frag_search_id_layout_game_check).performClick();
		click(form, R.id.search_layout_price_1_layout);
		assertEquals("0", text(form, R.id.search_edit_start));
		assertEquals("20", text(form, R.id.search_edit_end));
		assertEquals("[卡萝]", results(form, R.id.frag_dating_btn_submit).toString());

		((GridView) form.findViewById(R.id.frag_search_result_id_gv_result)).performItemClick(null, 0, 0);
		Intent seller = shadowOf(main).getNextStartedActivity();
		assertEquals(SellerInfoUI.class.getName(), seller.getComponent().getClassName());
		// The started screen receives the seller's id as member_id, 3 here.
		assertEquals(3, seller.getIntExtra("member_id", 0));

		// onKeyDown returning true shows the back key was handled: it closes the result overlay
		// and brings the form back.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, form.findViewById(R.id.frag_search_layout).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.frag_dating_search_result_layout).getVisibility());

		// same city as bob (深圳), any price: of alice and carol only alice
		click(form, R.id.search_layout_checkbox_city);
		// Choosing any price clears the end field, as the next assertion checks.
		click(form, R.id.search_checkbox_price_all);
		assertEquals("", text(form, R.id.search_edit_end));
		assertEquals("[爱丽丝]", results(form, R.id.frag_dating_btn_submit).toString());
	}

	private static void pick(View row, int header, int list, int position) {
		// Opens the header's drop-down list, checks that it is visible, then taps the given
		// position.
		row.findViewById(header).performClick();
		ListView lv = row.findViewById(list);
		assertEquals(View.VISIBLE, lv.getVisibility());
		lv.performItemClick(null, position, 0);
	}

	private static void chooseMale(View form) {
		android.view.ViewGroup sexes = form.findViewById(R.id.radio_group_layout);
		// The second child of the sex radio group is the one this helper uses for male, matching
		// the sellers' gender 1.
		sexes.getChildAt(1).findViewById(R.id.radio_sex).performClick();
	}

	@Test
	public void districtServerAndRecordPicksFindJustThoseCards() {
		logIn(false);
		View form = datingTab(Robolectric.buildActivity(MainUI.class).setup().get());
		chooseMale(form);
		View row = gameRow(form, 3);
		// Opens the game row's drawer so that its district, server and record headers can be
		// reached.
		row.findViewById(R.id.frag_search_id_layout_btn_drawer).performClick();
		pick(row, R.id.frag_search_id_layout_gamedistrict_show, R.id.frag_search_id_lv_gamedistrict, 2);
		assertEquals("苹果区", text(row, R.id.frag_search_id_tex_gamedistrict_show));
		pick(row, R.id.frag_search_id_layout_gameserver_show, R.id.frag_search_id_lv_gameserver, 1);
		assertEquals("苹果1服", text(row, R.id.frag_search_id_tex_gameserver_show));
		pick(row, R.id.frag_search_id_layout_gamerecord_show, R.id.frag_search_id_lv_gamerecord, 2);
		assertEquals("中级场", text(row, R.id.frag_search_id_tex_gamerecord_show));
		// Only the even-numbered sellers carry record 14; the names are sorted because the result
		// order is not asserted.
		assertEquals("[陪玩0, 陪玩2, 陪玩4, 陪玩6, 陪玩8, 陪玩10]", sorted(results(form, R.id.frag_dating_btn_submit)));
	}

	private static String sorted(List<String> names) {
		// substring(2) drops the two-character prefix and compares the numbers: 陪玩10 sorts after
		// 陪玩8, where a plain string sort would put it right after 陪玩1.
		names.sort((a, b) -> Integer.parseInt(a.substring(2)) - Integer.parseInt(b.substring(2)));
		return names.toString();
	}

	@Test
	public void aRecordAloneSelectsItsGameAndResetAsksFirst() {
		logIn(false);
		View form = datingTab(Robolectric.buildActivity(MainUI.class).setup().get());
		chooseMale(form);
		View row = gameRow(form, 3);
		// Only a record is picked here, with no tap on the game's checkbox, yet the box ends up
		// checked.
		pick(row, R.id.frag_search_id_layout_gamerecord_show, R.id.frag_search_id_lv_gamerecord, 3);
		assertTrue(((android.widget.CheckBox) row.findViewById(R.id.frag_search_id_cbx_game_name)).isChecked());
		assertEquals("[陪玩1, 陪玩3, 陪玩5, 陪玩7, 陪玩9, 陪玩11]", sorted(results(form, R.id.frag_dating_btn_submit)));
		// Goes back from the results to the form before the reset is tried.
		click(form, R.id.frag_search_result_imgbtn_goback);

		((android.widget.EditText) form.findViewById(R.id.search_edit_start)).setText("100");
		click(form, R.id.frag_dating_text_clear);
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		// Cancelling the confirmation closes the dialog and leaves the 100 typed into the start
		// field.
		ask.findViewById(R.id.negativeButton).performClick();
		assertFalse(ask.isShowing());
		assertEquals("100", text(form, R.id.search_edit_start));
		click(form, R.id.frag_dating_text_clear);
		// Confirming clears the price, resets the district label and unchecks the game.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals("", text(form, R.id.search_edit_start));
		assertEquals("服务器:全部", text(row, R.id.frag_search_id_tex_gamedistrict_show));
		assertFalse(((android.widget.CheckBox) row.findViewById(R.id.frag_search_id_cbx_game_name)).isChecked());
		// no game, any sex: the 14 selling sellers, 9 at a time
		assertEquals(9, results(form, R.id.frag_dating_btn_submit).size());
	}

	@Test
	public void changeBatchGivesOthersAndATapWhileSignedOutOpensTheMyTab() {
		logIn(false);
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		View form = datingTab(main);
		chooseMale(form);
		List<String> first = results(form, R.id.frag_dating_btn_submit);
		assertEquals(9, first.size());
		// 换一批 loads the next batch: 12 male sellers give 9 and then 3.
		List<String> second = results(form, R.id.frag_search_result_imgbtn_change);
		assertEquals(3, second.size());
		Set<String> all = new HashSet<String>(first);
		all.addAll(second);
		// A union of 12 shows the two batches share no seller.
		assertEquals(12, all.size());

		((GridView) form.findViewById(R.id.frag_search_result_id_gv_result)).performItemClick(null, 0, 0);
		// Signed out, tapping a seller switches the pager to page 4 instead of opening the seller.
		assertEquals(4, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
	}

	/** Picks a time in the picker that the start or end field opens, and confirms it. */
	private static void pickTime(View form, int field, long millis) {
		click(form, field);
		// The picker that the field opened is the application's latest popup window.
		PoPDateWellView picker = (PoPDateWellView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The picker's chosen date and hour are set directly as strings, then its confirm button
		// is tapped.
		picker.wellCurDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
		picker.wellCurHour = new SimpleDateFormat("HH:00").format(new Date(millis));
		picker.getContentView().findViewById(R.id.picke_btn_submit2).performClick();
	}

	@Test
	public void anInvertedTimeRangeIsRefusedAndARangeFindsTheSellersWithAFreeSlot() {
		logIn(false);
		View form = datingTab(Robolectric.buildActivity(MainUI.class).setup().get());
		long hour = 3600 * 1000L;
		// alice's first slot begins 24 hours after the next full hour
		long slot = (System.currentTimeMillis() / hour + 1) * hour + 24 * hour;
		pickTime(form, R.id.search_txt_time_start, slot);
		// An end one hour before the start is refused with a toast, and the end field is cleared.
		pickTime(form, R.id.search_txt_time_end, slot - hour);
		assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(form, R.id.search_txt_time_end));
		pickTime(form, R.id.search_txt_time_end, slot + hour);
		// Moving the start past the chosen end is refused, and the start keeps its earlier value,
		// shown as MM-dd HH:00.
		pickTime(form, R.id.search_txt_time_start, slot + 2 * hour);
		assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
		assertEquals(new SimpleDateFormat("MM-dd HH:00").format(new Date(slot)), text(form, R.id.search_txt_time_start));
		// Of the sellers, only 爱丽丝 has a free slot inside the chosen hour.
		assertEquals("[爱丽丝]", results(form, R.id.frag_dating_btn_submit).toString());
	}

	@Test
	public void filterScreenOverTheMainScreenSearchesAndItsResultScreenChangesBatch() {
		logIn(false);
		// the friends tab does not load here: the end of its load closes the one shared loading dialog
		FriendFrag.isRequest = true;
		MainUI main = Robolectric.buildActivity(MainUI.class).setup().get();
		// Building also delivers window focus to the filter screen.
		FragSearchUI filter = Robolectric.buildActivity(FragSearchUI.class).setup().windowFocusChanged(true).get();
		// Reset at once so that the friends tab loads again in the other tests.
		FriendFrag.isRequest = false;
		// the loading dialog shows while the screen opens, and closes a second later
		android.app.Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Moves the main looper's clock on by one second, which lets the delayed close of the
		// loading dialog run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(loading.isShowing());
		android.widget.ImageView blur = filter.findViewById(R.id.id_search_filtrate_bg);
		assertEquals(View.VISIBLE, blur.getVisibility());
		// The backdrop is set as a bitmap drawable, which is what the assertion checks.
		assertTrue(blur.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
		View form = filter.getWindow().getDecorView();
		// The filter form is ready once the sex radio group has its three options.
		waitFor(() -> ((android.view.ViewGroup) form.findViewById(R.id.radio_group_layout)).getChildCount() == 3);
		chooseMale(form);
		gameRow(form, 3).findViewById(R.id.frag_search_id_cbx_game_name).performClick();
		click(form, R.id.search_btn_submit);
		// peek leaves the intent in place, so the get on the next line still returns it.
		waitFor(() -> shadowOf(filter).peekNextStartedActivity() != null);
		Intent intent = shadowOf(filter).getNextStartedActivity();
		assertEquals(FragSearchResultUI.class.getName(), intent.getComponent().getClassName());

		// The result screen is built from the intent the filter screen sent, so it receives that
		// search.
		FragSearchResultUI result = Robolectric.buildActivity(FragSearchResultUI.class, intent).setup().get();
		GridView grid = result.findViewById(R.id.frag_search_id_gv_result);
		assertEquals(9, grid.getAdapter().getCount());
		FragSearchItem firstOfFirst = (FragSearchItem) grid.getAdapter().getItem(0);
		click(result.getWindow().getDecorView(), R.id.frag_search_result_imgbtn_change);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		FragSearchItem other = (FragSearchItem) grid.getAdapter().getItem(0);
		// Different user ids for the first item of each batch show that 换一批 replaced the grid's
		// contents.
		assertFalse(firstOfFirst.user_id.equals(other.user_id));
		grid.performItemClick(null, 0, 0);
		Intent seller = shadowOf(result).getNextStartedActivity();
		assertEquals(SellerInfoUI.class.getName(), seller.getComponent().getClassName());
		assertEquals(Integer.parseInt(other.user_id), seller.getIntExtra("member_id", 0));
	}
}
