/*
 * Settings screen that shows cache size and app version, and offers three actions: clearing cached
 * files, clearing chat history, and logging out. Each slow action runs off the main thread behind
 * a progress dialog and returns to the main thread for UI updates. Logout clears WebView cookies,
 * then quit tears down the push token, the XMPP connection and the stored login state, finishes
 * all activities and exits the process. Static flags on FriendFrag and MessageFragment are set so
 * other screens notice the change.
 */
package com.fenmevio.qh;

import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fenmevio.qh.base.BaseApplication;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.fragment.MessageFragment;
import com.fenmevio.qh.provider.MessageProvider;
import com.fenmevio.qh.view.FunctionBarViewUserInfo;
import com.fenmevio.qh.view.MyDialogView;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.manager.ThreadManager;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.FileUtils;
import com.lanlavia.lib.utils.SystemUtils;
import com.lanlavia.lib.utils.UI;

import java.io.File;

/**
 * 设置
 */

public class SettingUI extends BaseUI {
	// 版本号
	@ViewInject(R.id.setting_layout_version)
	private FunctionBarViewUserInfo mLayoutVersion;
	// 清除缓存
	@ViewInject(R.id.setting_layout_clear)
	private FunctionBarViewUserInfo mLayoutClear;
	// 清除聊天记录
	@ViewInject(R.id.setting_layout_clear_chat)
	private FunctionBarViewUserInfo mLayoutClearChat;

	@Override
	protected void initView() {
		// 设置contentview
		setContentView(R.layout.ui_setting);
		// 注入view和事件
		ViewUtils.inject(this);
		// 初始化ActionBar
		initTitle("相关设置", true);
	}

	@Override
	protected void initData() {
		// 自定义View中直接隐藏右键
		mLayoutClear.isArr(false);
		// 获取缓存大小
		mLayoutClear.setText(FileUtils.formetFileSize(FileUtils
				.getFolderSize(new File(FileUtils.getCacheDir()))));

		mLayoutVersion.isArr(false);

		// 获取版本号
		mLayoutVersion.setText("V" + SystemUtils.getVersion());

		mLayoutClearChat.isArr(false);
		// A fixed channel label is shown next to the version.
		mLayoutVersion.setChannalText("Yingyongbao_1");
	}

	@Override
	@OnClick({ R.id.setting_btn_quit, R.id.setting_layout_clear, R.id.setting_layout_clear_chat, R.id.setting_layout_version })
	public void onClick(View v) {
		// BaseUI gets the click first; this switch only handles the ids listed in the annotation.
		super.onClick(v);
		switch (v.getId()) {
		// 清除缓存
		case R.id.setting_layout_clear:
			// 删除缓存文件
			clear();
			break;
		// 清除聊天记录
		case R.id.setting_layout_clear_chat:

			// The delete runs on a pooled background thread; null selection and arguments remove
			// every row behind MESSAGE_URI.
			ThreadManager.getLongPool().execute(new Runnable() {
				@Override
				public void run() {
					// 进度对话框
					UI.showDialog(mContext, "请稍后...");
					// 当前时间
					long startTiem = System.currentTimeMillis();
					// 删除数据库数据
					mContext.getContentResolver().delete(MessageProvider.MESSAGE_URI, null,
							null);
					// The dialog stays up for a minimum time: a delete under 120 seconds is
					// followed by a fixed 2-second wait, e.g. 300 ms of work still shows the
					// dialog about 2.3 seconds, while a longer delete waits as long again.
					long endTiem = System.currentTimeMillis();
					// 标记总线程是否能取到数据
					MessageFragment.mIsQuit = true;
					// 执行时间够不够两分钟
					if (endTiem - startTiem < 120 * 1000) {
						// 不够两分钟,固定等待两秒
						SystemClock.sleep(2000);
					} else {
						// 够两分钟,再等待同样长的时间
						SystemClock.sleep(endTiem - startTiem);
					}

					UI.closeDialog();
				}
			});
			break;
			
		// 退出按钮
		case R.id.setting_btn_quit:
			showExitDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * 显示退出提示
	 */
	private void showExitDialog() {
		final MyDialogView dialogView = new MyDialogView(this);
		dialogView.setTitle("执行退出操作会同时退出客户端", true);
		dialogView.setOnPositiveListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Cookie removal and sync run on a plain thread, and the dismiss and quit are
				// posted back to the main thread after a 200 ms pause.
				new Thread(new Runnable() { 
					@Override
					public void run() {
						// 注销之前先清除cookie
						CookieSyncManager.createInstance(UI.getContext());    
						CookieManager cookieManager = CookieManager.getInstance();
						cookieManager.removeAllCookie();
						CookieSyncManager.getInstance().sync(); 

						SystemClock.sleep(200); 
						UI.runInMainThread(new Runnable() {

							@Override
							public void run() {
								dialogView.dismiss();
								quit();
							}
						});
					}
				}).start();
			}
		});
		dialogView.setOnNegativeListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
		// Not cancelable, so only the two buttons can close the dialog.
		dialogView.setCancelable(false);
		dialogView.show();
	}
	private void quit() {
		try {
			// A RemoteException from any step is caught below and only printed, so the steps after
			// the failing one are skipped.
			BaseApplication.submitToken("null");
			XmppManager.getInstance().disconnect();

			UI.remove("is_login");
			UI.remove("user_info");
			// Result code 33 is set before finishing so the caller can detect the logout, though
			// System.exit ends the process right after.
			setResult(33);
			FriendFrag.mIsHttp = true;
			MessageFragment.mIsQuit = true;
			AppManager.getAppManager().finishActivity();
			AppManager.getAppManager().finishAllActivity();
			System.exit(0); 
			
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 清空缓存文件
	 * 
	 */
	private void clear() {
		// 显示进度对话框
		UI.showDialog(mContext, "正在清理...");
		new Thread(){
			@Override
			public void run() {
				// The 3-second wait happens before deletion, and the size text is recomputed on
				// the main thread afterwards so it reflects what is left.
				SystemClock.sleep(3000);
				// 删除缓存文件
				FileUtils.deleteFile(new File(FileUtils.getCacheDir()));
				// 消息切换到主线程
				UI.runInMainThread(new Runnable() {
					@Override
					public void run() {
						
						// 关闭进度对话框
						UI.closeDialog();

						// 重新设置缓存大小文本
						if (mLayoutClear != null && FileUtils.getCacheDir() != null) {
							mLayoutClear.setText(FileUtils.formetFileSize( FileUtils.getFolderSize(new File(FileUtils.getCacheDir()))));
						}
					}
				});
			}
		}.start();
		
	}
	

}
