/*
 * Binds or replaces the user's phone number in two steps. The code button checks the number and
 * asks the server to send a verification code. The bind button checks the number again, requires a
 * non-empty code and posts both. Both paths share getPhone, which returns null after showing a
 * toast when the number is malformed, so each caller simply returns. Only a successful bind
 * updates the shared User and its saved "user_info" copy and closes the screen; the current number
 * shown at start comes from that same User.
 */
package com.fenmevio.qh;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Success;
import com.fenmevio.qh.bean.UnbindPhone;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

/**
 * 绑定/更换手机号: asks the server to send a code to the new number, then binds the number
 * with that code.
 */
public class UpdatePhoneCodeUI extends BaseUI {

	@ViewInject(R.id.update_phone_text_current)
	private TextView mTextCurrent;
	@ViewInject(R.id.update_phone_edt_phone)
	private EditText mEdtPhone;
	@ViewInject(R.id.update_phone_edt_code)
	private EditText mEdtCode;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_update_phone_code);
		ViewUtils.inject(this);
		initTitle("绑定手机", true);
	}

	@Override
	protected void initData() {
		String phone = User.getInstance().phone;
		// A null or empty stored phone reads as not bound.
		mTextCurrent.setText(StringUtils.isEmpty(phone) ? "当前未绑定手机号" : "当前手机号：" + phone);
	}

	@Override
	@OnClick({ R.id.update_phone_btn_code, R.id.update_phone_btn_bind })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.update_phone_btn_code:
			httpSendCode();
			break;
		case R.id.update_phone_btn_bind:
			httpBindPhone();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null after telling the user, so callers need no message of their own.
	 */
	private String getPhone() {
		String phone = mEdtPhone.getText().toString().trim();
		// Accepts exactly 11 digits starting with 1. "12345678901" passes; a 10-digit entry or one
		// with a leading "+" fails. The text is trimmed first, so surrounding spaces are ignored.
		if (!phone.matches("1\\d{10}")) {
			UI.showToastSafe("请输入正确的手机号");
			return null;
		}
		return phone;
	}

	/**
	 * No dialog is shown for this request. The server's message is toasted on success as well as
	 * on failure.
	 */
	private void httpSendCode() {
		String phone = getPhone();
		if (phone == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("phone", phone);
		HttpManager.getInstance().send("http://api.app.example/api/user/send_code", params,
				new MyRequestCallBack<Success>() {

					@Override
					public void onSuccess(Success obj) {
						UI.showToastSafe(obj.msg);
					}

					@Override
					public void onFailure(int code, String msg) {
						UI.showToastSafe(msg);
					}
				});
	}

	private void httpBindPhone() {
		String phone = getPhone();
		if (phone == null) {
			return;
		}
		// The code is only checked for being non-empty after trimming; its length and content are
		// left to the server.
		String code = mEdtCode.getText().toString().trim();
		if (StringUtils.isEmpty(code)) {
			UI.showToastSafe("请输入验证码");
			return;
		}
		UI.showDialog(mContext, "正在绑定...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("code", code);
		HttpManager.getInstance().sendCode("http://api.app.example/api/user/bind_phone", params, false,
				new MyRequestCallBack<UnbindPhone>() {

					@Override
					public void onSuccess(UnbindPhone obj) {
						UI.closeDialog();
						User user = User.getInstance();
						// The number stored is the one the server returns rather than the typed
						// text, so the local copy matches what was bound.
						user.phone = obj.result.phone;
						UI.saveObj("user_info", user);
						UI.showToastSafe("手机号绑定成功");
						AppManager.getAppManager().finishActivity(UpdatePhoneCodeUI.this);
					}

					@Override
					public void onFailure(int code, String msg) {
						UI.closeDialog();
						UI.showToastSafe(msg);
					}
				});
	}
}
