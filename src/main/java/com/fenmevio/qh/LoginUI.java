/*
 * Signs the user in with account and password against the server, or hands sign-in over to WeChat.
 * A successful password login fills the shared User and saves it with the is_login flag, which
 * MainUI.onResume compares to rebuild its pages. It then starts the XMPP login and closes this
 * screen. A failure only closes the progress dialog and shows the server's message.
 */
package com.fenmevio.qh;

import android.view.View;
import android.widget.EditText;

import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.bean.UserLogin;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.xmpp.XmppJID;
import com.fenmevio.qh.xmpp.XmppLoginAsyncTask;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lidroid.xutils.ViewUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

/**
 * 登录
 */
public class LoginUI extends BaseUI {

	@ViewInject(R.id.login_edit_account)
	private EditText mEditAccount;
	@ViewInject(R.id.login_edit_password)
	private EditText mEditPassword;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_login);
		ViewUtils.inject(this);
		initTitle("登录", true);
	}

	@OnClick({ R.id.login_btn_login, R.id.login_btn_wechat })
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.login_btn_login) {
			login();
		} else if (v.getId() == R.id.login_btn_wechat) {
			// WeChat answers WXEntryActivity, whose user the "my" tab signs in with.
			SendAuth.Req req = new SendAuth.Req();
			// WeChat sends this state back in its reply to the request.
			req.scope = "snsapi_userinfo";
			req.state = "qh_login";
			WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false).sendReq(req);
			// The screen closes right after sending, without waiting for WeChat's answer.
			AppManager.getAppManager().finishActivity(this);
		}
	}

	private void login() {
		final String account = mEditAccount.getText().toString().trim();
		final String password = mEditPassword.getText().toString().trim();
		// Both fields are checked after trimming, so spaces alone count as empty and no request is
		// sent.
		if (StringUtils.isEmpty(account)) {
			UI.showToastSafe("请输入账号");
			return;
		}
		if (StringUtils.isEmpty(password)) {
			UI.showToastSafe("请输入密码");
			return;
		}
		UI.showDialog(mContext, "正在登录...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", account);
		params.addBodyParameter("password", password);
		HttpManager.getInstance().sendCode("https://api.app.example/api/user/login", params, false, new MyRequestCallBack<UserLogin>() {

			@Override
			public void onSuccess(UserLogin obj) {
				UI.closeDialog();
				User user = User.getInstance();
				// The singleton's fields are overwritten from the server's result, except account
				// and password, which keep the typed and trimmed values.
				user.user_id = obj.result.user_id;
				user.account = account;
				user.password = password;
				user.xp_server = obj.result.xp_server;
				user.xp_port = obj.result.xp_port;
				user.jid = XmppJID.convert(obj.result.username);
				user.xmppkey = obj.result.xmppkey;
				user.nickname = obj.result.nickname;
				user.avatar = obj.result.avatar;
				user.member_id = obj.result.member_id;
				user.phone = obj.result.phone;
				UI.saveBoolean("is_login", true);
				UI.saveObj("user_info", user);
				// The XMPP login runs in the background and is not awaited, so the screen closes
				// at once.
				new XmppLoginAsyncTask().execute(XmppManager.getInstance());
				AppManager.getAppManager().finishActivity(LoginUI.this);
			}

			@Override
			public void onFailure(int code, String msg) {
				UI.closeDialog();
				UI.showToastSafe(msg);
			}
		}, UserLogin.class.getName());
	}
}
