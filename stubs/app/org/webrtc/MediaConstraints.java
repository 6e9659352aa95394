/*
 * Stand-in for WebRTC's MediaConstraints (old libjingle API, org.webrtc), written from the
 * app's calls: mandatory and optional key/value constraints.
 */
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaConstraints {

	public static class KeyValuePair {
		final String key;
		final String value;

		public KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
	public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();

	/** Whether the constraint named key is "true", mandatory first. */
	boolean isTrue(String key) {
		for (KeyValuePair pair : mandatory) {
			if (pair.key.equals(key)) {
				return "true".equals(pair.value);
			}
		}
		for (KeyValuePair pair : optional) {
			if (pair.key.equals(key)) {
				return "true".equals(pair.value);
			}
		}
		return false;
	}
}
