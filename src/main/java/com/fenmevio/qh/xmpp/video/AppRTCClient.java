package com.fenmevio.qh.xmpp.video;

import android.app.Activity;
import android.content.Intent;

import com.fenmevio.qh.bean.Turn;
import com.fenmevio.qh.utils.VideoUrl;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;

/**
 * The call's settings for VideoUI: the ICE servers and which side makes the offer. The side
 * that accepted the call (VideoReceiveUI starts VideoUI with "OFFERMSG") makes the offer.
 */
public class AppRTCClient {

	private final Activity activity;
	private final GAEChannelClient.MessageHandler handler;
	private boolean closed;

	public AppRTCClient(Activity activity, GAEChannelClient.MessageHandler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * The ICE servers. The address is the setting "qh.ice" (a server on this machine), not
	 * VideoUrl's fixed hosts; the user and password are VideoUrl's.
	 */
	public List<PeerConnection.IceServer> initwebrtc() {
		List<PeerConnection.IceServer> servers = new ArrayList<PeerConnection.IceServer>();
		String uri = System.getProperty("qh.ice", "stun:127.0.0.1:3478");
		Turn.TurnData td = VideoUrl.initVideoUrl().data.get(0);
		servers.add(new PeerConnection.IceServer(uri, td.user, td.pass));
		return servers;
	}

	/** Whether this side makes the offer: the called side, while the call is open. */
	public boolean isInitiator() {
		Intent intent = activity.getIntent();
		return !closed && intent != null && intent.getStringExtra("OFFERMSG") != null;
	}

	public void disconnect() {
		closed = true;
	}
}
