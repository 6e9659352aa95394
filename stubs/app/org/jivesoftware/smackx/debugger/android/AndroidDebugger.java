/*
 * Stand-in for the Android debugger that asmack brought to Smack (named by the system property
 * smack.debuggerClass): with XmppManager's setDebuggerEnabled(true) Smack otherwise opens a Swing
 * window. It writes the stanzas sent and received to the Android log.
 */
package org.jivesoftware.smackx.debugger.android;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.packet.Packet;

import java.io.Reader;
import java.io.Writer;

public class AndroidDebugger implements SmackDebugger {

	private static final String TAG = "SMACK";

	private Reader reader;
	private Writer writer;

	private final PacketListener readerListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Log.d(TAG, "RCV " + packet.toXML());
		}
	};

	private final PacketListener writerListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Log.d(TAG, "SENT " + packet.toXML());
		}
	};

	public AndroidDebugger(XMPPConnection connection, Writer writer, Reader reader) {
		this.writer = writer;
		this.reader = reader;
	}

	@Override
	public void userHasLogged(String user) {
		Log.d(TAG, "logged in as " + user);
	}

	@Override
	public Reader getReader() {
		return reader;
	}

	@Override
	public Writer getWriter() {
		return writer;
	}

	@Override
	public Reader newConnectionReader(Reader newReader) {
		reader = newReader;
		return reader;
	}

	@Override
	public Writer newConnectionWriter(Writer newWriter) {
		writer = newWriter;
		return writer;
	}

	@Override
	public PacketListener getReaderListener() {
		return readerListener;
	}

	@Override
	public PacketListener getWriterListener() {
		return writerListener;
	}
}
