/*
 * The "my" tab shows the signed-in user's nickname, avatar and wallet balance, or a login button
 * when no one is signed in. Taps on its rows open other screens, and every tap goes to LoginUI
 * while signed out. A receiver is registered in initData and unregistered in onDestroy. It takes
 * the result of the WeChat sign-in, posts it to the server, and stores the returned account in the
 * User singleton and in saved settings. The static flags taskWall and taskFinish are shared with
 * other screens: taskWall makes showUser fetch the balance once, and taskFinish shows the task
 * mark. onActivityResult chains camera or album, then crop, then the profile screen.
 */
package com.fenmevio.qh.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevio.qh.AccountSafetyUI;
import com.fenmevio.qh.CardUI;
import com.fenmevio.qh.LoginUI;
import com.fenmevio.qh.OrderUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.SellUI;
import com.fenmevio.qh.ServiceUI;
import com.fenmevio.qh.SettingUI;
import com.fenmevio.qh.TaskUI;
import com.fenmevio.qh.UserInfoUI;
import com.fenmevio.qh.WalletUI;
import com.fenmevio.qh.base.BaseFragment;
import com.fenmevio.qh.bean.ThridLoginBean;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.bean.UserStatus;
import com.fenmevio.qh.bean.Wallet;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.thridbean.UserInfoWX;
import com.fenmevio.qh.utils.UriUtils;
import com.fenmevio.qh.view.MyFragmentPopCameraView;
import com.fenmevio.qh.xmpp.XmppJID;
import com.fenmevio.qh.xmpp.XmppLoginAsyncTask;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.UI;

/**
 * 我的
 */
public class MyFragment extends BaseFragment {

	/** WXEntryActivity's broadcast with the WeChat user under "userinfo" (null when it failed). */
	public static final String ACTION_NAME = "com.fenmevio.qh.fragment.MyFragment.wxlogin";
	/** A task was finished: the task row shows its mark. */
	public static boolean taskFinish;
	/** An order was paid: the balance is loaded again. */
	public static boolean taskWall;

	/**
	 * Request code for SettingUI. onActivityResult checks it before the RESULT_OK test, so any
	 * return from settings refreshes the header; it must differ from the picture codes handled
	 * there, or this branch would take them.
	 */
	private static final int REQUEST_SETTING = 33;

	/**
	 * ViewUtils.inject in initView fills these fields, so they are null until then.
	 */
	@ViewInject(R.id.my_img_avatar)
	private ImageView mImgAvatar;
	@ViewInject(R.id.my_text_nickname)
	private TextView mTextNickname;
	@ViewInject(R.id.my_text_money)
	private TextView mTextMoney;
	@ViewInject(R.id.my_btn_login)
	private View mBtnLogin;
	@ViewInject(R.id.my_img_task_new)
	private View mImgTaskNew;

	/**
	 * Kept for MyFragmentPopCameraView, which gets it when the avatar is tapped.
	 */
	private View mView;

