/*
 * Stand-in for WebRTC's VideoTrack (old libjingle API, org.webrtc), written from the app's
 * calls: a video track with no frames; it keeps the renderers it would draw into.
 */
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class VideoTrack extends MediaStreamTrack {
	private final List<VideoRenderer> renderers = new LinkedList<VideoRenderer>();

	VideoTrack(String id) {
		super(id);
	}

	public void addRenderer(VideoRenderer renderer) {
		renderers.add(renderer);
	}

	public void dispose() {
		renderers.clear();
	}
}
