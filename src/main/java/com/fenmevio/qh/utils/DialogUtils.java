/*
 * Static helpers that show a message dialog and a recharge prompt on the main thread through
 * UI.runInMainThread. The three showDialogMsg variants share one mDialogMsg slot, so showing any
 * of them replaces the last one, and closeDialogMsg or dismiss act on whichever was shown last.
 * Each helper climbs getParent() to the top activity and builds its dialog there. State is shared
 * between calls: btn is set only by the image variant and read by onCancelListener, and activity
 * is set by showDialogRecharge and read again by its recharge button.
 */
package com.fenmevio.qh.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.RechargeMoneyUI;
import com.fenmevio.qh.base.BaseUI;
import com.lanlavia.lib.utils.UI;

public class DialogUtils {

	/**
	 * mDialogRecharge is kept apart from mDialogMsg, so a message never replaces the recharge
	 * prompt.
	 */
	static Dialog mDialogMsg;
	static Dialog mDialogRecharge;
	static Button btn;
	static Activity activity;

	public static void showDialogMsg(final Activity activits, final String content) {
		UI.runInMainThread(new Runnable() {

			@Override
			public void run() {
				// Any showing dialog is dismissed and the slot cleared, so the check below always
				// passes and a fresh dialog is built on every call.
				if (mDialogMsg != null && mDialogMsg.isShowing()) {
					mDialogMsg.dismiss();
				}
				mDialogMsg = null;
				if (mDialogMsg == null) {

					Activity activity = activits;
					// Climbs to the outermost activity, for a page hosted inside a parent
					// activity, so the dialog is created with the top activity as its context.
					while (activity.getParent() != null) {
						activity = activity.getParent();

					}
					mDialogMsg = new Dialog(activity, R.style.style_my_dialog);
					View view = UI.inflate(activity,R.layout.layout_dialog_msg);
					TextView text = (TextView) view.findViewById(R.id.dialog_text_cancel);
					text.setText(content);
					
					// This button only closes the dialog and leaves mDialogMsg set, so a later
					// closeDialogMsg finds it not showing and keeps it in the slot.
					view.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialogMsg.dismiss();
						}
					});
					Window win = mDialogMsg.getWindow();
					win.getDecorView().setPadding(UI.dip2px(20), 0, UI.dip2px(20), 0);
					LayoutParams lp = win.getAttributes();
					lp.width = LayoutParams.MATCH_PARENT;
					lp.height = LayoutParams.WRAP_CONTENT;
					win.setAttributes(lp);
					mDialogMsg.getWindow().setAttributes(lp);
					mDialogMsg.setContentView(view);
					mDialogMsg.setCancelable(true);
					mDialogMsg.setCanceledOnTouchOutside(false);
				}
				mDialogMsg.show();
			}
		});
	}

	/**
	 * Unlike the other variants, this one may reuse the kept dialog with its earlier image and
	 * text, and the code here sets no click listener on its button; onCancelListener supplies one
	 * through btn.
	 */
	public static void showDialogMsg(final Activity activits, final String content, final int resId) {
		UI.runInMainThread(new Runnable() {

			@Override
			public void run() {
				// the kept dialog belongs to the page that first showed it; another page makes its own
				if (mDialogMsg == null || mDialogMsg.getOwnerActivity() != activits) {

					Activity activity = activits;
					while (activity.getParent() != null) {
						activity = activity.getParent();

					}
					mDialogMsg = new Dialog(activity, R.style.style_my_dialog);
					View view = UI.inflate(activity,R.layout.layout_dialog_msg);
					ImageView img = (ImageView) view.findViewById(R.id.paste_img);
					img.setImageResource(resId);
					TextView text = (TextView) view.findViewById(R.id.dialog_text_cancel);
					text.setText(content);
					view.findViewById(R.id.dialog_btn_cancel).setBackgroundColor(Color.parseColor("#9e9e9e"));
					TextView txt = (TextView) view.findViewById(R.id.dialog_text_cancel);
					btn = (Button) view.findViewById(R.id.dialog_btn_cancel);
					btn.setText("知道了");
					txt.setTextSize(12);
					Window win = mDialogMsg.getWindow();
					win.getDecorView().setPadding(UI.dip2px(20), 0, UI.dip2px(20), 0);
					LayoutParams lp = win.getAttributes();
					lp.width = LayoutParams.MATCH_PARENT;
					lp.height = LayoutParams.WRAP_CONTENT;
					win.setAttributes(lp);
					mDialogMsg.getWindow().setAttributes(lp);
					mDialogMsg.setContentView(view);
					mDialogMsg.setCancelable(true);
					mDialogMsg.setCanceledOnTouchOutside(false);
				}
				mDialogMsg.show();
			}
		});
	}
	
	public static void showDialogMsg1(final Activity activits, final String content, final OnClickDialog clickDialog) {
		UI.runInMainThread(new Runnable() {

			@Override
			public void run() {
				if (mDialogMsg != null && mDialogMsg.isShowing()) {
					mDialogMsg.dismiss();
				}
				mDialogMsg = null;
				if (mDialogMsg == null) {

					Activity activity = activits;
					while (activity.getParent() != null) {
						activity = activity.getParent();

					}
					mDialogMsg = new Dialog(activity, R.style.style_my_dialog);
					View view = UI.inflate(activity,R.layout.layout_dialog_msg);
					TextView text = (TextView) view.findViewById(R.id.dialog_text_cancel);
					text.setText(content);
					
					view.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The caller's callback runs before the dialog closes; clickDialog is
							// not checked, so a null one fails on the click.
							clickDialog.click();
							mDialogMsg.dismiss();
						}
					});
					Window win = mDialogMsg.getWindow();
					win.getDecorView().setPadding(UI.dip2px(20), 0, UI.dip2px(20), 0);
					LayoutParams lp = win.getAttributes();
					lp.width = LayoutParams.MATCH_PARENT;
					lp.height = LayoutParams.WRAP_CONTENT;
					win.setAttributes(lp);
					mDialogMsg.getWindow().setAttributes(lp);
					mDialogMsg.setContentView(view);
					mDialogMsg.setCancelable(true);
					mDialogMsg.setCanceledOnTouchOutside(false);
				}
				mDialogMsg.show();
			}
		});
	}


	/**
	 * 
	 * @Description: 关闭dialog
	 */
	public static void closeDialogMsg() {
		UI.runInMainThread(new Runnable() {

			@Override
			public void run() {
				// Only a showing dialog is dismissed and cleared; a hidden one stays in the slot.
				if (mDialogMsg != null && mDialogMsg.isShowing()) {
					mDialogMsg.dismiss();
					mDialogMsg = null;
				}
			}
		});
	}

	public static void showDialogRecharge(final Activity activits) {
		UI.runInMainThread(new Runnable() {

			@Override
			public void run() {
				// The top activity goes into the static field because the recharge listener reads
				// it on click, which may come after a later call has replaced it.
				activity = activits;
				while (activity.getParent() != null) {
					activity = activity.getParent();

				}
				// Reused only when the kept dialog's owner activity is the current top activity;
				// otherwise a new one is built.
				if (mDialogRecharge == null || mDialogRecharge.getOwnerActivity() != activity) {
					mDialogRecharge = new Dialog(activity, R.style.style_my_dialog);
					View view = UI.inflate(activity,R.layout.layout_dialog_recharge);
					view.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialogRecharge.dismiss();
						}
					});
					view.findViewById(R.id.dialog_btn_recharge).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							while (activity.getParent() != null) {
								activity = activity.getParent();
							}
							((BaseUI) activity).skipActivity(RechargeMoneyUI.class);
							mDialogRecharge.dismiss();
						}
					});
					Window win = mDialogRecharge.getWindow();
					win.getDecorView().setPadding(UI.dip2px(20), 0, UI.dip2px(20), 0);
					LayoutParams lp = win.getAttributes();
					lp.width = LayoutParams.MATCH_PARENT;
					lp.height = LayoutParams.WRAP_CONTENT;
					win.setAttributes(lp);
					mDialogRecharge.getWindow().setAttributes(lp);
					mDialogRecharge.setContentView(view);
					mDialogRecharge.setCancelable(true);
					mDialogRecharge.setCanceledOnTouchOutside(false);
				}
				mDialogRecharge.show();
			}
		});
	}

	public static void closeDialogRecharge() {
		UI.runInMainThread(new Runnable() {

			@Override
			public void run() {
				if (mDialogRecharge != null && mDialogRecharge.isShowing()) {
					mDialogRecharge.dismiss();
					mDialogRecharge = null;
				}
			}
		});
	}

	public interface OnClickDialog {
		public void click();
	}
	
	public static void onCancelListener(OnClickListener onClick){
		// btn is set only by the image variant of showDialogMsg, so that dialog must have been
		// built first, and this changes the button of the last such dialog.
		btn.setOnClickListener(onClick);
	}
	
	public static void dismiss(){
		// Dismisses without clearing the slot, unlike closeDialogMsg, so the same dialog object
		// stays for the image variant to reuse.
		if(mDialogMsg != null){
			mDialogMsg.dismiss();
		}
	}
}
