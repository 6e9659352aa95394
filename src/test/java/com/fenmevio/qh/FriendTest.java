/*
 * Tests the friend features over the local chat server, with dave signed in through LoginUI and
 * the other seed users acting as peer clients or as roster items made with ejabberdctl. ctl runs
 * those server commands, and userclient posts to the /userclient endpoint so a test can check
 * either side's friends and requests. freshChat sets the manual subscription mode and resets
 * FriendFrag's static counters. clearRosters deletes, in both directions, every roster item
 * between dave and the four others. openFriends must run before friendList or shown, because it is
 * what sets friends. The Contacts provider answers the address-book queries of the contacts
 * screen.
 */
package com.fenmevio.qh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevio.qh.bean.Friend;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.xmpp.XmppManager;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Friends over the local ejabberd: the app signs in as dave; erin (and the others) are plain Smack
 * clients or roster items set with ejabberdctl. Every roster item a test makes is removed after it.
 */
public class FriendTest extends AppTestBase {

	/**
	 * clearRosters removes the item between dave and each of these users, in both directions.
	 */
	private static final List<String> OTHERS = Arrays.asList("alice", "bob", "carol", "erin");
	/**
	 * Both are null until openFriends sets them.
	 */
	private MainUI main;
	private View friends;

	/** erin's client answers subscriptions only as the test says. */
	@Before
	public void freshChat() throws Exception {
		// Rosters made after this do not accept subscriptions by themselves, so erin's client
		// accepts only when a test sends a subscribed presence.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		// These fields are static and survive from one test to the next.
		FriendFrag.isRequest = false;
		FriendFrag.frien_unread = 0;
	}

	@After
	public void clearRosters() throws Exception {
		// Deleting in both directions covers an item left on either side; a delete of a missing
		// item does not fail the test, since the exit status is not read.
		dropAppChat();
		for (String o : OTHERS) {
			ctl("delete_rosteritem", "dave", "localhost", o, "localhost");
			ctl("delete_rosteritem", o, "localhost", "dave", "localhost");
		}
	}

