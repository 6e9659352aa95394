/*
 * Stand-in for WebRTC's VideoCapturer (old libjingle API, org.webrtc), written from the app's
 * calls. A capturer opens a camera by name; this stand-in has no cameras, so create finds
 * none and returns null, as the real one does for a camera that is not there.
 */
package org.webrtc;

public class VideoCapturer {
	private VideoCapturer() {
	}

	public static VideoCapturer create(String deviceName) {
		return null;
	}

	public void dispose() {
	}
}
