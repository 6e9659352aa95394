/*
 * Downloads a newer APK into the app's files directory, shows its progress in a notification and
 * hands the finished package to the system installer. onStartCommand reads the version and url
 * extras, then either installs a file that an earlier run recorded as complete or posts message 1
 * to the handler to start loadApp. The download callbacks post message 3 for progress and message
 * 2 on success. The handler updates the notification or calls installNewApk. The downloadApp
 * preference and MainUI.isVersionUpdate carry state between these steps.
 */
package com.fenmevio.qh.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.widget.RemoteViews;

import com.fenmevio.qh.MainUI;
import com.fenmevio.qh.R;
import com.lidroid.xutils.HttpUtils_2;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanlavia.lib.utils.UI;

import java.io.File;

/**
 * 版本更新服务
 * 弹出通知栏
 */
public class VersionUpdateService extends Service {
	private String cVersion;
	private String nVersion;
	private String url;
	int length;
	private PendingIntent pendingIntent;
	private Notification notification;
	private NotificationManager notificationManager;
	private final static int NOTIFICATION_FLAG = 1;
	private String _progress = "0";
	/**
	 * appName is the absolute path the download writes to and appName2 the bare name; both come
	 * from nVersion, so with nVersion "5" they name the same files/qh5.apk that installNewApk
	 * looks for.
	 */
	private String appName;
	private String appName2;
	private StatFs stat;

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int stratId) {
		// A null intent carries no extras, so the service does nothing and asks not to be
		// restarted.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		Bundle data = intent.getExtras();
		nVersion = data.getString("nVersion");
		cVersion = data.getString("cVersion");
		url = data.getString("url");

		// The whole update runs only when external storage reports mounted; otherwise only a toast
		// is shown.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File dir = getFilesDir();
			stat = new StatFs(dir.getPath());
			appName = dir.getAbsolutePath()+ "/qh"+ nVersion + ".apk";
			appName2 = "qh"+  nVersion + ".apk";
		
			// The preference holds appName only after a finished download: onSuccess writes it,
			// and it is removed when a download starts or the file is missing. So a match with
			// this version's name means the file can be installed without downloading again.
			SharedPreferences sp = getSharedPreferences("downloadApp", MODE_PRIVATE);
			String isHasApp = sp.getString("appName", "");
			if(isHasApp != null && isHasApp.equals(appName2)){
				MainUI.isVersionUpdate = false;
				installNewApk();
			}else{
				// A file left at the target path, such as an unfinished earlier download, is
				// deleted before message 1 starts loadApp.
				File file = new File(appName);
				if(file.exists()){
					file.delete();
				}
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
			
		}else{
			UI.showToastSafe("内存卡不可用");
		}
		return super.onStartCommand(intent, flags, stratId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * If the file is gone, this clears the stale preference record, sets MainUI.isVersionUpdate
	 * back to true and posts message 1, so the download starts over.
	 */
	protected void installNewApk() {
		final File file = new File(getFilesDir(), appName2);
		if(file.exists()){
			// The installer reads the package from this app's own folder, where no other app writes.
			file.setReadable(true, false);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
			onDestroy();
			VersionUpdateService.this.stopSelf();
		}else{
			SharedPreferences sp = getSharedPreferences("downloadApp", MODE_PRIVATE);
			sp.edit().remove("appName").commit();
			MainUI.isVersionUpdate = true;
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	int current;
	private void loadApp(String url) {
		HttpUtils_2 http = new HttpUtils_2();
		http.download(url,appName,true,true, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				// Clearing the record first means an interrupted download never looks finished on
				// the next start; sendNotification also creates notificationManager, which
				// onFailure and the handler use later.
				SharedPreferences sp = getSharedPreferences("downloadApp", MODE_PRIVATE);
				sp.edit().remove("appName").commit();
				sendNotification();
			}

			@SuppressLint("NewApi")
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				long canSize;
				long blockSize;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					blockSize = stat.getBlockSizeLong();// 获取内存Block的大小(byte)
					canSize = stat.getAvailableBlocksLong();// 获取可用内存的Block数
				} else {
					blockSize = stat.getBlockSize();
					canSize = stat.getAvailableBlocks();
				}
				// Free space is blockSize times available blocks. For example, 4096 bytes × 1000
				// blocks gives 4,096,000 bytes, so a 5,000,000-byte download shows the low-memory
				// toast on each callback instead of posting progress; the download is not stopped
				// here.
				if(total < blockSize * canSize){
					
					double accuracy_num=(current*1.0)/ (length *1.0)*1.0*100.0;
					System.out.println("current"+current);
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putInt("current", (int)current);
					bundle.putInt("length", (int)total);
					message.setData(bundle);
					message.what = 3;
					handler.sendMessage(message);
				}else{
					UI.showToastSafe("内存不足");
				}
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				SharedPreferences sp = getSharedPreferences("downloadApp", MODE_PRIVATE);
				// Marks this version's file as complete, which lets a later start install it
				// straight away.
				sp.edit().putString("appName", appName2).commit();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				MainUI.isVersionUpdate = false;
				notificationManager.cancel(NOTIFICATION_FLAG);
				onDestroy();
				VersionUpdateService.this.stopSelf();
			}
		});
	}

	// 发出Notification的method
	private void sendNotification() {

		// 通过notificationManager来发通知
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				MainUI.class), 0);
		notification = new Notification();
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.icon = R.drawable.ic_launcher;
		// 用notification的contentview来发送通知
		notification.contentView = new RemoteViews(getApplication()
				.getPackageName(), R.layout.ui_load_notification_dialog);
		notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
		notification.contentView.setTextViewText(R.id.tv, "进度" + _progress + "%");
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(NOTIFICATION_FLAG, notification);
	}

	int oldSpeed;
	int resutl;
	/**
	 * speed holds the highest whole percentage shown so far and never goes down, so the
	 * notification is refreshed only when the percentage rises.
	 */
	int speed = 0;
	/**
	 * Built on the thread that creates the service, this handler runs the flow in order: 1 starts
	 * the download, 2 installs after success, 3 updates progress.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				loadApp(url);
				break;
			case 2:
				try {
					MainUI.isVersionUpdate = false;
					// The two-second pause runs on the handler's thread before the notification is
					// cancelled and the installer starts.
					Thread.sleep(2000);
					notificationManager.cancel(NOTIFICATION_FLAG);
					installNewApk();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				Bundle data = msg.getData();
				current = data.getInt("current");
				length = data.getInt("length");
				// For current 50,000 and length 200,000 this gives 25.0 and num 25; later
				// callbacks still at 25 do not notify again.
				double accuracy_num = (current*1.0)/ (length *1.0)*1.0*100.0;
				 int num = (int)accuracy_num;
				 if(num > speed){
					 speed = num;
					 notification.contentView.setProgressBar(R.id.pb,100,num,false);
					 notification.contentView.setTextViewText(R.id.tv, "进度" + num + "%");
					 notificationManager.notify(NOTIFICATION_FLAG, notification);
				 }
				
				break;
			}
		};
	};

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	public class LocalBinder extends Binder {
		String stringToSend = "I'm the test String";

		VersionUpdateService getService() {
			return VersionUpdateService.this;
		}
	}

}
