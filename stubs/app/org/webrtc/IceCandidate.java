/*
 * Stand-in for WebRTC's IceCandidate (old libjingle API, org.webrtc), written from the app's
 * calls: one ICE candidate line for one media section, a plain value object.
 */
package org.webrtc;

public class IceCandidate {
	public final String sdpMid;
	public final int sdpMLineIndex;
	public final String sdp;

	public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
		this.sdpMid = sdpMid;
		this.sdpMLineIndex = sdpMLineIndex;
		this.sdp = sdp;
	}
}
