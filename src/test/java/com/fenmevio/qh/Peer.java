package com.fenmevio.qh;

import com.fenmevio.qh.xmpp.XmppBase64;
import com.lanlavia.lib.utils.GsonUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Another seed user's chat client on the local ejabberd over plain Smack: it sends and reads the
 * app's Base64 JSON bodies. AppTestBase closes the peers a test left open.
 */
class Peer {

	private static final List<Peer> open = new ArrayList<Peer>();

	final String jid;
	final XMPPTCPConnection connection;
	/** The decoded bodies it received that are not older than the client, in order. */
	final Queue<JSONObject> got = new ConcurrentLinkedQueue<JSONObject>();

	Peer(String name) throws Exception {
		long start = System.currentTimeMillis() / 1000;
		jid = name + "@localhost";
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		connection = new XMPPTCPConnection(config);
		connection.connect();
		connection.login(name, "xk-" + name, "peer");
		open.add(this);
		connection.addPacketListener(p -> {
			try {
				JSONObject j = new JSONObject(XmppBase64.dencodeBody(((Message) p).getBody()));
				if (j.optLong("timestamp") >= start) {
					got.add(j);
				}
			} catch (Exception e) {
				// not one of the app's bodies
			}
		}, new MessageTypeFilter(Message.Type.chat));
		// a round trip: the server has the session, and sent what it kept for it, before the test goes on
		PingManager.getInstanceFor(connection).pingMyServer();
	}

	/** Sends a body as XmppManager.sendMessage builds it (with the timestamp and its key). */
	void send(String to, String... kv) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("timestamp", timestamp);
		map.put("key", XmppBase64.encodeBody("gamedashi" + timestamp));
		Message m = new Message(to, Message.Type.chat);
		m.setBody(XmppBase64.encodeBody(GsonUtil.mapToJson(map)));
		connection.sendPacket(m);
	}

	void say(String to, String type, String value) throws Exception {
		send(to, "type", type, "value", XmppBase64.encodeBody(value));
	}

	/** The first body of this type not taken yet (bodies of other types stay). */
	JSONObject next(String type) {
		JSONObject[] found = new JSONObject[1];
		AppTestBase.waitFor(() -> {
			for (JSONObject j : got) {
				if (j.optString("type").equals(type) && got.remove(j)) {
					found[0] = j;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	String nextValue(String type) {
		return XmppBase64.dencodeBody(next(type).optString("value"));
	}

	void close() throws Exception {
		connection.disconnect();
		open.remove(this);
	}

	static void closeAll() throws Exception {
		for (Peer p : open) {
			p.connection.disconnect();
		}
		open.clear();
	}
}
