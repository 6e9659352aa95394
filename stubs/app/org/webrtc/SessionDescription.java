/*
 * Stand-in for WebRTC's SessionDescription (old libjingle API, org.webrtc), written from the
 * app's calls: an SDP offer or answer, a plain value object.
 */
package org.webrtc;

import java.util.Locale;

public class SessionDescription {

	public enum Type {
		OFFER, ANSWER;

		public String canonicalForm() {
			return name().toLowerCase(Locale.US);
		}

		public static Type fromCanonicalForm(String canonical) {
			return valueOf(canonical.toUpperCase(Locale.US));
		}
	}

	public final Type type;
	public final String description;

	public SessionDescription(Type type, String description) {
		this.type = type;
		this.description = description;
	}
}
