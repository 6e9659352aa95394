/*
 * Stand-in for WebRTC's AudioTrack (old libjingle API, org.webrtc), written from the app's
 * calls: an audio track with no sound.
 */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
	AudioTrack(String id) {
		super(id);
	}
}
