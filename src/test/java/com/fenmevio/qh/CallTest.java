/*
 * Tests the app's call screens under Robolectric, with dave signed in on the chat server and erin
 * and carol as peers that send and read typed message bodies. signIn fills the User singleton
 * before connecting and builds both peers only once XmppManager.isoffline is true. Each test
 * drives a screen by a click or a peer message. It then takes the intent that screen started from
 * a shadow and builds the next activity itself through open. Every controller open records is
 * destroyed in signOut, which also clears VideoUI's static state so one test's call does not leak
 * into the next.
 */
package com.fenmevio.qh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.TextView;

import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.xmpp.XmppBase64;
import com.fenmevio.qh.xmpp.XmppJID;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lanlavia.lib.utils.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls between the app (signed in as dave) and erin, a second chat client in the test that sends
 * and reads the same Base64 JSON bodies as the app.
 */
public class CallTest extends AppTestBase {

	/**
	 * erin is the party calls go to or come from; carol only calls in while dave is already busy,
	 * and reads the error answer.
	 */
	private Peer erin;
	private Peer carol;
	/** The screens a test opened: destroyed after it, as finishing them is on a device (their countdowns stop). */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	/**
	 * Runs the activity through setup and keeps its controller in opened so signOut can destroy
	 * it. Robolectric does not launch the intents an activity starts, so every follow-up screen in
	 * these tests is built here.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		opened.add(screen);
		return screen.get();
	}

	/** Where erin and carol send: the app's session of dave. */
	private static final String DAVE = "dave@localhost/qihuang";

	/** The app signs dave in on the chat server as LoginUI leaves it; erin and carol use plain clients. */
	@Before
	public void signIn() throws Exception {
		// connect and login read the account from this singleton, so every field must be set
		// before the call below.
		User u = User.getInstance();
		u.user_id = "4";
		u.account = "dave";
		u.xp_server = "localhost";
		u.xp_port = 5222;
		u.jid = XmppJID.convert("dave");
		u.xmppkey = "xk-dave";
		assertTrue(XmppManager.getInstance().connect() && XmppManager.getInstance().login());
		// The peers are made only after XmppManager.isoffline turns true.
		waitFor(() -> XmppManager.isoffline);
		erin = new Peer("erin");
		carol = new Peer("carol");
	}

