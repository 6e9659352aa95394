/*
 * Shows an incoming video or voice call from the Body delivered in the intent. The caller's name
 * starts as the local part of the jid and is replaced by the vCard nickname and icon once the card
 * loads. Accept sends "returnAllow" and opens VideoUI with the call type, the caller and an offer
 * marker; reject sends "returnNotAllow". Both buttons close this screen. A receiver registered in
 * initData and removed in onDestroy closes the screen when the same caller sends a bye first.
 */
package com.fenmevio.qh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import com.lanlavia.lib.manager.ImageLoaderConfig;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * 来电界面: 接听后打开通话界面, 拒绝则告诉对方
 */
public class VideoReceiveUI extends BaseUI {

	@ViewInject(R.id.id_video_receive_avatar)
	private ImageView imgAvatar;
	@ViewInject(R.id.id_video_receive_nickname)
	private TextView txtNickName;
	@ViewInject(R.id.id_video_receive_tips)
	private TextView txtTips;
	private Body whoBody;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_video_receive);
		ViewUtils.inject(this);
	}

	@Override
	protected void initData() {
		whoBody = (Body) getIntent().getSerializableExtra(VideoReceiver.WHO_BODY);
		// Any type other than "videoChat" is treated as a voice call, both here and when
		// accepting.
		if (whoBody.type.equals("videoChat")) {
			txtTips.setText("邀请你视频通话");
		} else {
			txtTips.setText("邀请你语音通话");
		}
		// Shows the part before the first "@" of the jid; "abc@server" shows "abc" until the card
		// arrives.
		txtNickName.setText(whoBody.who_jid.split("@")[0]);
		final VCard vCard = new VCard();
		// The card is fetched off the main thread; the views are set once it arrives.
		XmppManager.getInstance().loadVCard(vCard, whoBody.who_jid.toLowerCase(), new Runnable() {
			@Override
			public void run() {
				String nickname = vCard.getNickName();
				if (!StringUtils.isEmpty(nickname)) {
					txtNickName.setText(nickname);
				}
				UI.getImageLoader().displayImage(vCard.getField("ICON"), imgAvatar,
						ImageLoaderConfig.optionsDefault());
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(VideoReceiver.TYPE_RETURNBYE);
		// Highest priority puts this receiver first when the broadcast is sent ordered.
		filter.setPriority(Integer.MAX_VALUE);
		// Only senders holding VideoReceiver.PERMISSION can reach this receiver.
		registerReceiver(receiverReturnbye, filter, VideoReceiver.PERMISSION, null);
	}

	public BroadcastReceiver receiverReturnbye = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Body body = (Body) intent.getSerializableExtra(VideoReceiver.WHO_BODY);
			// Both jids are lowercased before comparing, so case differences don't matter; a bye
			// from any other caller leaves this screen open.
			if (whoBody.who_jid.toLowerCase().equals(body.who_jid.toLowerCase())) {
				AppManager.getAppManager().finishActivity(VideoReceiveUI.this);
			}
		}
	};

	@Override
	@OnClick({ R.id.id_video_receive_accept, R.id.id_video_receive_reject })
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.id_video_receive_accept:
			sendValue("returnAllow");
			Bundle b = new Bundle();
			if (whoBody.type.equals("videoChat")) {
				b.putString("type", "video");
			} else {
				b.putString("type", "voice");
			}
			b.putSerializable("whoBody", whoBody);
			// 接听方发出 offer (VideoUI 见到 OFFERMSG 就呼叫对方)
			b.putString("OFFERMSG", "offer");
			// The reply has already been sent above; this screen is finished before the call
			// screen starts.
			AppManager.getAppManager().finishActivity(this);
			skipActivity(VideoUI.class, b);
			break;
		case R.id.id_video_receive_reject:
			sendValue("returnNotAllow");
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	}

	/** 按来电的类型(videoChat/voiceChat)把 value 发给对方 */
	private void sendValue(String value) {
		// The reply reuses the incoming call's type. The value is encoded with XmppBase64 and sent
		// to the lowercased jid.
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("type", whoBody.type);
		maps.put("value", XmppBase64.encodeBody(value));
		XmppManager.getInstance().sendMessage(whoBody.who_jid.toLowerCase(), maps,
				false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, for instance when initData stopped before registering. Catching it lets
		// destruction continue.
		try {
			unregisterReceiver(receiverReturnbye);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