	/**
	 * The qh.ejabberdctl property is split on whitespace into the command's first words, and args
	 * are appended to them. The call blocks until the process ends, with its error output merged
	 * into its standard output.
	 */
	private static void ctl(String... args) throws Exception {
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("qh.ejabberdctl").split("\\s+")));
		cmd.addAll(Arrays.asList(args));
		new ProcessBuilder(cmd).redirectErrorStream(true).start().waitFor();
	}

	private static void friendOfDave(String other) throws Exception {
		// The new item has subscription both, so the two are friends at once, under the group
		// Friends with the user name as nickname.
		ctl("add_rosteritem", "dave", "localhost", other, "localhost", other, "Friends", "both");
	}

	/** Signs dave in through LoginUI, waits for his chat login and opens the friend tab. */
	private void openFriends() {
		// Also waiting for the packet listener makes sure that pushes from the peers reach the app
		// before the test acts.
		LoginUI login = submitLogin("dave", "dave123");
		waitFor(() -> login.isFinishing() && XmppManager.xmppManager != null
				&& XmppManager.xmppManager.connection.isAuthenticated() && XmppManager.xmppManager.packetListener != null);
		main = Robolectric.buildActivity(MainUI.class).setup().get();
		// friends stays null if no FriendFrag is attached.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FriendFrag) {
				friends = f.getView();
			}
		}
		((android.view.ViewGroup) main.findViewById(R.id.main_layout_tabs)).getChildAt(3).performClick();
	}

	private AdapterView<?> friendList() {
		return (AdapterView<?>) friends.findViewById(R.id.friend_swip_list);
	}

	/** The names the friend list shows, section letters as they are. */
	private List<String> shown() {
		// Section header rows have no friend_jid and show their letter. With no adapter the result
		// is empty.
		List<String> out = new ArrayList<>();
		for (int i = 0; friendList().getAdapter() != null && i < friendList().getCount(); i++) {
			Friend f = (Friend) friendList().getItemAtPosition(i);
			out.add(f.friend_jid == null ? f.initial : f.nickname);
		}
		return out;
	}

	/** The row of the list whose shown nickname view (id) reads name. */
	private static View row(AdapterView<?> list, int id, String name) {
		// Only the laid-out children are searched, and a nickname view that is not shown is
		// skipped. A missing name throws AssertionError.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(id);
			if (t.isShown() && name.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static boolean visible(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Takes the next intent the activity started and checks its class. It throws
	 * NullPointerException when nothing was started.
	 */
	private <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static JsonObject userclient(String user, String... kv) {
		// The form is the user's name, the password user plus 123, page 0, then kv as alternating
		// keys and values.
		List<String> form = new ArrayList<>(Arrays.asList("username", user, "pass", user + "123", "page", "0"));
		form.addAll(Arrays.asList(kv));
		return post("/userclient", form.toArray(new String[0]));
	}

	private static boolean friendsOf(String user, String jid) {
		// The quotes make the jid match only as a whole JSON string.
		return userclient(user, "type", "getfriends").toString().contains("\"" + jid + "\"");
	}

	@Test
	public void findInviteAcceptThenBothListEachOtherAndDeletingRemovesBoth() throws Exception {
		openFriends();
		// With no roster items the empty layout shows first.
		waitFor(() -> friends.findViewById(R.id.id_frag_friend_layout_empy).getVisibility() == View.VISIBLE);
		friends.findViewById(R.id.titlebar_imgbtn_addfriend).performClick();
		AddFriendUI hub = next(main, AddFriendUI.class);
		((EditText) hub.findViewById(R.id.add_friend_edt_search)).setText("艾琳");
		hub.findViewById(R.id.add_friend_btn_search).performClick();
		FriendSearchUI search = next(hub, FriendSearchUI.class);
		AdapterView<?> found = ((PullToRefreshGridView) search.findViewById(R.id.add_friend_search_pullrefresh_list)).getRefreshableView();
		waitFor(() -> found.getChildCount() == 1);
		View erin = row(found, R.id.friend_search_text_nickname, "艾琳");
		erin.findViewById(R.id.friend_search_btn_add).performClick();
		assertTrue(visible(erin, R.id.friend_search_txt_request));
		assertFalse(visible(erin, R.id.friend_search_btn_add));

		// erin sees dave's request and accepts it
		waitFor(() -> userclient("erin", "type", "getrequest").toString().contains("\"jid\":\"dave@localhost\""));
		// erin's own connection sends the acceptance for the request dave made.
		Presence accept = new Presence(Presence.Type.subscribed);
		accept.setTo("dave@localhost");
		new Peer("erin").connection.sendPacket(accept);
		waitFor(() -> shown().contains("艾琳"));
		// A single friend is listed under one section header.
		assertEquals(Arrays.asList("A", "艾琳"), shown());
		assertTrue(friendsOf("erin", "dave@localhost"));

		// dave swipes erin away and confirms
		View row = row(friendList(), R.id.friend_text_nickname, "艾琳");
		// Removing asks for confirmation; after it, neither side lists the other.
		row.findViewById(R.id.id_adapter_friend_remove_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(() -> !shown().contains("艾琳"));
		waitFor(() -> !friendsOf("erin", "dave@localhost"));
		assertFalse(friendsOf("dave", "erin@localhost"));
	}

	@Test
	public void requestsShowTheirStatesAcceptInviteAndIgnore() throws Exception {
		// carol's item has subscription none, so she shows as someone dave can invite. erin's
		// createEntry reaches dave as a request, which makes the unread count 1.
		ctl("add_rosteritem", "dave", "localhost", "carol", "localhost", "carol", "Friends", "none");
		openFriends();
		new Peer("erin").connection.getRoster().createEntry("dave@localhost", null, null);
		waitFor(() -> friends.findViewById(R.id.friend_txt_count).getVisibility() == View.VISIBLE);
		assertEquals(1, userclient("dave", "type", "getUnreadCount").get("count").getAsInt());

		friends.findViewById(R.id.friend_layout_invite).performClick();
		// Opening the invites hides the badge at once; the server's count reaches 0 afterwards.
		assertEquals(View.GONE, friends.findViewById(R.id.friend_txt_count).getVisibility());
		FriendSearchByInviteUI invites = next(main, FriendSearchByInviteUI.class);
		AdapterView<?> list = invites.findViewById(R.id.add_friend_search_invite_pull_swipe_lis);
		waitFor(() -> list.getChildCount() == 2);
		waitFor(() -> userclient("dave", "type", "getUnreadCount").get("count").getAsInt() == 0);
		View erin = row(list, R.id.friend_search_text_nickname, "艾琳");
		View carol = row(list, R.id.friend_search_text_nickname, "卡萝");
		TextView agree = erin.findViewById(R.id.friend_search_btn_add);
		TextView invite = carol.findViewById(R.id.friend_search_btn_add);
		assertEquals("同意", agree.getText().toString());
		assertEquals("邀请", invite.getText().toString());

		invite.performClick();
		assertTrue(visible(carol, R.id.friend_search_txt_added));
		assertEquals("邀请中", ((TextView) carol.findViewById(R.id.friend_search_txt_added)).getText().toString());
		// The invite to carol is stored with sub 0 and askStatus 0.
		waitFor(() -> userclient("dave", "type", "getrequest").toString().contains("\"jid\":\"carol@localhost\",\"sub\":\"0\",\"askStatus\":\"0\""));

		agree.performClick();
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> friendsOf("erin", "dave@localhost") && friendsOf("dave", "erin@localhost"));

		// Ignoring carol through her row's ll view drops her from the list and from dave's
		// requests.
		carol.findViewById(R.id.ll).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertFalse(userclient("dave", "type", "getrequest").toString().contains("carol@localhost"));
	}

	@Test
	public void friendsAreInPinyinSectionsSearchableAndOpenTheChat() throws Exception {
		// Four friends give seven rows: the headers A, B and K plus the four names, with both A
		// names in rows 1 and 2.
		for (String o : OTHERS) {
			friendOfDave(o);
		}
		openFriends();
		waitFor(() -> shown().size() == 7);
		List<String> rows = shown();
		assertEquals(Arrays.asList("A", "B", "鲍勃", "K", "卡萝"), Arrays.asList(rows.get(0), rows.get(3), rows.get(4), rows.get(5), rows.get(6)));
		// The order of the two names under A is not fixed, so they are compared as a set.
		assertEquals(new HashSet<>(Arrays.asList("爱丽丝", "艾琳")), new HashSet<>(rows.subList(1, 3)));

		EditText search = friends.findViewById(R.id.frag_friend_editbar);
		// kl picks only 卡萝 and ai both A names; clearing the box restores the full list, headers
		// included.
		search.setText("kl");
		assertEquals(Arrays.asList("卡萝"), shown());
		search.setText("ai");
		assertEquals(new HashSet<>(Arrays.asList("爱丽丝", "艾琳")), new HashSet<>(shown()));
		search.setText("");
		assertEquals(rows, shown());

		View carol = row(friendList(), R.id.friend_text_nickname, "卡萝");
		// 卡萝 is row 6 of the seven.
		friendList().performItemClick(carol, 6, 6);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatUI.class.getName(), chat.getComponent().getClassName());
		assertEquals("carol@localhost", ((Friend) chat.getSerializableExtra("friend")).friend_jid);
	}

	@Test
	public void nearbyAndContactsMarkFriendsAsAdded() throws Exception {
		friendOfDave("erin");
		// The network provider is enabled and given this point before the nearby screen reads it.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(121.45);
		here.setLatitude(31.2);
		LocationManager locations = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);
		// The provider is registered under the contacts authority, so the contacts screen's
		// queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		openFriends();
		waitFor(() -> shown().contains("艾琳"));

		friends.findViewById(R.id.titlebar_imgbtn_addfriend).performClick();
		AddFriendUI hub = next(main, AddFriendUI.class);
		hub.findViewById(R.id.add_friend_layout_nearby).performClick();
		AddFriendNearbyUI nearby = next(hub, AddFriendNearbyUI.class);
		AdapterView<?> near = ((PullToRefreshGridView) nearby.findViewById(R.id.add_friend_search_pullrefresh_list)).getRefreshableView();
		waitFor(() -> near.getChildCount() == 4);
		// nearest first: erin, then carol (both in 上海), then the two in 深圳
		assertEquals("艾琳", ((TextView) near.getChildAt(0).findViewById(R.id.nearby_friend_text_nickname)).getText().toString());
		assertEquals("2公里之内", ((TextView) near.getChildAt(0).findViewById(R.id.nearby_friend_text_distance)).getText().toString());
		// erin, already a friend, is marked as added, while carol gets an add button.
		assertTrue(visible(near.getChildAt(0), R.id.nearby_friend_txt_already_add));
		assertTrue(visible(near.getChildAt(1), R.id.nearby_friend_btn_add));

		hub.findViewById(R.id.add_friend_layout_contacts).performClick();
		FrienSearchByContactsUI contacts = next(hub, FrienSearchByContactsUI.class);
		AdapterView<?> book = ((PullToRefreshGridView) contacts.findViewById(R.id.add_friend_search_pullrefresh_list)).getRefreshableView();
		waitFor(() -> book.getChildCount() == 2);
		assertTrue(visible(row(book, R.id.friend_search_text_nickname, "艾琳"), R.id.friend_search_txt_added));
		assertTrue(visible(row(book, R.id.friend_search_text_nickname, "卡萝"), R.id.friend_search_btn_add));
	}

	/** The phone's address book: carol and erin, by the numbers the seed gives them. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The contacts URI gives two rows, ids 3 and 5, each with a phone. Any other URI is
			// taken as a phone lookup: a selection ending in 3 gets a bare number, and every other
			// selection gets one with a +86 prefix.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				c.addRow(new Object[] { 3, "Carol", 1 });
				c.addRow(new Object[] { 5, "Erin", 1 });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			c.addRow(new Object[] { selection.endsWith("3") ? "138 0000 0003" : "+86 138 0000 0005" });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * These operations have no effect here: there is no type, nothing is inserted, and nothing
		 * is deleted or updated.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