	/**
	 * Registered on mContext in initData and unregistered in onDestroy; the two calls must stay
	 * paired.
	 */
	private BroadcastReceiver mWxReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			UserInfoWX userinfo = (UserInfoWX) intent.getSerializableExtra("userinfo");
			// The WeChat sign-in has ended: without a user there is nothing more to do.
			if (userinfo == null) {
				// The dialog is closed on every outcome of the sign-in: here and in both callbacks
				// of thirdLogin.
				UI.closeDialog();
				return;
			}
			thirdLogin(userinfo);
		}
	};

	/** Signs in with the WeChat user: the server answers with this app's account for it. */
	private void thirdLogin(final UserInfoWX userinfo) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("openid", userinfo.openid);
		params.addBodyParameter("nickname", userinfo.nickname);
		params.addBodyParameter("headimgurl", userinfo.headimgurl);
		// sex is sent as text, so 2 is sent as "2".
		params.addBodyParameter("sex", String.valueOf(userinfo.sex));
		HttpManager.getInstance().sendCode("https://api.app.example/api/user/thirdlogin", params, false, new MyRequestCallBack<ThridLoginBean>() {

			@Override
			public void onSuccess(ThridLoginBean obj) {
				UI.closeDialog();
				User user = User.getInstance();
				user.user_id = obj.result.user_id;
				user.account = obj.result.username;
				user.openid = userinfo.openid;
				user.xp_server = obj.result.xp_server;
				// The port arrives as text and is parsed into the int field.
				user.xp_port = Integer.parseInt(obj.result.xp_port);
				user.jid = XmppJID.convert(obj.result.username);
				user.xmppkey = obj.result.xmppkey;
				user.nickname = obj.result.nickname;
				user.avatar = obj.result.avatar;
				user.member_id = obj.result.member_id;
				user.phone = obj.result.phone;
				user.need_bind = obj.result.need_bind;
				// Saved before showUser, which reads "is_login" rather than the User singleton to
				// decide what to show.
				UI.saveBoolean("is_login", true);
				UI.saveObj("user_info", user);
				new XmppLoginAsyncTask().execute(XmppManager.getInstance());
				// The header switches to the signed-in view; the balance is fetched only if
				// taskWall is set.
				showUser();
			}

			@Override
			public void onFailure(int code, String msg) {
				UI.closeDialog();
				// The server's message is shown as a toast, and the user stays signed out.
				UI.showToastSafe(msg);
			}
		}, ThridLoginBean.class.getName());
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		mView = inflater.inflate(R.layout.frag_my, null);
		// Must run before any view field is used, since the fields are null until it runs.
		ViewUtils.inject(this, mView);
		initTitle(mView, "我的");
		return mView;
	}

	@Override
	protected void initData() {
		// The receiver's registration lasts as long as the fragment. taskWall is set so that the
		// first signed-in showUser loads the balance.
		mContext.registerReceiver(mWxReceiver, new IntentFilter(ACTION_NAME));
		taskWall = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The header is rebuilt each time the fragment comes back, so a login done in LoginUI or a
		// flag changed elsewhere shows up.
		showUser();
	}

	private boolean isLogin() {
		return UI.getBoolean("is_login", false);
	}

	private void showUser() {
		boolean login = isLogin();
		mBtnLogin.setVisibility(login ? View.GONE : View.VISIBLE);
		mTextNickname.setText(login ? User.getInstance().nickname : "未登录");
		// The task mark needs both a signed-in user and taskFinish.
		mImgTaskNew.setVisibility(login && taskFinish ? View.VISIBLE : View.GONE);
		if (!login) {
			mImgAvatar.setImageResource(R.drawable.ic_avatar_default);
			mTextMoney.setText("");
			// A later signed-in display will then load the balance of whoever signs in next.
			taskWall = true;
			return;
		}
		UI.getImageLoader().displayImage(User.getInstance().avatar, mImgAvatar, UI.getOptions());
		if (taskWall) {
			// The flag is cleared before the request, so a failed fetch is not retried until
			// taskWall is set again.
			taskWall = false;
			httpRequestMoney();
		}
	}

	private void httpRequestMoney() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		HttpManager.getInstance().send("https://api.wallet.example/api/purse/open", params, new MyRequestCallBack<Wallet>() {

			@Override
			public void onSuccess(Wallet obj) {
				// The balance shows as "余额:" followed by totals, for example "余额:12.50".
				mTextMoney.setText("余额:" + obj.data.totals);
			}

			@Override
			public void onFailure(int code, String msg) {
				mTextMoney.setText("");
			}
		});
	}

	/** The seller flags that SellUI reads (selling, certified) come from the server before it opens. */
	private void httpRequestStatus() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		HttpManager.getInstance().send("http://api.app.example/api/seller/status", params, new MyRequestCallBack<UserStatus>() {

			@Override
			public void onSuccess(UserStatus obj) {
				// The flags are copied into the shared User and saved, so SellUI finds them there.
				// SellUI opens only when this request succeeds.
				User user = User.getInstance();
				user.is_seller = obj.data.is_seller;
				user.status = obj.data.status;
				user.is_audit = obj.data.is_audit;
				user.is_reality = obj.data.is_reality;
				user.url = obj.data.url;
				UI.saveObj("user_info", user);
				skipActivity(SellUI.class);
			}

			@Override
			public void onFailure(int code, String msg) {
				UI.showToastSafe(msg);
			}
		});
	}

	/**
	 * The login button is GONE while signed in, so its id has no case below.
	 */
	@OnClick({ R.id.my_btn_login, R.id.my_img_avatar, R.id.my_layout_userinfo, R.id.my_layout_wallet, R.id.my_layout_order,
			R.id.my_layout_card, R.id.my_layout_sell, R.id.my_layout_task, R.id.my_layout_safety, R.id.my_layout_service, R.id.my_layout_setting })
	public void onClick(View v) {
		if (!isLogin()) {
			skipActivity(LoginUI.class);
			return;
		}
		switch (v.getId()) {
		case R.id.my_img_avatar:
			// The chosen picture comes back through onActivityResult.
			new MyFragmentPopCameraView(this, mView).start();
			break;
		case R.id.my_layout_userinfo:
			skipActivity(UserInfoUI.class);
			break;
		case R.id.my_layout_wallet:
			skipActivity(WalletUI.class);
			break;
		case R.id.my_layout_order:
			skipActivity(OrderUI.class);
			break;
		case R.id.my_layout_card:
			skipActivity(CardUI.class);
			break;
		case R.id.my_layout_sell:
			httpRequestStatus();
			break;
		case R.id.my_layout_task:
			// Cleared before TaskUI opens, so the mark is hidden when the tab returns.
			taskFinish = false;
			skipActivity(TaskUI.class);
			break;
		case R.id.my_layout_safety:
			skipActivity(AccountSafetyUI.class);
			break;
		case R.id.my_layout_service:
			skipActivity(ServiceUI.class);
			break;
		case R.id.my_layout_setting:
			skipForResult(SettingUI.class, REQUEST_SETTING);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handled before the result code is checked, so backing out of settings also refreshes.
		if (requestCode == REQUEST_SETTING) {
			showUser();
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case MyFragmentPopCameraView.START_CAMERA_CODE:
			// The camera wrote to the static imageUri, so that uri is sent to the crop step.
			MyFragmentPopCameraView.startPhotoZoom(mContext, MyFragmentPopCameraView.imageUri);
			break;
		case MyFragmentPopCameraView.START_ALBUM_CODE:
			// An album pick with RESULT_OK brings its uri in data.
			MyFragmentPopCameraView.startPhotoZoom(mContext, data.getData());
			break;
		case MyFragmentPopCameraView.START_ZOOM_CODE:
			// The cropped picture comes either in data or, when data has none, in imageUri.
			Uri uri = data != null && data.getData() != null ? data.getData() : MyFragmentPopCameraView.imageUri;
			// The profile screen uploads it as the avatar.
			Bundle bundle = new Bundle();
			// UriUtils.getPath can return null here, for example for a content uri with no _data
			// row.
			bundle.putString(UserInfoUI.AVATAR_PATH, UriUtils.getPath(uri));
			skipActivity(UserInfoUI.class, bundle);
			break;
		}
	}

	@Override
	public void onDestroy() {
		mContext.unregisterReceiver(mWxReceiver);
		super.onDestroy();
	}
}
