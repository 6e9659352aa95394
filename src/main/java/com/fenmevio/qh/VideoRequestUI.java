/*
 * Shows an incoming-call screen for a video or voice request from one peer, with the peer's vCard
 * nickname and avatar, a blurred background and a 30-second countdown. initData starts a
 * one-second Timer whose task posts to the handler, fetches the vCard, and registers the broadcast
 * receivers. A matching refusal or hang-up broadcast closes the screen. A matching accept closes
 * it and opens VideoUI. The cancel button, the Back key or the countdown reaching zero sends a
 * "returnbye" message to the peer and closes it. onDestroy stops the timer and unregisters the
 * receivers.
 */
package com.fenmevio.qh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.receiver.VideoReceiver;
import com.fenmevio.qh.xmpp.XmppBase64;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanlavia.lib.manager.ImageLoaderConfig;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.BlurUtils;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class VideoRequestUI extends BaseUI {

	/**
	 * Peer JID from the "who_jid" extra, stored lower-cased; static so the receivers can compare
	 * incoming bodies against it.
	 */
	public static String mWhoJID;
	@ViewInject(R.id.id_avater)
	private ImageView imgAvater;
	@ViewInject(R.id.id_video_request_text_nickname)
	private TextView txtNickName;
	@ViewInject(R.id.id_video_request_text_nickname)
	private TextView mTextNickname;
	@ViewInject(R.id.id_video_request_time)
	private TextView mTxtTime;
	@ViewInject(R.id.txt_tips)
	private TextView txtTips;
	@ViewInject(R.id.img_bg)
	private ImageView imgBg;
	@ViewInject(R.id.dis_view)
	private View disView;
	/**
	 * Formats the countdown as minutes:seconds, e.g. 30 remaining seconds show "00:30".
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
	/**
	 * Remaining time; null until the first tick, which sets it to 30 seconds.
	 */
	private Calendar calendar;
	/**
	 * Comparison points set in initData: endTime is zero seconds and tipsTime six seconds on the
	 * same base day as calendar, so compareTo can match exact values.
	 */
	private Calendar endTime = Calendar.getInstance();
	private Calendar tipsTime = Calendar.getInstance();
	/**
	 * The "type" extra; "video" selects a videoChat hang-up, anything else voiceChat.
	 */
	private String types;
	private Timer timer;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_video_request);
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		// Uses the deprecated Date constructor with the same zero base as the countdown, so only
		// the seconds field differs.
		endTime.setTime(new Date(0, 0, 0, 0, 0,0));
		tipsTime.setTime(new Date(0, 0, 0, 0, 0,6));
		timer = new Timer();
		// First tick fires at once, then every 1000 ms; the task only posts message 1 so the views
		// are changed on the main thread.
		timer.schedule(task, 0, 1000);
		mWhoJID = this.getIntent().getExtras().getString("who_jid")
				.toLowerCase();
		types = getIntent().getExtras().getString("type");
		final VCard vCard = new VCard();
		// The card is fetched off the main thread; the views are set once it arrives.
		XmppManager.getInstance().loadVCard(vCard, mWhoJID.toLowerCase(), new Runnable() {
			@Override
			public void run() {
				String nickname = vCard.getNickName();
				String icon = vCard.getField("ICON");
				txtNickName.setText(nickname);
				UI.getImageLoader().displayImage(icon, imgAvater,
						ImageLoaderConfig.optionsDefault());
				// With no icon URL the background uses a fixed drawable; otherwise the icon is
				// loaded again into imgBg and blurred once loading completes.
				if (StringUtils.isEmpty(icon)) {
					imgBg.setImageResource(R.drawable.ic_video_request_default_bg);
				} else {
					UI.getImageLoader().displayImage(icon, imgBg,
							ImageLoaderConfig.optionsDefault(),
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									BlurUtils.getInstance()
											.initBlur(imgBg, disView).start();
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenmevio.qh.returnnotallow");
		filter.setPriority(Integer.MAX_VALUE);
		// Each receiver gets Integer.MAX_VALUE priority and accepts only senders holding
		// VideoReceiver.PERMISSION.
		registerReceiver(receiverReturnnotallow, filter, VideoReceiver.PERMISSION, null);

		IntentFilter filters = new IntentFilter();
		filters.addAction("com.fenmevio.qh.returnbye");
		filters.setPriority(Integer.MAX_VALUE);
		// The same receiver handles returnbye, so a hang-up by the peer closes the screen just as
		// a refusal does.
		registerReceiver(receiverReturnnotallow, filters, VideoReceiver.PERMISSION, null);

		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.fenmevio.qh.returnallow");
		filter1.setPriority(Integer.MAX_VALUE);
		registerReceiver(receiverReturnallow, filter1, VideoReceiver.PERMISSION, null);

	}

	public BroadcastReceiver receiverReturnnotallow = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Bodies for other peers are ignored; both JIDs are lower-cased so case differences
			// still match.
			Body whoBody = (Body) intent.getSerializableExtra("whoBody");
			if (VideoRequestUI.mWhoJID.toLowerCase().equals(
					whoBody.who_jid.toLowerCase())) {
				AppManager.getAppManager().finishActivity(VideoRequestUI.this);
			}
		}
	};

	public BroadcastReceiver receiverReturnallow = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = new Bundle();
			Body whoBody = (Body) intent.getExtras().getSerializable("whoBody");
			if (VideoRequestUI.mWhoJID.toLowerCase().equals(
					whoBody.who_jid.toLowerCase())) {
				// The peer's "videoChat" type becomes "video" for VideoUI, any other type "voice".
				if (whoBody.type.equals("videoChat")) {
					b.putString("type", "video");
				} else {
					b.putString("type", "voice");
				}
				// 关闭本页面并开启视频/语音通话页面
				AppManager.getAppManager().finishActivity(VideoRequestUI.this);
				b.putSerializable("whoBody", whoBody);
				skipActivity(VideoUI.class, b);
			}
		}
	};

	@Override
	@OnClick({ R.id.id_chat_video_send_imgbtn_goback, R.id.id_imgbtn_cancel })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_chat_video_send_imgbtn_goback:
		case R.id.id_imgbtn_cancel:
			Map<String, Object> maps = new HashMap<String, Object>();
			// Maps this screen's type back to the message type the peer expects, e.g. "video"
			// sends "videoChat".
			if (types.equals("video")) {
				maps.put("type", "videoChat");
			} else {
				maps.put("type", "voiceChat");
			}
			maps.put("value", XmppBase64.encodeBody("returnbye"));
			XmppManager.getInstance().sendMessage(mWhoJID.toLowerCase(), maps,
					false);
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// the Back key hangs up as the screen's back button does
		onClick(findViewById(R.id.id_chat_video_send_imgbtn_goback));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the task and timer stops further ticks from posting into a destroyed screen.
		if(task != null){
			task.cancel();
		}
		if(timer != null){
			timer.cancel();
		}
		task = null;
		timer = null;
		// 接收器可能尚未注册
		try {
			unregisterReceiver(receiverReturnnotallow);
			unregisterReceiver(receiverReturnallow);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String time;
				// Trace: tick 1 shows 00:30 and each later tick subtracts a second. The tick that
				// starts at 6 seconds shows the tips and displays 00:05. The tick that finds 00:00
				// cancels the request, about 31 seconds after start.
				if (calendar == null) {
					calendar = Calendar.getInstance();
					calendar.setTime(new Date(0, 0, 0, 0, 0, 30));
					txtTips.setVisibility(View.GONE);
				} else {
					if (calendar.compareTo(endTime) == 0) {
						// Reaching zero goes through the cancel-button path, so a timeout sends
						// the same "returnbye" as a manual hang-up.
						onClick(findViewById(R.id.id_imgbtn_cancel));
						txtTips.setVisibility(View.GONE);
					} else if (calendar.compareTo(tipsTime) == 0) {
						txtTips.setVisibility(View.VISIBLE);
						calendar.add(Calendar.SECOND, -1);
					} else {
						calendar.add(Calendar.SECOND, -1);
					}
				}
				time = sdf.format(calendar.getTime());
				mTxtTime.setText(time);
				break;
			}
			super.handleMessage(msg);
		}
	};
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};
}
