/*
 * Stand-in for WebRTC's AudioSource (old libjingle API, org.webrtc), written from the app's
 * calls: a microphone source; there is no device, so it gives no sound.
 */
package org.webrtc;

public class AudioSource {
	AudioSource() {
	}
}
