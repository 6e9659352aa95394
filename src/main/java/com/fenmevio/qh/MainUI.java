package com.fenmevio.qh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenmevio.qh.adapter.MainPageAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.db.dbUpdate.UpdateDB;
import com.fenmevio.qh.fragment.DatingFragment;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.view.TabIndicatorView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanlavia.lib.utils.UI;

/**
 * The main screen: five tabs over a ViewPager.
 */
public class MainUI extends BaseUI {

	private static final int TAB_DATING = 1;
	private static final int TAB_MESSAGE = 2;
	private static final int TAB_FRIEND = 3;
	private static final int TAB_MY = 4;

	public static Context mainContext;
	/** The seller's state for incoming buy requests: SellReceiver sets 3 while one is shown. */
	public static int status;
	/** True while VersionUpdateService downloads a new version. */
	public static boolean isVersionUpdate;

	@ViewInject(R.id.main_pager)
	private ViewPager mPager;
	@ViewInject(R.id.main_layout_tabs)
	private LinearLayout mLayoutTabs;

	private TabIndicatorView[] mTabs;
	/** The login state the pages were made for. */
	private boolean mLogin;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("UnreadMessage".equals(action)) {
				setUnread(UI.getInt(User.getInstance().jid + "totalCount", 0));
			} else if ("UnreadAddFriendReceiver".equals(action)) {
				boolean clear = "clearMainTabUnread".equals(intent.getStringExtra("type"));
				int unread = clear ? 0 : intent.getIntExtra("addFriendUnread", 0);
				mTabs[TAB_FRIEND].setTabUnreadCount(unread);
				Intent friend = new Intent(FriendFrag.FRIEND_RECEIVER);
				friend.putExtra("type", FriendFrag.FRIEND_UNREAD);
				friend.putExtra("Friend_Unread", unread);
				sendBroadcast(friend);
			} else if ("com.fenmevio.qh.quit".equals(action)) {
				setLoadSuccessSetMyIsCheck();
			} else if ("com.fenmevio.qh.receiver.MessageReceiver.alert".equals(action)) {
				// A tapped chat push (changeIndex 1) opens the messages tab.
				if (intent.getIntExtra("changeIndex", 0) == 1) {
					mPager.setCurrentItem(TAB_MESSAGE, false);
				}
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.ui_main);
		ViewUtils.inject(this);
		mainContext = this;
	}

	@Override
	protected void initData() {
		String[] names = getResources().getStringArray(R.array.arr_tab_names);
		mTabs = new TabIndicatorView[names.length];
		for (int i = 0; i < names.length; i++) {
			final int index = i;
			TabIndicatorView tab = new TabIndicatorView(this);
			tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			tab.setTabText(names[i]);
			tab.setTabIcon(R.drawable.ic_tab_normal, R.drawable.ic_tab_focus);
			tab.setTabUnreadCount(0);
			tab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index, false);
				}
			});
			mLayoutTabs.addView(tab);
			mTabs[i] = tab;
		}
		mPager.setOffscreenPageLimit(names.length);
		mLogin = UI.getBoolean("is_login", false);
		mPager.setAdapter(new MainPageAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(0);
		setUnread(UI.getInt(User.getInstance().jid + "totalCount", 0));

		IntentFilter filter = new IntentFilter();
		filter.addAction("UnreadMessage");
		filter.addAction("UnreadAddFriendReceiver");
		filter.addAction("com.fenmevio.qh.quit");
		filter.addAction("com.fenmevio.qh.receiver.MessageReceiver.alert");
		registerReceiver(mReceiver, filter);
		// The game data follows the server's: a newer version comes as an SQL script.
		new UpdateDB(this).checkDb_Version();
		readLocation();
	}

	/** The user's position for the nearby search: the host's last known fix, if it has one. */
	private void readLocation() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				User.getInstance().longitude = String.valueOf(location.getLongitude());
				User.getInstance().latitude = String.valueOf(location.getLatitude());
				return;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a login the signed-in pages take the place of the ones made before it.
		if (mLogin != UI.getBoolean("is_login", false)) {
			mLogin = !mLogin;
			int current = mPager.getCurrentItem();
			mPager.setAdapter(new MainPageAdapter(getSupportFragmentManager()));
			mPager.setCurrentItem(current, false);
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setTabSelected(i == position);
		}
	}

	/** Switches to the "my" tab, where the user signs in. */
	public void setLoadSuccessSetMyIsCheck() {
		mPager.setCurrentItem(TAB_MY, false);
	}

	/** Shows the unread message count on the messages tab. */
	public void setUnread(int count) {
		mTabs[TAB_MESSAGE].setMessageCount(count);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mPager.getCurrentItem() == TAB_DATING && !DatingFragment.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		mainContext = null;
		super.onDestroy();
	}
}
