/*
 * Holds one shared sell dialog built from layout_sell_dialog, with nickname and content text plus
 * two buttons. showDialog builds the dialog and its views on the main thread the first time and
 * shows it again later. The setters change those views, so they only work after that build has
 * run. closeDialogMsg drops the dialog, so the next showDialog rebuilds it.
 */
package com.fenmevio.qh.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.http.HttpManager;
import com.lanlavia.lib.utils.UI;

/**
 * 卖单Dialog（单例模式）
 */
public class SellDialog {
	private static SellDialog instance;

	private SellDialog() {
	}

	/**
	 * Uses double-checked creation, so callers share one instance.
	 */
	public static SellDialog getInstance() {
		if (null == instance) {
			synchronized (HttpManager.class) {
				if (null == instance)
					instance = new SellDialog();
			}
		}
		return instance;
	}

	private TextView mTextNickname;
	private TextView mTextContent;

	private Button mBtnJuJue;
	private Button mBtnTongYi;

	private Dialog mDialogMsg;

	public void showDialog(final Activity hostActivity) {
		UI.runInMainThread(new Runnable() {
			@Override
			public void run() {
				// A destroyed or finishing host is skipped, so nothing is shown for it.
				if (isValidContext(hostActivity)) {
					if (null == mDialogMsg) {

						// 取最顶层的父Activity
						Activity activity = hostActivity;
						// Climbs to the root parent Activity so that a nested child Activity does
						// not become the dialog's owner.
						while (activity.getParent() != null) {
							activity = activity.getParent();
						}

						mDialogMsg = new Dialog(activity,
								R.style.style_my_dialog);
						View dialogView = UI.inflate(activity,
								R.layout.layout_sell_dialog);

						mTextNickname = (TextView) dialogView
								.findViewById(R.id.dialog_sell_text_nickname);
						mTextContent = (TextView) dialogView
								.findViewById(R.id.dialog_sell_text_content);

						mBtnJuJue = (Button) dialogView
								.findViewById(R.id.dialog_sell_btn_jujue);
						mBtnTongYi = (Button) dialogView
								.findViewById(R.id.dialog_sell_btn_tongyi);

						Window win = mDialogMsg.getWindow();
						// Side padding of 20dp, combined with MATCH_PARENT width, leaves a margin
						// on each side of the screen.
						win.getDecorView().setPadding(UI.dip2px(20), 0, UI.dip2px(20), 0);
						WindowManager.LayoutParams lp = win.getAttributes();
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;
						lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
						win.setAttributes(lp);
						mDialogMsg.getWindow().setAttributes(lp);
						mDialogMsg.setContentView(dialogView);
						// The dialog cannot be dismissed with back or an outside touch, so it
						// closes only through closeDialogMsg.
						mDialogMsg.setCancelable(false);
						mDialogMsg.setCanceledOnTouchOutside(false);
					}

					mDialogMsg.show();
				}
			}
		});
	}

	/**
	 * 设置按钮显示
	 */
	public void isShowJuJue(boolean isShow) {
		// Like the other setters, this needs showDialog to have already built the views. Otherwise
		// the field is still null.
		mBtnJuJue.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置昵称显示
	 */
	public void isShowNickname(boolean isShow) {
		mTextNickname.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置监听
	 */
	public void setJuJue(View.OnClickListener onClickListener) {
		mBtnJuJue.setOnClickListener(onClickListener);
	}

	/**
	 * 设置按钮内容
	 */
	public void setTongYiContent(String str) {
		mBtnTongYi.setText(str);
	}

	/**
	 * 设置监听
	 */
	public void setTongYi(View.OnClickListener onClickListener) {
		mBtnTongYi.setOnClickListener(onClickListener);
	}

	public void setTextNickname(String nickname) {
		mTextNickname.setText(nickname);
	}

	public void setTextContent(String content) {
		mTextContent.setText(content);
	}

	public void closeDialogMsg(final Context context) {
		UI.runInMainThread(new Runnable() {
			@Override
			public void run() {
				// A dialog that is not showing is kept, so a later showDialog reuses it with its
				// existing text and listeners.
				if (null != mDialogMsg && mDialogMsg.isShowing()) {
					try {
						mDialogMsg.dismiss();
					} catch (Exception e) {
					}
					mDialogMsg = null;
				}
			}
		});
	}

	/**
	 * Activity isDestroyed/isFinishing状态判断
	 */
	@SuppressLint("NewApi")
	private boolean isValidContext(Context context) {
		boolean valid = false;
		// The cast means context must be an Activity. Any exception from the state checks leaves
		// the result false.
		Activity activity = (Activity) context;
		try {
			if (!activity.isDestroyed() && !activity.isFinishing()) {
				valid = true;
			}
		} catch (Exception e) {
		}
		return valid;
	}
}
