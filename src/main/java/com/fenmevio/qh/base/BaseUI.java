/*
 * Base activity for the app's screens. onCreate records the context, registers the activity with
 * AppManager and then calls initView followed by initData. A static count of started screens
 * tracks whether the app is in front and reconnects chat when it comes back. A push receiver is
 * registered only between onResume and onPause. The class also builds the common title bar, starts
 * other screens with optional extras, and stores per-account, per-version guide flags in
 * preferences.
 */
package com.fenmevio.qh.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.fenmevio.qh.AuctionUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.RegisterClauseUI;
import com.fenmevio.qh.bean.MPushModel;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.HomeFragment;
import com.fenmevio.qh.view.MyDialogView;
import com.fenmevio.qh.xmpp.XmppLoginAsyncTask;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.SystemUtils;
import com.lanlavia.lib.utils.UI;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public abstract class BaseUI extends FragmentActivity implements View.OnClickListener {

	/** True while one of the app's screens is in the foreground. */
	public static boolean isActive;
	/** Set when the app came back from the lock-screen message window. */
	public static boolean isReturn;

	/**
	 * Set to this in onCreate before initView, so subclasses can use it from initView on.
	 */
	protected Context mContext;
	protected View titleTextSave;

	private SharedPreferences sp;
	/**
	 * Counts screens that are started and not yet stopped, across all subclasses. A new activity
	 * starts before the old one stops, so switching screens never drops the count to zero. For
	 * example, A starts (1), B starts (2), A stops (1), and isActive stays true throughout.
	 */
	private static int startedCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		sp = getSharedPreferences("GuideList", Context.MODE_PRIVATE);
		AppManager.getAppManager().addActivity(this);
		// initView runs before initData, so views injected there are ready when the data is filled
		// in.
		initView();
		initData();
	}

	protected abstract void initView();

	protected void initData() {
	}

	/**
	 * Push messages while a screen is in front: "base.dialog" with type 1 asks in a dialog and
	 * type 2 only tells; skiptype 2 leads to the auction house, skiptype 1 to the page the push
	 * names. "base.auction" marks a new auction on the home tab.
	 */
	private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An auction push is relayed to the home tab and shows no dialog.
			if ("base.auction".equals(intent.getAction())) {
				Intent auction = new Intent(HomeFragment.AUCTION_NEW);
				auction.putExtra(HomeFragment.AUCTION_NEW, "1");
				auction.putExtra("auction_open", User.getInstance().auction_open);
				sendBroadcast(auction);
				return;
			}
			final MPushModel pushModel = (MPushModel) intent.getSerializableExtra("pushModel");
			// Both extras default to 1 when missing, which means a dialog is shown and its
			// positive button opens the push url.
			final int skiptype = intent.getIntExtra("skiptype", 1);
			// Type 2 only shows a toast; any other type asks in a dialog.
			if (intent.getIntExtra("type", 1) == 2) {
				UI.showToastSafe(pushModel.msg);
				return;
			}
			final MyDialogView dialog = new MyDialogView(BaseUI.this);
			dialog.setTitle(pushModel.msg, true);
			dialog.setOnPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (skiptype == 2) {
						skipActivity(AuctionUI.class);
					} else if (!StringUtils.isEmpty(pushModel.url)) {
						Bundle bundle = new Bundle();
						bundle.putString("title", pushModel.msg);
						bundle.putString("url", pushModel.url);
						skipActivity(RegisterClauseUI.class, bundle);
					}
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
	};

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter("base.dialog");
		filter.addAction("base.auction");
		// Registered in onResume and removed in onPause, so only the screen in front receives
		// pushes. The two calls must stay paired, or unregisterReceiver throws.
		registerReceiver(mPushReceiver, filter);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(mPushReceiver);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		startedCount++;
		// Only the change from background to foreground triggers checkUsers, not every screen
		// start.
		if (!isActive) {
			isActive = true;
			checkUsers();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		startedCount--;
		// Derived from the count rather than simply set to false, so stopping one of two started
		// screens keeps the app active.
		isActive = startedCount > 0;
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Back in the foreground: a signed-in user's chat connection is made again (connect and login
	 * keep a connection that is still up).
	 */
	protected void checkUsers() {
		// Without the "is_login" flag, no chat login is started.
		if (UI.getBoolean("is_login", false)) {
			new XmppLoginAsyncTask().execute(XmppManager.getInstance());
		}
	}

	protected void initTitle(String titleText, boolean isShowGoback) {
		initTitle(titleText, isShowGoback, false, false);
	}

	protected void initTitle(String titleText, boolean isShowGoback, boolean isShowMore) {
		initTitle(titleText, isShowGoback, false, isShowMore);
	}

	protected void initTitle(String titleText, boolean isShowGoback, boolean isShowSave, boolean isShowMore) {
		TextView text = (TextView) findViewById(R.id.titlebar_text);
		text.setVisibility(View.VISIBLE);
		text.setText(titleText);
		if (isShowGoback) {
			View goback = findViewById(R.id.titlebar_imgbtn_goback);
			goback.setVisibility(View.VISIBLE);
			goback.setOnClickListener(this);
		}
		// Looked up even when not shown, so the field always refers to this layout's save view.
		// Any layout used with initTitle must contain it, as well as titlebar_text.
		titleTextSave = findViewById(R.id.titlebar_text_save);
		if (isShowSave) {
			titleTextSave.setVisibility(View.VISIBLE);
			// A screen whose @OnClick already took the save button (SetAuctionUI) keeps it.
			if (!titleTextSave.hasOnClickListeners()) {
				titleTextSave.setOnClickListener(this);
			}
		}
		if (isShowMore) {
			View more = findViewById(R.id.titlebar_imgbtn_more);
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_imgbtn_goback) {
			// Subclasses call super.onClick first, so this back handling applies to every screen;
			// all other ids are left to the subclasses.
			AppManager.getAppManager().finishActivity(this);
		}
	}

	public void skipActivity(Class<?> clazz) {
		skipActivity(clazz, null);
	}

	public void skipActivity(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void skipForResult(Class<?> clazz, int requestCode) {
		skipForResult(clazz, null, requestCode);
	}

	public void skipForResult(Class<?> clazz, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	/** Stores that this user has seen the guide of this type, as BaseFragment does. */
	public void saveUserGuide(String type) {
		String userGuide = sp.getString("GuideList", "");
		// The key is account_version_type. Account "u1", version "2.0" and type "home" give
		// "u1_2.0_home", so a new app version or another account sees the guide again.
		String guide = User.getInstance().account + "_" + SystemUtils.getVersion() + "_" + type;
		// Keys are appended comma-separated, and a repeated call appends the same key again.
		userGuide = StringUtils.isEmpty(userGuide) ? guide : userGuide + "," + guide;
		sp.edit().putString("GuideList", userGuide).commit();
	}

	public boolean isSaveUser(String type) {
		String guide = User.getInstance().account + "_" + SystemUtils.getVersion() + "_" + type;
		// Matches the key exactly against each comma-separated entry. An empty preference splits
		// into one empty entry, which never equals a key because every key contains "_".
		for (String saved : sp.getString("GuideList", "").split(",")) {
			if (saved.equals(guide)) {
				return true;
			}
		}
		return false;
	}

	/** Shows a loaded image at its own size and keeps the default one when loading fails. */
	public static class mImageLoadingListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	}
}
