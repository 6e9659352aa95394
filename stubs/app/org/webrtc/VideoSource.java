/*
 * Stand-in for WebRTC's VideoSource (old libjingle API, org.webrtc), written from the app's
 * calls: a camera source; there is no device, so it gives no frames.
 */
package org.webrtc;

public class VideoSource {
	VideoSource() {
	}

	public void stop() {
	}

	public void dispose() {
	}
}
