/*
 * Stand-in for WebRTC's PeerConnection (old libjingle API, org.webrtc), written from the app's
 * calls. WebRTC is a media engine: this stand-in carries no media, but it runs the signalling
 * so the app's offer/answer over XMPP works. createOffer/createAnswer write a small text SDP
 * (one m= section per kind, "a=mid", a direction, one codec, "a=msid:<stream> <track>" per
 * local track); setLocal/RemoteDescription follow the offer/answer states and answer through
 * the SdpObserver. Setting a local description gathers one host candidate per m= section;
 * setting a remote one that sends media adds a remote stream with those tracks; once both
 * sides are set the ICE state goes CHECKING then CONNECTED. Observers are called on the
 * caller's thread, before the call returns.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PeerConnection {

	public static class IceServer {
		public final String uri;
		public final String username;
		public final String password;

		public IceServer(String uri, String username, String password) {
			this.uri = uri;
			this.username = username;
			this.password = password;
		}
	}

	public enum IceConnectionState {
		NEW, CHECKING, CONNECTED, FAILED, DISCONNECTED, CLOSED
	}

	public enum IceGatheringState {
		NEW, GATHERING, COMPLETE
	}

	public enum SignalingState {
		STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED
	}

	public interface Observer {
		void onSignalingChange(SignalingState newState);

		void onIceConnectionChange(IceConnectionState newState);

		void onIceGatheringChange(IceGatheringState newState);

		void onIceCandidate(IceCandidate candidate);

		void onAddStream(MediaStream stream);

		void onRemoveStream(MediaStream stream);
	}

	/** One m= section of an SDP. */
	private static class Section {
		String kind;
		String mid;
		String direction = "sendrecv";
		String streamLabel;
		final List<String> trackIds = new ArrayList<String>();

		boolean sends() {
			return direction.equals("sendrecv") || direction.equals("sendonly");
		}
	}

	private final Observer observer;
	private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
	private final List<IceCandidate> remoteCandidates = new ArrayList<IceCandidate>();
	private final long sessionId = new Random().nextLong() & Long.MAX_VALUE;
	private int sessionVersion;
	private SessionDescription localDescription;
	private SessionDescription remoteDescription;
	private MediaStream remoteStream;
	private SignalingState signalingState = SignalingState.STABLE;
	private IceGatheringState gatheringState = IceGatheringState.NEW;
	private IceConnectionState iceState = IceConnectionState.NEW;

	PeerConnection(Observer observer) {
		this.observer = observer;
	}

	public boolean addStream(MediaStream stream, MediaConstraints constraints) {
		if (signalingState == SignalingState.CLOSED) {
			return false;
		}
		if (!localStreams.contains(stream)) {
			localStreams.add(stream);
		}
		return true;
	}

	public void removeStream(MediaStream stream) {
		localStreams.remove(stream);
	}

	public boolean addIceCandidate(IceCandidate candidate) {
		if (signalingState == SignalingState.CLOSED) {
			return false;
		}
		// Remote candidates are only stored here and never change the ICE state. WebRTC, by
		// contrast, runs connectivity checks on them before the connection counts as connected.
		remoteCandidates.add(candidate);
		return true;
	}

	public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
		if (signalingState == SignalingState.CLOSED) {
			sdpObserver.onCreateFailure("createOffer: the connection is closed");
			return;
		}
		StringBuilder sdp = startSdp();
		int index = 0;
		for (String kind : new String[] { "audio", "video" }) {
			boolean send = hasLocalTrack(kind);
			boolean receive = constraints != null
					&& constraints.isTrue(kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo");
			if (send || receive) {
				appendSection(sdp, index++, kind, kind, send, receive);
			}
		}
		sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
	}

	public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
		if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
			sdpObserver.onCreateFailure("createAnswer: no remote offer (state " + signalingState + ")");
			return;
		}
		StringBuilder sdp = startSdp();
		int index = 0;
		for (Section offered : parse(remoteDescription.description)) {
			boolean receive = offered.sends();
			boolean send = hasLocalTrack(offered.kind)
					&& (offered.direction.equals("sendrecv") || offered.direction.equals("recvonly"));
			appendSection(sdp, index++, offered.kind, offered.mid, send, receive);
		}
		sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString()));
	}

	public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
		SignalingState next = nextState(sdp.type, true);
		if (next == null) {
			sdpObserver.onSetFailure("setLocalDescription: " + sdp.type.canonicalForm()
					+ " in state " + signalingState);
			return;
		}
		localDescription = sdp;
		changeSignaling(next);
		sdpObserver.onSetSuccess();
		if (gatheringState == IceGatheringState.NEW) {
			gatheringState = IceGatheringState.GATHERING;
			observer.onIceGatheringChange(gatheringState);
			List<Section> sections = parse(sdp.description);
			for (int i = 0; i < sections.size(); i++) {
				// Each candidate is a fixed loopback host line, built from the section's index.
				// WebRTC instead gathers candidates from the device's network interfaces and any
				// configured ICE servers.
				observer.onIceCandidate(new IceCandidate(sections.get(i).mid, i,
						"candidate:" + (i + 1) + " 1 udp 2122260223 127.0.0.1 9 typ host generation 0"));
			}
			gatheringState = IceGatheringState.COMPLETE;
			observer.onIceGatheringChange(gatheringState);
		}
		connectIfReady();
	}

	public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
		SignalingState next = nextState(sdp.type, false);
		if (next == null) {
			sdpObserver.onSetFailure("setRemoteDescription: " + sdp.type.canonicalForm()
					+ " in state " + signalingState);
			return;
		}
		// The description is taken without validation, since parse reads any text and skips lines
		// it does not know. WebRTC fails setRemoteDescription through onSetFailure when the SDP
		// cannot be parsed.
		remoteDescription = sdp;
		changeSignaling(next);
		if (remoteStream == null) {
			for (Section section : parse(sdp.description)) {
				if (!section.sends()) {
					continue;
				}
				if (remoteStream == null) {
					remoteStream = new MediaStream(section.streamLabel != null ? section.streamLabel : "remote");
				}
				List<String> ids = section.trackIds;
				if (ids.isEmpty()) {
					ids.add(section.kind + "0");
				}
				for (String id : ids) {
					if (section.kind.equals("audio")) {
						remoteStream.addTrack(new AudioTrack(id));
					} else if (section.kind.equals("video")) {
						remoteStream.addTrack(new VideoTrack(id));
					}
				}
			}
			if (remoteStream != null) {
				observer.onAddStream(remoteStream);
			}
		}
		sdpObserver.onSetSuccess();
		connectIfReady();
	}

	public void close() {
		if (signalingState == SignalingState.CLOSED) {
			return;
		}
		signalingState = SignalingState.CLOSED;
		iceState = IceConnectionState.CLOSED;
		observer.onIceConnectionChange(iceState);
		observer.onSignalingChange(signalingState);
	}

	public void dispose() {
		close();
		localStreams.clear();
		remoteCandidates.clear();
	}

	/** The state after setting a description of this type, or null if it cannot be set now. */
	private SignalingState nextState(SessionDescription.Type type, boolean local) {
		if (signalingState == SignalingState.CLOSED) {
			return null;
		}
		if (type == SessionDescription.Type.OFFER) {
			SignalingState own = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
			return signalingState == SignalingState.STABLE || signalingState == own ? own : null;
		}
		SignalingState waiting = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
		return signalingState == waiting ? SignalingState.STABLE : null;
	}

	private void changeSignaling(SignalingState next) {
		if (next != signalingState) {
			signalingState = next;
			observer.onSignalingChange(next);
		}
	}

	private void connectIfReady() {
		if (iceState == IceConnectionState.NEW && signalingState == SignalingState.STABLE
				&& localDescription != null && remoteDescription != null) {
			// Both ICE states are reported back to back with no network activity, so a call always
			// reaches CONNECTED once both descriptions are set. In WebRTC the state can also end
			// at FAILED.
			iceState = IceConnectionState.CHECKING;
			observer.onIceConnectionChange(iceState);
			iceState = IceConnectionState.CONNECTED;
			observer.onIceConnectionChange(iceState);
		}
	}

	private boolean hasLocalTrack(String kind) {
		for (MediaStream stream : localStreams) {
			if (kind.equals("audio") ? !stream.audioTracks.isEmpty() : !stream.videoTracks.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private StringBuilder startSdp() {
		StringBuilder sdp = new StringBuilder();
		sdp.append("v=0\r\n");
		sdp.append("o=- ").append(sessionId).append(' ').append(++sessionVersion).append(" IN IP4 127.0.0.1\r\n");
		sdp.append("s=-\r\n");
		sdp.append("t=0 0\r\n");
		return sdp;
	}

	private void appendSection(StringBuilder sdp, int index, String kind, String mid, boolean send, boolean receive) {
		boolean audio = kind.equals("audio");
		int payload = audio ? 103 : 100;
		sdp.append("m=").append(kind).append(" 9 RTP/SAVPF ").append(payload).append("\r\n");
		sdp.append("c=IN IP4 0.0.0.0\r\n");
		sdp.append("a=mid:").append(mid).append("\r\n");
		sdp.append("a=").append(send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive"))
				.append("\r\n");
		sdp.append("a=rtpmap:").append(payload).append(audio ? " ISAC/16000" : " VP8/90000").append("\r\n");
		if (send) {
			for (MediaStream stream : localStreams) {
				List<? extends MediaStreamTrack> tracks = audio ? stream.audioTracks : stream.videoTracks;
				for (MediaStreamTrack track : tracks) {
					sdp.append("a=msid:").append(stream.label).append(' ').append(track.id).append("\r\n");
				}
			}
		}
	}

	private static List<Section> parse(String sdp) {
		List<Section> sections = new ArrayList<Section>();
		Section current = null;
		for (String line : sdp.split("\r?\n")) {
			line = line.trim();
			if (line.startsWith("m=")) {
				current = new Section();
				int end = line.indexOf(' ');
				current.kind = end > 2 ? line.substring(2, end) : line.substring(2);
				current.mid = current.kind;
				sections.add(current);
			} else if (current == null) {
				continue;
			} else if (line.startsWith("a=mid:")) {
				current.mid = line.substring(6);
			} else if (line.equals("a=sendrecv") || line.equals("a=sendonly") || line.equals("a=recvonly")
					|| line.equals("a=inactive")) {
				current.direction = line.substring(2);
			} else if (line.startsWith("a=msid:")) {
				String[] parts = line.substring(7).split(" ");
				current.streamLabel = parts[0];
				if (parts.length > 1) {
					current.trackIds.add(parts[1]);
				}
			}
		}
		return sections;
	}
}
