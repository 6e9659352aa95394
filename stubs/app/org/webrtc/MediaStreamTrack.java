/*
 * Stand-in for WebRTC's MediaStreamTrack (old libjingle API, org.webrtc), written from the
 * app's calls: the id and on/off switch shared by audio and video tracks. There is no media.
 */
package org.webrtc;

public class MediaStreamTrack {
	final String id;
	private boolean enabled = true;

	MediaStreamTrack(String id) {
		this.id = id;
	}

	public boolean setEnabled(boolean enable) {
		enabled = enable;
		return true;
	}
}