	@After
	public void signOut() throws Exception {
		// The app's own list of activities is finished first, then each controller is destroyed so
		// the screens' countdowns stop.
		AppManager.getAppManager().finishAllActivity();
		for (ActivityController<?> screen : opened) {
			screen.destroy();
		}
		// These fields are static and outlive the VideoUI that set them; without the reset a later
		// test would start with an earlier call's bind flag and messages.
		VideoUI.mIsbind = false;
		VideoUI.messageList.clear();
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Consumes the intent, so a second call returns the next one, or null when the screen started
	 * nothing.
	 */
	private static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void videoButtonCallsErinAndHerRefusalClosesTheRequestScreen() throws Exception {
		Bundle b = new Bundle();
		b.putString("jid", erin.jid);
		ChatUI chat = open(ChatUI.class, new Intent().putExtras(b));
		chat.findViewById(R.id.chat_layout_start_video).performClick();
		// The button sends erin a videoChat body whose value is request before any screen opens.
		assertEquals("request", erin.nextValue("videoChat"));
		VideoRequestUI request = open(VideoRequestUI.class, started(chat));
		waitFor(() -> "艾琳".equals(text(request, R.id.id_video_request_text_nickname)));
		// A fresh request shows 00:30 on its countdown.
		waitFor(() -> "00:30".equals(text(request, R.id.id_video_request_time)));
		waitFor(() -> request.findViewById(R.id.dis_view).getBackground() != null);

		// a screen opened over the request stays when the refusal closes the request
		ChatUI over = open(ChatUI.class, new Intent().putExtras(b));
		erin.say(DAVE, "videoChat", "returnNotAllow");
		waitFor(request::isFinishing);
		assertFalse(over.isFinishing());
	}

	/** An SDP as a WebRTC peer writes it: an audio section and, for video, a video section. */
	private static String sdp(boolean video) {
		// The audio section is always present; for video the video section is appended after it,
		// and the whole text is Base64-encoded the way bodies carry it. sdp(false) thus holds only
		// m=audio, which is what makes the voice call audio-only.
		String s = "v=0\r\no=- 7 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
				+ "m=audio 9 RTP/SAVPF 103\r\nc=IN IP4 0.0.0.0\r\na=mid:audio\r\na=sendrecv\r\na=rtpmap:103 ISAC/16000\r\na=msid:ERIN erina0\r\n";
		return XmppBase64.encodeBody(video ? s + "m=video 9 RTP/SAVPF 100\r\nc=IN IP4 0.0.0.0\r\na=mid:video\r\na=sendrecv\r\n"
				+ "a=rtpmap:100 VP8/90000\r\na=msid:ERIN erinv0\r\n" : s);
	}

	@Test
	public void erinsCallRingsAcceptingOffersAndTheCallRunsUntilHangUp() throws Exception {
		erin.say(DAVE, "videoChat", "request");
		// A one-slot array because the lambda cannot assign a local; the ringing screen is started
		// from the application context, so its intent is polled there and not on an activity.
		Intent[] ring = new Intent[1];
		waitFor(() -> (ring[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		VideoReceiveUI receive = open(VideoReceiveUI.class, ring[0]);
		waitFor(() -> "艾琳".equals(text(receive, R.id.id_video_receive_nickname)));
		assertEquals("邀请你视频通话", text(receive, R.id.id_video_receive_tips));

		receive.findViewById(R.id.id_video_receive_accept).performClick();
		assertEquals("returnAllow", erin.nextValue("videoChat"));
		Intent callIntent = started(receive);
		assertEquals("video", callIntent.getStringExtra("type"));
		VideoUI call = open(VideoUI.class, callIntent);
		// Accepting makes the app the offerer; its offer has a video section, and the candidate
		// that follows is read and skipped.
		assertTrue(XmppBase64.dencodeBody(erin.next("offer").getString("sdp")).contains("m=video"));
		erin.next("candidate");
		// The answer completes the exchange; the timer reaching 00:00:01 shows the call is
		// running.
		erin.send(DAVE, "type", "answer", "sdp", sdp(true));
		waitFor(() -> "00:00:01".equals(text(call, R.id.id_video_time)));
		// A second caller during a call gets an error body, and no screen is opened for it.
		carol.say(DAVE, "voiceChat", "request");
		assertEquals("对方正在通话", carol.nextValue("error"));

		// After the toggle the speakerphone is off, and the label offers to turn it on.
		call.findViewById(R.id.id_video_handsfree_button).performClick();
		assertEquals("切换到免提", text(call, R.id.txt_handsfree));
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		assertFalse(audio.isSpeakerphoneOn());
		// Switching the camera replaces the track, yet the local stream still holds exactly one
		// video track.
		VideoTrack front = call.videoTrack;
		call.findViewById(R.id.id_video_switch_button).performClick();
		assertNotSame(front, call.videoTrack);
		assertEquals(1, call.lMS.videoTracks.size());

		call.findViewById(R.id.id_video_close_button).performClick();
		assertEquals("returnbye", erin.nextValue("videoChat"));
		waitFor(call::isFinishing);
	}

	@Test
	public void erinAcceptsAVoiceCallOffersAndHerByeEndsIt() throws Exception {
		Bundle b = new Bundle();
		b.putString("jid", erin.jid);
		ChatUI chat = open(ChatUI.class, new Intent().putExtras(b));
		chat.findViewById(R.id.chat_layout_start_voice).performClick();
		assertEquals("request", erin.nextValue("voiceChat"));
		VideoRequestUI request = open(VideoRequestUI.class, started(chat));

		erin.say(DAVE, "voiceChat", "returnAllow");
		waitFor(request::isFinishing);
		Intent callIntent = started(request);
		assertEquals("voice", callIntent.getStringExtra("type"));
		VideoUI call = open(VideoUI.class, callIntent);
		waitFor(() -> "艾琳".equals(text(call, R.id.txt_name)));
		// Here erin is the offerer and the app answers, the reverse of the incoming video call.
		erin.send(DAVE, "type", "offer", "sdp", sdp(false));
		assertTrue(XmppBase64.dencodeBody(erin.next("answer").getString("sdp")).contains("m=audio"));
		waitFor(() -> "00:00:00".equals(text(call, R.id.txt_session_time)));

		// The bye uses the videoChat key while the call is voice, and it still ends it.
		erin.say(DAVE, "videoChat", "returnbye");
		waitFor(call::isFinishing);
	}

	/**
	 * Has erin ring with a voice request and opens the receive screen the app starts for it.
	 */
	private VideoReceiveUI ring() throws Exception {
		erin.say(DAVE, "voiceChat", "request");
		Intent[] ring = new Intent[1];
		waitFor(() -> (ring[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return open(VideoReceiveUI.class, ring[0]);
	}

	@Test
	public void rejectingTellsTheCallerAndTheCallersCancelStopsTheRinging() throws Exception {
		VideoReceiveUI first = ring();
		assertEquals("邀请你语音通话", text(first, R.id.id_video_receive_tips));
		first.findViewById(R.id.id_video_receive_reject).performClick();
		assertEquals("returnNotAllow", erin.nextValue("voiceChat"));
		assertTrue(first.isFinishing());
		// Rejecting finishes the screen without starting a call.
		assertNull(started(first));

		VideoReceiveUI second = ring();
		erin.say(DAVE, "voiceChat", "returnbye");
		waitFor(second::isFinishing);
	}

	/**
	 * Opens the outgoing request screen directly with who_jid and type, as a chat screen would.
	 */
	private VideoRequestUI calling(String type) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoRequestUI.class);
		i.putExtra("who_jid", erin.jid).putExtra("type", type);
		return open(VideoRequestUI.class, i);
	}

	@Test
	public void aBusyCalleeAnswersErrorAndTheCallerSeesIt() throws Exception {
		calling("video");
		carol.say(DAVE, "videoChat", "request");
		assertEquals("对方正在通话", carol.nextValue("error"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		erin.say(DAVE, "error", "对方正在通话");
		waitFor(() -> "对方正在通话".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backAndTheEndOfTheCountdownHangUpTheRequest() throws Exception {
		VideoRequestUI back = calling("video");
		back.findViewById(R.id.id_chat_video_send_imgbtn_goback).performClick();
		assertEquals("returnbye", erin.nextValue("videoChat"));
		assertTrue(back.isFinishing());

		VideoRequestUI key = calling("video");
		key.onBackPressed();
		assertEquals("returnbye", erin.nextValue("videoChat"));
		assertTrue(key.isFinishing());

		VideoRequestUI timeout = calling("voice");
		// With the timer task cancelled, only the handler messages the test sends advance the
		// countdown.
		timeout.task.cancel();
		ShadowLooper.idleMainLooper();
		// Each message 1 is one tick, and idling the looper runs it; the bound of 40 stops the
		// loop if the screen never finishes, and the assertions below then fail.
		for (int i = 0; i < 40 && !timeout.isFinishing(); i++) {
			timeout.handler.sendEmptyMessage(1);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("00:00", text(timeout, R.id.id_video_request_time));
		assertEquals("returnbye", erin.nextValue("voiceChat"));
		assertTrue(timeout.isFinishing());
	}
}
