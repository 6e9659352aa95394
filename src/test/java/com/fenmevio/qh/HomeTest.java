/*
 * Robolectric tests of the home tab of MainUI, run against a live backend whose base URL comes
 * from the qh.backend system property. openHome builds MainUI and keeps the HomeFragment's view,
 * which the small helpers search. The tests expect two selling sellers, user 1 first and user 3
 * second. Tests that change what the backend serves toggle a seller with sell() and toggle it
 * back, so the next test finds the same state. restoreSettings undoes the qh.page_size and
 * qh.backend overrides after each test.
 */
package com.fenmevio.qh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.HomeFragment;
import com.fenmevio.qh.view.RollViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class HomeTest extends AppTestBase {

	private MainUI main;
	private View home;
	/**
	 * Read when JUnit builds the instance, which it does anew for each test, so it holds the
	 * backend URL from before any test overrides it; tests that point at a dead port use it to
	 * switch back.
	 */
	private final String live = System.getProperty("qh.backend");

	@After
	public void restoreSettings() {
		// Removes the one-item page size set by the paging tests so the next test runs without
		// that override.
		System.clearProperty("qh.page_size");
		System.setProperty("qh.backend", live);
	}

	/** Opens MainUI on its first tab; with n >= 0 waits until the home grid holds n sellers. */
	private void openHome(int n) {
		// setup() drives the activity through create, start and resume, so the fragments are
		// attached and their views exist before the loop looks for them.
		main = Robolectric.buildActivity(MainUI.class).setup().get();
		// If no HomeFragment is found, home stays null and every helper below fails.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				home = f.getView();
			}
		}
		if (n >= 0) {
			// The adapter check comes first because a grid with no adapter reports a count of 0,
			// which would satisfy n = 0 at once; callers pass -1 when the grid must stay empty or
			// the load must fail.
			waitFor(() -> grid().getAdapter() != null && grid().getCount() == n);
		}
	}

	private GridView grid() {
		return (GridView) home.findViewById(R.id.home_grid);
	}

	private PullToRefreshScrollView pullView() {
		return (PullToRefreshScrollView) home.findViewById(R.id.id_home_pull_scrollview);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Each call takes one intent off the shadow's queue of started activities, so the calls must
	 * follow the order of the taps.
	 */
	private String started() {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void homeShowsSeededSellersAndOpensOne() {
		openHome(2);
		View alice = grid().getChildAt(0);
		assertEquals("爱丽丝", text(alice, R.id.home_text_nickname));
		assertEquals("30优币/小时", text(alice, R.id.home_text_price));
		assertEquals("带你上分", text(alice, R.id.home_text_content));
		assertEquals(5, ((ViewGroup) alice.findViewById(R.id.home_layout_level)).getChildCount());
		assertEquals(View.VISIBLE, alice.findViewById(R.id.home_grid_img_auction).getVisibility());
		assertEquals(View.GONE, alice.findViewById(R.id.home_grid_img_video).getVisibility());
		assertEquals("卡萝", text(grid().getChildAt(1), R.id.home_text_nickname));
		assertEquals("优玩", text(home, R.id.titlebar_text));
		// Three dots, one per banner slide; the banner test taps through the same three slides.
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.home_dot_ll)).getChildCount());

		// Position 0 opens SellerInfoUI with user 1's id under HomeFragment.MEMBER_ID.
		grid().performItemClick(alice, 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SellerInfoUI.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra(HomeFragment.MEMBER_ID, 0));
	}

	@Test
	public void pullUpLoadsNextPagesUntilTheRefreshedPageCountAndPullDownReloadsPageOne() throws IOException {
		System.setProperty("qh.page_size", "1");
		// With one seller per page and user 3 stopped, one seller remains, so page 1 is also the
		// last page.
		sell(3);
		openHome(1);
		// Page 2 is empty, hence the toast; the next sell(3) puts user 3 back.
		pull(false);
		waitForToast("没有更多数据");
		sell(3);
		// the refresh answers two pages now that carol sells again
		pull(true);
		// Mode BOTH means pull-up is enabled again after the refresh saw two pages.
		waitFor(() -> pullView().getMode() == PullToRefreshBase.Mode.BOTH);
		pull(false);
		// Page 2 appends user 3 after user 1: 1 + 1 = 2 items.
		waitFor(() -> grid().getCount() == 2);
		assertEquals("卡萝", text(grid().getChildAt(1), R.id.home_text_nickname));
		pull(true);
		// A pull-down reloads page 1 only, so the two items shrink to one.
		waitFor(() -> grid().getCount() == 1);
		assertEquals("爱丽丝", text(grid().getChildAt(0), R.id.home_text_nickname));
	}

	@Test
	public void anEmptyLaterPageKeepsTheSellersShown() throws IOException {
		System.setProperty("qh.page_size", "1");
		openHome(1);
		// Stopping user 3 after page 1 is shown makes the later page 2 come back empty.
		sell(3);
		try {
			pull(false);
			// The mode losing its pull-up end shows that the empty page disabled loading more,
			// while the seller already shown stays.
			waitFor(() -> pullView().getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
			assertEquals(1, grid().getCount());
			assertEquals(View.GONE, home.findViewById(R.id.home_data_text_empty).getVisibility());
		} finally {
			// Runs even if an assertion failed, so user 3 sells again for later tests.
			sell(3);
		}
	}

	@Test
	public void noSellingSellersShowsTheEmptyText() throws IOException {
		sell(1);
		sell(3);
		try {
			// -1 skips the count wait, since no seller can be listed.
			openHome(-1);
			waitFor(() -> home.findViewById(R.id.home_data_text_empty).isShown());
			assertEquals(0, grid().getCount());
		} finally {
			sell(1);
			sell(3);
		}
	}

	@Test
	public void unreachableBackendShowsTheErrorStateAndReloadFetchesPageOne() throws IOException {
		// closedPort gives a port that nothing listens on, so the first load fails.
		System.setProperty("qh.backend", "http://127.0.0.1:" + closedPort());
		openHome(-1);
		View reload = home.findViewById(R.id.id_state_reload);
		waitFor(() -> reload.isShown());
		// The live URL is restored before the reload click, so the retry succeeds and shows both
		// sellers.
		System.setProperty("qh.backend", live);
		reload.performClick();
		waitFor(() -> grid().getCount() == 2 && grid().isShown());
	}

	@Test
	public void aFailedRefreshKeepsTheSellersAndSaysSo() throws IOException {
		openHome(2);
		// The switch comes after the first load, so only the pull-down refresh fails.
		System.setProperty("qh.backend", "http://127.0.0.1:" + closedPort());
		pull(true);
		waitFor(() -> "加载失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, grid().getCount());
		assertTrue(grid().isShown());
	}

	@Test
	public void titleButtonSwapsGridAndList() {
		openHome(2);
		View toggle = home.findViewById(R.id.titlebar_imgbtn_home_list);
		GridView list = (GridView) home.findViewById(R.id.home_list);
		toggle.performClick();
		// Idling after the first swap lets the list lay out its rows before its first child is
		// read; the list's price text is shorter than the grid's.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, grid().getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("30优币", text(list.getChildAt(0), R.id.home_text_price));
		toggle.performClick();
		assertEquals(View.VISIBLE, grid().getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void bannerRollsEverySecondsAndATapOpensTheSlidesScreen() {
		openHome(2);
		View banner = home.findViewById(R.id.home_viewpager);
		tap(banner);
		assertEquals(AuctionUI.class.getName(), started());
		// Five seconds of main-looper time rolls the banner to its next slide before the next tap.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		tap(banner);
		assertEquals(OneDollarUI.class.getName(), started());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		tap(banner);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(RegisterClauseUI.class.getName(), web.getComponent().getClassName());

		RegisterClauseUI page = Robolectric.buildActivity(RegisterClauseUI.class, web).setup().get();
		assertEquals("客服中心", text(page.getWindow().getDecorView(), R.id.titlebar_text));
		String url = shadowOf((WebView) page.findViewById(R.id.register_clause_web)).getLastLoadedUrl();
		// The page URL is built from qh.backend, so it follows whichever backend the test uses.
		assertEquals(live + "/api/kefu/", url);

		// on the third slide, a reload that brings one slide fewer starts again at the first dot
		RollViewPager roll = (RollViewPager) banner;
		// The private dot container is read by reflection so the banner can be reinitialised with
		// the same container.
		ViewGroup dots = ReflectionHelpers.getField(roll, "mViewGroup");
		roll.init(Arrays.asList("a", "b"), dots, 5, 5, 5);
		roll.start();
		// One dot per item after the restart: 2, not the earlier 3.
		assertEquals(2, dots.getChildCount());
	}

	@Test
	public void versionCheckShowsTheAuctionButtonAndItsNewMark() {
		openHome(2);
		View button = home.findViewById(R.id.titlebar_imgbtn_auction_re);
		View mark = home.findViewById(R.id.titlebar_img_is_auction_new);
		// The seed has an open auction.
		waitFor(() -> button.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, mark.getVisibility());
		// The version check also stores the open flag on the User singleton.
		assertEquals("1", User.getInstance().auction_open);
		home.findViewById(R.id.titlebar_imgbtn_auction).performClick();
		assertEquals(AuctionUI.class.getName(), started());
		// A broadcast whose new flag is "0" hides the mark while the button stays.
		auctionNews("0");
		assertEquals(View.GONE, mark.getVisibility());
	}

	private void auctionNews(String isNew) {
		// The same string serves as the broadcast action and as the key of the new flag;
		// auction_open stays "1".
		Intent news = new Intent(HomeFragment.AUCTION_NEW);
		news.putExtra(HomeFragment.AUCTION_NEW, isNew);
		news.putExtra("auction_open", "1");
		main.sendBroadcast(news);
		// Idling the main looper lets the registered receiver run before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void titleSaysNotConnectedWhenTheNetworkGoes() {
		openHome(2);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the connectivity broadcast makes the title show the
		// not-connected form.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
		assertEquals("优玩(未连接)", text(home, R.id.titlebar_text));
	}

	@Test
	public void oneDollarScreenListsPromotedSellersAndOpensOne() {
		OneDollarUI ui = Robolectric.buildActivity(OneDollarUI.class).setup().get();
		GridView g = ((PullToRefreshGridView) ui.findViewById(R.id.one_dollar_pull_gridview)).getRefreshableView();
		// Only user 3 is listed here, at a price of 1.
		waitFor(() -> g.getAdapter() != null && g.getChildCount() == 1);
		assertEquals("卡萝", text(g.getChildAt(0), R.id.home_text_nickname));
		assertEquals("1优币/小时", text(g.getChildAt(0), R.id.home_text_price));
		g.performItemClick(g.getChildAt(0), 0, 0);
		Intent next = shadowOf(ui).getNextStartedActivity();
		assertEquals(SellerInfoUI.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("member_id", 0));
	}

	/** Drags the home list down (pull to refresh), or scrolls to its end and drags it up (load more). */
	/** The pull view hands a pull to the home tab's listener (the gesture itself is the library's). */
	@SuppressWarnings("unchecked")
	private void pull(boolean down) {
		// The listener is a private field of the library's pull view; calling it directly replaces
		// the touch gesture.
		PullToRefreshBase.OnRefreshListener2<ScrollView> listener = ReflectionHelpers.getField(pullView(), "mOnRefreshListener2");
		if (down) {
			listener.onPullDownToRefresh(pullView());
		} else {
			listener.onPullUpToRefresh(pullView());
		}
	}

	/** A moment later the window draws a frame (which ends the banner's roll animation); then a tap. */
	private static void tap(View v) {
		View root = v.getRootView();
		// 600 ms of looper time lets a pending slide animation advance before the frame is drawn.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// createBitmap throws on a zero width or height, so the window must already be laid out.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		// Down and up share the point and start time and are 50 ms apart, so the banner sees a
		// short tap rather than a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	/** The seller starts or stops selling (/api/seller/sell toggles it), as SellUI does. */
	private static void sell(int userId) throws IOException {
		// The URL is read at call time, so it follows any qh.backend override in force.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("qh.backend") + "/api/seller/sell").openConnection();
		// setDoOutput makes HttpURLConnection send a POST with the form body written next.
		c.setDoOutput(true);
		c.getOutputStream().write(("user_id=" + userId).getBytes(StandardCharsets.UTF_8));
		// Waiting for the response code completes the request; any status other than 200 fails the
		// test.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	private static int closedPort() throws IOException {
		// Port 0 lets the system pick a free port; the socket closes before the number is
		// returned, so nothing listens there afterward.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
