/*
 * Stand-in for asmack's Android debugger of Smack, written for the app's XmppManager, which turns
 * Smack's debugger on (setDebuggerEnabled(true)): Smack then makes the class that the system
 * property smack.debuggerClass names (BaseApplication sets it to this one). It writes the XML sent
 * and received to the Android log (tag "SMACK") and opens no window.
 */
package org.jivesoftware.smackx.debugger.android;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.ObservableReader;
import org.jivesoftware.smack.util.ObservableWriter;
import org.jivesoftware.smack.util.ReaderListener;
import org.jivesoftware.smack.util.WriterListener;

import java.io.Reader;
import java.io.Writer;

public class AndroidDebugger implements SmackDebugger {
	private static final String TAG = "SMACK";

	private Reader reader;
	private Writer writer;

	private final ReaderListener readerListener = new ReaderListener() {
		@Override
		public void read(String str) {
			Log.d(TAG, "RCV: " + str);
		}
	};

	private final WriterListener writerListener = new WriterListener() {
		@Override
		public void write(String str) {
			Log.d(TAG, "SENT: " + str);
		}
	};

	private final PacketListener packetListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Log.d(TAG, "RCV PKT: " + packet.toXML());
		}
	};

	public AndroidDebugger(XMPPConnection connection, Writer writer, Reader reader) {
		newConnectionReader(reader);
		newConnectionWriter(writer);
	}

	@Override
	public Reader newConnectionReader(Reader newReader) {
		ObservableReader observable = new ObservableReader(newReader);
		observable.addReaderListener(readerListener);
		reader = observable;
		return reader;
	}

	@Override
	public Writer newConnectionWriter(Writer newWriter) {
		ObservableWriter observable = new ObservableWriter(newWriter);
		observable.addWriterListener(writerListener);
		writer = observable;
		return writer;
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
	public PacketListener getReaderListener() {
		return packetListener;
	}

	@Override
	public PacketListener getWriterListener() {
		return null;
	}
}
