/*
 * Stand-in for asmack's SaslException (org.apache.harmony.javax.security.sasl), written from
 * the app's calls: the callers catch it around an XMPP login, before IOException.
 */
package org.apache.harmony.javax.security.sasl;

import java.io.IOException;

public class SaslException extends IOException {
	private static final long serialVersionUID = 1L;
}
