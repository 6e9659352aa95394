/*
 * Stand-in for WebRTC's VideoRenderer (old libjingle API, org.webrtc), written from the app's
 * calls: wraps the Callbacks that draw frames. There is no media, so no frame is ever sent.
 */
package org.webrtc;

public class VideoRenderer {

	/** One video frame. */
	public static class I420Frame {
		public final int width;
		public final int height;

		public I420Frame(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public interface Callbacks {
		void renderFrame(I420Frame frame);
	}

	final Callbacks callbacks;

	public VideoRenderer(Callbacks callbacks) {
		this.callbacks = callbacks;
	}
}
