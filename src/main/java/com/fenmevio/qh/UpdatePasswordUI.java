/*
 * Lets the signed-in user change the password. submit checks the three fields in a fixed order and
 * stops at the first rule that fails, showing a toast. When every check passes it posts the user
 * id with the old and new passwords. On success the new password goes into the shared User
 * instance, that User is saved under "user_info" and the screen closes. On failure the server's
 * message is shown and the fields stay as typed.
 */
package com.fenmevio.qh;

import android.view.View;
import android.widget.EditText;

import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.SuccessResult;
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
 * 修改密码: the old password, the new one twice. The server checks the old one and stores the
 * new one, which the next login and the friends plug-in (User.password) need.
 */
public class UpdatePasswordUI extends BaseUI {

	@ViewInject(R.id.update_password_edt_old)
	private EditText mEdtOld;
	@ViewInject(R.id.update_password_edt_new)
	private EditText mEdtNew;
	@ViewInject(R.id.update_password_edt_confirm)
	private EditText mEdtConfirm;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_update_password);
		// Must follow setContentView, because injection looks the annotated ids up in the layout
		// just set; the submit button's click binding also comes from this call.
		ViewUtils.inject(this);
		initTitle("修改密码", true);
	}

	@Override
	@OnClick({ R.id.update_password_btn_submit })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.update_password_btn_submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Because the checks stop at the first failure, only one message ever shows. For example, an
	 * empty old password, a 4-character new one and a mismatched confirm give only "请输入原密码". The
	 * length check counts the untrimmed text, so spaces count toward the six characters.
	 */
	private void submit() {
		String oldPass = mEdtOld.getText().toString();
		// Final because the success callback stores it into User after the request returns.
		final String newPass = mEdtNew.getText().toString();
		String confirm = mEdtConfirm.getText().toString();
		if (StringUtils.isEmpty(oldPass)) {
			UI.showToastSafe("请输入原密码");
		} else if (newPass.length() < 6) {
			UI.showToastSafe("新密码至少6位");
		} else if (!newPass.equals(confirm)) {
			UI.showToastSafe("两次输入的新密码不一致");
		} else if (newPass.equals(oldPass)) {
			UI.showToastSafe("新密码不能与原密码相同");
		} else {
			// The dialog stays up until one of the two callbacks closes it.
			UI.showDialog(mContext, "正在提交...");
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", User.getInstance().user_id);
			params.addBodyParameter("password", oldPass);
			params.addBodyParameter("new_password", newPass);
			HttpManager.getInstance().sendCode("https://api.app.example/api/user/update_password", params, false,
					new MyRequestCallBack<SuccessResult>() {

						@Override
						public void onSuccess(SuccessResult obj) {
							UI.closeDialog();
							User user = User.getInstance();
							// Set before saveObj so the persisted copy carries the new password as
							// well as the in-memory User.
							user.password = newPass;
							UI.saveObj("user_info", user);
							UI.showToastSafe("密码修改成功");
							AppManager.getAppManager().finishActivity(UpdatePasswordUI.this);
						}

						@Override
						public void onFailure(int code, String msg) {
							UI.closeDialog();
							UI.showToastSafe(msg);
						}
					});
		}
	}
}
