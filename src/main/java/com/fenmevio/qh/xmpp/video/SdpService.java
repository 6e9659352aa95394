/*
 * Adapts WebRTC's two observer interfaces to the one PCObserverInterface given at construction.
 * mPCObserver passes on ICE connection changes, candidates and added or removed streams, and drops
 * signaling and gathering changes. mSdpObserver passes on every create and set result. preferCodec
 * is a separate static rewrite of SDP text.
 */
package com.fenmevio.qh.xmpp.video;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * Passes what the peer connection reports (mPCObserver) and the results of making and setting
 * session descriptions (mSdpObserver) on to the call screen.
 */
public class SdpService {

	/** What the call screen is told. */
	public interface PCObserverInterface {
		void onSetSuccess();

		void onCreateFailure(String error);

		void onSetFailure(String error);

		void onCreateSuccess(SessionDescription sdp);

		void onIceConnectionChange(PeerConnection.IceConnectionState newState);

		void onAddStream(MediaStream stream);

		void onRemoveStream(MediaStream stream);

		void onIceCandidate(IceCandidate candidate);
	}

	private final PCObserverInterface observer;

	public final PeerConnection.Observer mPCObserver = new PeerConnection.Observer() {
		@Override
		public void onSignalingChange(PeerConnection.SignalingState newState) {
		}

		@Override
		public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
			observer.onIceConnectionChange(newState);
		}

		@Override
		public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
		}

		@Override
		public void onIceCandidate(IceCandidate candidate) {
			observer.onIceCandidate(candidate);
		}

		@Override
		public void onAddStream(MediaStream stream) {
			observer.onAddStream(stream);
		}

		@Override
		public void onRemoveStream(MediaStream stream) {
			observer.onRemoveStream(stream);
		}
	};

	public final SdpObserver mSdpObserver = new SdpObserver() {
		@Override
		public void onCreateSuccess(SessionDescription sdp) {
			observer.onCreateSuccess(sdp);
		}

		@Override
		public void onSetSuccess() {
			observer.onSetSuccess();
		}

		@Override
		public void onCreateFailure(String error) {
			observer.onCreateFailure(error);
		}

		@Override
		public void onSetFailure(String error) {
			observer.onSetFailure(error);
		}
	};

	public SdpService(PCObserverInterface observer) {
		this.observer = observer;
	}

	/**
	 * Puts the payload type of codec (e.g. "ISAC/16000") first in the audio (or video) m= line.
	 * Text without that m= line or codec comes back unchanged.
	 */
	public static String preferCodec(String sdpDescription, String codec, boolean isAudio) {
		// The -1 limit keeps trailing empty lines, so joining them again with CRLF restores a
		// final line break.
		String[] lines = sdpDescription.split("\r\n", -1);
		String media = isAudio ? "m=audio " : "m=video ";
		int mLine = -1;
		String payload = null;
		boolean inSection = false;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("m=")) {
				// Only the first m= line of the wanted media opens the section; any later m= line
				// closes it, so rtpmap lines are searched only inside that section.
				inSection = mLine < 0 && lines[i].startsWith(media);
				if (inSection) {
					mLine = i;
				}
			} else if (inSection && payload == null && lines[i].startsWith("a=rtpmap:")
					&& lines[i].endsWith(" " + codec)) {
				// Skips the nine characters of "a=rtpmap:", so "a=rtpmap:103 ISAC/16000" gives
				// "103"; the first matching line wins.
				payload = lines[i].substring(9, lines[i].indexOf(' '));
			}
		}
		if (mLine < 0 || payload == null) {
			return sdpDescription;
		}
		// m=<media> <port> <proto> <payload types...>
		String[] parts = lines[mLine].split(" ");
		// Fewer than four fields means there is no payload list to reorder.
		if (parts.length < 4) {
			return sdpDescription;
		}
		// With payload 103, "m=audio 9 RTP/SAVPF 111 103 104" becomes "m=audio 9 RTP/SAVPF 103 111
		// 104"; the loop below drops the old copy of the payload.
		StringBuilder m = new StringBuilder();
		m.append(parts[0]).append(' ').append(parts[1]).append(' ').append(parts[2]).append(' ').append(payload);
		for (int i = 3; i < parts.length; i++) {
			if (!parts[i].equals(payload)) {
				m.append(' ').append(parts[i]);
			}
		}
		lines[mLine] = m.toString();
		StringBuilder sdp = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				sdp.append("\r\n");
			}
			sdp.append(lines[i]);
		}
		return sdp.toString();
	}
}
