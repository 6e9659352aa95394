/*
 * Stand-in for WebRTC's PeerConnectionFactory (old libjingle API, org.webrtc), written from
 * the app's calls. WebRTC is a media engine; this stand-in has no media and no devices. It
 * makes peer connections that run the signalling (see PeerConnection) and sources and
 * tracks that carry nothing.
 */
package org.webrtc;

import java.util.List;

public class PeerConnectionFactory {

	public static boolean initializeAndroidGlobals(Object context, boolean initializeAudio,
			boolean initializeVideo, Object renderEGLContext) {
		return true;
	}

	public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers,
			MediaConstraints constraints, PeerConnection.Observer observer) {
		return new PeerConnection(observer);
	}

	public MediaStream createLocalMediaStream(String label) {
		return new MediaStream(label);
	}

	public VideoSource createVideoSource(VideoCapturer capturer, MediaConstraints constraints) {
		return new VideoSource();
	}

	public VideoTrack createVideoTrack(String id, VideoSource source) {
		return new VideoTrack(id);
	}

	public AudioSource createAudioSource(MediaConstraints constraints) {
		return new AudioSource();
	}

	public AudioTrack createAudioTrack(String id, AudioSource source) {
		return new AudioTrack(id);
	}
}
