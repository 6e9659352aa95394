/*
 * Keeps one confirmation dialog with a content text and two buttons, reached through a lazily
 * created shared instance. showDialog builds the dialog on the main thread. The setters then
 * change the text, visibility and listeners of the views it created, so they work only after
 * showDialog's runnable has run. closeDialogMsg dismisses and forgets the dialog, and the next
 * showDialog builds a new one.
 */
package com.fenmevio.qh.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.http.HttpManager;
import com.lanlavia.lib.utils.UI;

/**
 * 
 * @Description: 提示dialog
 */
public class BaseDialog {

	private static BaseDialog instance;

	public Dialog mDialogMsg;
	public TextView mTextContent;
	public Button mBtnJuJue;
	public Button mBtnTongYi;

	private BaseDialog() {

	}

	/**
	 * Double-checked creation that locks on HttpManager.class, so it shares that lock with any
	 * other code synchronising on that class.
	 */
	public static BaseDialog getInstance() {
		if (instance == null) {
			synchronized (HttpManager.class) {
				if (instance == null) {
					instance = new BaseDialog();
				}
			}
		}
		return instance;
	}

	/**
	 * 
	 * @Description: 显示提示Dialog
	 */
	public void showDialog(final Activity activity) {
		UI.runInMainThread(new Runnable() {

			@Override
			public void run() {
				// A dialog kept from another owner activity is dropped, so the new one is built
				// with the current activity as its context.
				if (mDialogMsg != null && mDialogMsg.getOwnerActivity() != activity) {
					mDialogMsg = null;
				}
				if (mDialogMsg == null) {
					mDialogMsg = new Dialog(activity,
							R.style.style_my_dialog);
					mDialogMsg.setOwnerActivity(activity);
					View view = UI.inflate(activity, R.layout.layout_base_dialog);
					mTextContent = (TextView) view
							.findViewById(R.id.dialog_sell_text_content);
					mBtnJuJue = (Button) view
							.findViewById(R.id.dialog_sell_btn_jujue);
					mBtnTongYi = (Button) view
							.findViewById(R.id.dialog_sell_btn_tongyi);
					Window win = mDialogMsg.getWindow();
					win.getDecorView().setPadding(UI.dip2px(20), 0,
							UI.dip2px(20), 0);
					LayoutParams lp = win.getAttributes();
					lp.width = LayoutParams.MATCH_PARENT;
					lp.height = LayoutParams.WRAP_CONTENT;
					win.setAttributes(lp);
					mDialogMsg.getWindow().setAttributes(lp);
					mDialogMsg.setContentView(view);
					// Neither back nor an outside touch closes it, so the caller's button
					// listeners decide how it ends.
					mDialogMsg.setCancelable(false);
					mDialogMsg.setCanceledOnTouchOutside(false);
				}
				mDialogMsg.show();
			}
		});
	}

	/**
	 * 
	 * @Description: 控制是否显示"拒绝取消了的按钮"
	 * @param isShow
	 */
	public void isShowJuJue(boolean isShow) {
		// Like the other setters, this needs showDialog to have built the views first, or the
		// button field is still null.
		mBtnJuJue.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 
	 * @Description: 设置拒绝取消了按钮监听
	 * @param onClick
	 */
	public void setJuJue(OnClickListener onClick) {
		mBtnJuJue.setOnClickListener(onClick);
	}

	/**
	 * 
	 * @Description: 设置拒绝按钮内容
	 * @param msg
	 */
	public void setTextJuJue(String msg) {
		mBtnJuJue.setText(msg);
	}

	/**
	 * 
	 * @Description: 设置同意按钮内容
	 * @param msg
	 */
	public void setTextTongYi(String msg) {
		mBtnTongYi.setText(msg);
	}

	/**
	 * 
	 * @Description: 设置同意按钮监听
	 * @param onClick
	 */
	public void setTongYi(OnClickListener onClick) {
		mBtnTongYi.setOnClickListener(onClick);
	}

	/**
	 * 
	 * @Description: dialog内容显示
	 * @param nickname
	 */
	public void setTextContent(String nickname) {
		mTextContent.setText(nickname);
	}

	/**
	 * 
	 * @Description: 关闭dialog
	 */
	public void closeDialogMsg() {

		UI.runInMainThread(new Runnable() {

			@Override
			public void run() {
				if (mDialogMsg != null && mDialogMsg.isShowing()) {
					mDialogMsg.dismiss();
					// Only the dialog is forgotten; the view fields still point at the old views
					// until showDialog builds new ones.
					mDialogMsg = null;
				}
			}
		});
	}
}
