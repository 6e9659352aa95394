package com.fenmevio.qh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fenmevio.qh.adapter.MainPageAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.bean.VersionCheck;
import com.fenmevio.qh.db.dbUpdate.UpdateDB;
import com.fenmevio.qh.fragment.DatingFragment;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.fragment.HomeFragment;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.http.ThreadManager;
import com.fenmevio.qh.service.VersionUpdateService;
import com.fenmevio.qh.view.MyDialogView;
import com.fenmevio.qh.view.TabIndicatorView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanlavia.lib.utils.SystemUtils;
import com.lanlavia.lib.utils.UI;

import java.io.IOException;
import java.util.List;

/**
 * The main screen: five tabs over a ViewPager.
 */
public class MainUI extends BaseUI {

	private static final int TAB_DATING = 1;
	private static final int TAB_MESSAGE = 2;
	private static final int TAB_FRIEND = 3;
	private static final int TAB_MY = 4;

	public static Context mainContext;
	/**
	 * 2 while the main screen is up: SellReceiver then opens ChatUI for a buy request (below 2 it
	 * only marks one with 3).
	 */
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
				showMyTab();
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
		status = 2;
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
		checkVersion();
		readLocation();
	}

	/**
	 * The user's position for the nearby search: the host's last known fix, if it has one and the
	 * user allowed the app to read it; its city (the host's geocoder) is LocationUI's located city.
	 */
	private void readLocation() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					User.getInstance().longitude = String.valueOf(location.getLongitude());
					User.getInstance().latitude = String.valueOf(location.getLatitude());
					readCity(location);
					return;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/** The geocoder may ask the network: it answers off the main thread. */
	private void readCity(final Location location) {
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> addresses = new Geocoder(MainUI.this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty()) {
						User.getInstance().currentCity = addresses.get(0).getLocality();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The server's release: a newer version is offered for download, and its auction flags go to
	 * the home tab's auction button.
	 */
	private void checkVersion() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		HttpManager.getInstance().send("https://api.app.example/api/version/check", params, new MyRequestCallBack<VersionCheck>() {

			@Override
			public void onSuccess(final VersionCheck obj) {
				Intent auction = new Intent(HomeFragment.AUCTION_NEW);
				auction.putExtra(HomeFragment.AUCTION_NEW, obj.data.auction_new);
				auction.putExtra("auction_open", obj.data.auction_open);
				// Sticky: the home tab gets it even when its page is made after the answer.
				sendStickyBroadcast(auction);
				if (!"1".equals(obj.data.needupdate) || isVersionUpdate) {
					return;
				}
				final MyDialogView dialog = new MyDialogView(MainUI.this);
				dialog.setTitle("发现新版本 V" + obj.data.version);
				dialog.setMessage(obj.data.changelog);
				dialog.setOnPositiveListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						isVersionUpdate = true;
						Intent service = new Intent(MainUI.this, VersionUpdateService.class);
						service.putExtra("nVersion", obj.data.version);
						service.putExtra("cVersion", SystemUtils.getVersion());
						service.putExtra("url", obj.data.url);
						startService(service);
					}
				});
				dialog.setOnNegativeListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}

			@Override
			public void onFailure(int code, String msg) {
			}
		});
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
	public void showMyTab() {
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
