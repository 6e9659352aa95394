/*
 * Keeps one shared Smack XMPP client that connects and logs in with the current User's server,
 * port, jid and key. It sends map payloads as encoded JSON chat bodies and routes every incoming
 * chat and presence packet. connect() must succeed before login(), which registers MessageListener
 * and sets the roster to accept subscriptions. Both sent and received messages are written to
 * MessageProvider with who_jid holding the peer, so one conversation can be read back by that
 * column. When the server closes the stream, MyConnectionListener schedules connect and login on
 * the tExit timer every two seconds while they fail; disconnect() cancels this.
 */
package com.fenmevio.qh.xmpp;

import android.content.ContentValues;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.fenmevio.qh.VideoUI;
import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.provider.MessageProvider;
import com.fenmevio.qh.receiver.SellReceiver;
import com.fenmevio.qh.receiver.VideoReceiver;
import com.lanlavia.lib.utils.GsonUtil;
import com.lanlavia.lib.utils.LogUtils;
import com.lanlavia.lib.utils.UI;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conflict handling and checkError reach the instance through getInstance(), while the retry task
 * calls the enclosing instance directly.
 */
public class XmppManager1 {

    /**
     * Built once from User's server and port at construction, so a changed server only takes
     * effect in a new instance; it is reused whenever connect() rebuilds a nulled connection.
     */
    private ConnectionConfiguration config;
    private static XmppManager1 xmppManager;
    /**
     * Set to null by disconnect(); connect() recreates it from config, so callers of
     * getConnection() can see null in between.
     */
    private XMPPConnection connection;
    private ConnectionListener connectionListener;
    private PacketListener packetListener;
    private IMClientRosterListener rosterListener;
    /**
     * Retry timer shared by connectionClosed, MyTimetask and disconnect(); it is created on close
     * and cleared after a successful retry or a disconnect.
     */
    private Timer tExit;
    /**
     * Pending retry task; MyTimetask replaces it with a fresh instance on each failed attempt.
     */
    private MyConnectionListener.MyTimetask timetask;

    public XmppManager1() {
        jidChats = Collections.synchronizedMap(new HashMap<String, Chat>());
        config = new ConnectionConfiguration(User.getInstance().xp_server, User.getInstance().xp_port);
        // Smack's own reconnection is off, so recovery after a close comes only from the timer
        // scheduled in connectionClosed.
        config.setReconnectionAllowed(false);
        config.setSendPresence(true);
        config.setDebuggerEnabled(true);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        connection = new XMPPTCPConnection(config);
    }

    /**
     * Double-checked locking creates the instance at most once, on the first call, using the User
     * values present at that moment.
     */
    public static XmppManager1 getInstance() {
        if (xmppManager == null) {
            synchronized (XmppManager1.class) {
                if (xmppManager == null) {
                    xmppManager = new XmppManager1();
                }
            }
        }
        return xmppManager;
    }


    /**
     * Returns true without doing anything if already connected. It returns false when any Smack,
     * IO or XMPP exception is caught, and the stack trace is printed.
     */
    public boolean connect() throws RemoteException {
        boolean flag = true;
        if (connection == null) {
            connection = new XMPPTCPConnection(config);
        }
        if (!connection.isConnected()) {
            try {
                connection.connect();
                if (connectionListener == null) {
                    connectionListener = new MyConnectionListener();
                }
                // The listener is attached only after a successful connect, and the same object is
                // reused on later connects until disconnect() clears it.
                connection.addConnectionListener(connectionListener);
            } catch (SmackException e) {
                e.printStackTrace();
                flag = false;
            } catch (IOException e) {
                e.printStackTrace();
                flag = false;
            } catch (XMPPException e) {
                e.printStackTrace();
                flag = false;
            }
        }
        return flag;
    }


    /**
     * Returns false if not connected and true if already authenticated. Otherwise it logs in and
     * returns whether the login and listener setup finished without exception.
     */
    public boolean login() throws RemoteException {
        boolean flag = true;
        String jid = User.getInstance().jid;
        if (connection.isConnected()) {
            if (connection.isAuthenticated()) {
            } else {
                try {
                    // Logs in with the jid and xmppkey from User under the resource name
                    // "qihuang".
                    connection.login(User.getInstance().jid, User.getInstance().xmppkey, "qihuang");
                    if (packetListener == null) {
                        packetListener = new MessageListener();
                    }
                    Roster roster = connection.getRoster();
                    // accept_all makes the roster answer incoming subscription requests itself,
                    // while MessageListener still broadcasts them to FriendFrag.
                    roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
                    // A null filter passes every packet, Message and Presence alike, to
                    // MessageListener.
                    connection.addPacketListener(packetListener, null);
                } catch (SaslException e) {
                    e.printStackTrace();
                    flag = false;
                } catch (XMPPException e) {
                    e.printStackTrace();
                    flag = false;
                } catch (SmackException e) {
                    e.printStackTrace();
                    flag = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    flag = false;
                }
            }

        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Caches one Chat per peer jid so repeated sends reuse the chat; it is cleared on disconnect
     * because the chats belong to the old connection.
     */
    private Map<String, Chat> jidChats;

    /**
     * Looks up or creates the Chat for whoJID, stamps and encodes the map, sends it, and
     * optionally stores the sent message. A null map would fail at the first put with an exception
     * the catch below handles.
     */
    public void sendMessage(String whoJID, Map map, boolean isSave) throws SmackException.NotConnectedException,
            XMPPException {
        ChatManager chatManager = ChatManager.getInstanceFor(connection);
        Chat chat = null;
        if (jidChats.containsKey(whoJID)) {
            chat = jidChats.get(whoJID);
        } else {
            chat = chatManager.createChat(whoJID, null);
            jidChats.put(whoJID, chat);
        }
        if (chat != null) {
            try {
                // The timestamp is in whole seconds; for example, 1000500 ms gives "1000", and the
                // key is then built from "gamedashi1000".
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                String key = "gamedashi" + timestamp;
                // The caller's map is modified: it gains "timestamp" and "key" entries that the
                // receiver checks in processPacket.
                map.put("timestamp", timestamp);
                map.put("key", XmppBase64.encodeBody(key));
                String jsonStr = GsonUtil.mapToJson(map);
                LogUtils.mTag = "XMPP发送";
                LogUtils.d(jsonStr);
                // The whole JSON string is encoded again, and this encoded form is both sent and
                // stored.
                String body =XmppBase64.encodeBody(jsonStr);
                LogUtils.d(body);
                chat.sendMessage(body);
                // For a sent message both receive_jid and who_jid are the peer, and send_jid and
                // current_jid are the local user.
                if (isSave) {
                    ContentValues values = new ContentValues();
                    values.put("body", body);
                    values.put("receive_jid", whoJID);
                    values.put("who_jid", whoJID);
                    values.put("send_jid", User.getInstance().jid);
                    values.put("current_jid", User.getInstance().jid);
                    values.put("timestamp", System.currentTimeMillis());
                    values.put("is_delete", "false");
                    UI.getContext().getContentResolver().insert(MessageProvider.MESSAGE_URI, values);
                }
            } catch (RuntimeException e) {
                UI.showToastSafe("Exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送消息.
     *
     * @param whoJID
     * @param map
     * @throws SmackException.NotConnectedException
     * @throws XMPPException
     */
    public void sendMessage(String whoJID, Map map) throws SmackException.NotConnectedException,
            XMPPException {
        // Stores every message sent this way; checkError calls the three-argument form with false
        // so its automatic replies are not stored.
        sendMessage(whoJID, map, true);
    }

    /**
     * Sends only a subscribe request to who_jid; returns false if any exception is thrown while
     * sending.
     */
    public boolean addInvite(String who_jid) {
        try {
            Presence presence_back = new Presence(Presence.Type.subscribe);
            presence_back.setTo(who_jid);
            connection.sendPacket(presence_back);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sends subscribed, accepting the peer's request, and then its own subscribe so that both
     * sides end up subscribed; returns false only on NotConnectedException.
     */
    public boolean addFriend(String whoJId) {
        try {
            Presence presence_back = new Presence(Presence.Type.subscribed);
            presence_back.setTo(whoJId);
            presence_back.setFrom(User.getInstance().jid);
            connection.sendPacket(presence_back);
            Presence presence_back1 = new Presence(Presence.Type.subscribe);
            presence_back1.setTo(whoJId);
            presence_back1.setFrom(User.getInstance().jid);
            connection.sendPacket(presence_back1);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * Always returns true. Only a connected connection is torn down; if the unavailable presence
     * fails with NotConnectedException, the remaining steps are skipped.
     */
    public boolean disconnect() throws RemoteException {
        if (connection != null && connection.isConnected()) {
            try {
                // Stops any pending retry so the timer does not reconnect right after a deliberate
                // disconnect.
                if (tExit != null && timetask != null) {
                    tExit.cancel();
                    timetask.cancel();
                    timetask = null;
                    tExit = null;
                }
                Presence presence = new Presence(Presence.Type.unavailable);
                connection.sendPacket(presence);
                connection.isAuthenticated();
                connection.removeConnectionListener(connectionListener);
                // packetListener is removed but kept, so the next login() attaches the same
                // listener again.
                connection.removePacketListener(packetListener);
                connection.disconnect();
                connectionListener = null;
                // Dropping the connection makes the next connect() build a fresh one from config.
                connection = null;
                jidChats.clear();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Packet消息监听器.
     */
    class MessageListener implements PacketListener {

        /**
         * Chat messages are decoded and checked, then broadcast, queued, dropped or stored by
         * type. Presence packets become FriendFrag broadcasts or toasts.
         */
        @Override
        public void processPacket(Packet packet) throws SmackException.NotConnectedException {
            if (packet instanceof Message) {
                Message msg = (Message) packet;
                Message.Type msgType = msg.getType();
                if (msgType == Message.Type.chat) { // 如果是chat类型的消息
                    // The bare address drops the sender's resource, so who_jid matches the form
                    // used as the peer key when sending.
                    String who_jid = StringUtils.parseBareAddress(msg.getFrom());
                    String encode = msg.getBody();
                    // The body is decoded, and the JSON must have "timestamp" and "key"
                    // primitives; otherwise the following calls throw out of processPacket.
                    String decode = XmppBase64.dencodeBody(encode);
                    LogUtils.mTag = "XMPP接收";
                    LogUtils.d(decode);
                    JsonParser parser = new JsonParser();
                    JsonElement jsonElement = parser.parse(decode);
                    JsonObject jsonObject = jsonElement.getAsJsonObject();
                    JsonPrimitive primitive = jsonObject.getAsJsonPrimitive("timestamp");
                    String timestampStr = primitive.getAsString();
                    JsonPrimitive key = jsonObject.getAsJsonPrimitive("key");
                    final String keyStr = XmppBase64.dencodeBody(key.getAsString());
                    // A message is accepted only if its decoded key equals "gamedashi" plus its
                    // own timestamp; for timestamp "1000" the key must decode to "gamedashi1000".
                    // All other messages are ignored.
                    if (keyStr.equals("gamedashi" + timestampStr)) {
                        Body body = GsonUtil.jsonToBean(decode, Body.class);
                        body.who_jid = who_jid;
                        boolean timeStampValue = true;
                        // Marks the message stale when it is more than 30 seconds old; for
                        // example, sent at 1000 and received at 1035 gives 35 > 30. Staleness only
                        // suppresses video and voice call requests below.
                        if (body.timestamp != null) {
                            int currentTimestamp = Integer.parseInt(body.timestamp);
                            long timestampLong = (System.currentTimeMillis() / 1000);
                            if (timestampLong - currentTimestamp > 30) {
                                timeStampValue = false;
                            }
                        }
                        // Call signalling types are never stored: they are broadcast to the video
                        // screen when VideoUI.mIsbind is set, else queued in VideoUI.messageList
                        // as decoded JSON.
                        if (body.type.equals("candidate") || body.type.equals("answer")
                                || body.type.equals("offer") || body.type.equals("bye")) {
                            if (VideoUI.mIsbind) {
                                Intent intent = new Intent();
                                intent.setAction("com.gamedashi.gameoo.startvideo");
                                intent.putExtra("body", decode);
                                UI.getContext().sendBroadcast(intent);
                            } else {
                                VideoUI.messageList.add(decode);
                            }
                            return;
                        }
                        // Sale messages are broadcast to SellReceiver and then also stored, since
                        // this branch does not return.
                        if (body.type.equals("sell")) {
                            Intent intent = new Intent();
                            intent.setAction(SellReceiver.class.getCanonicalName());
                            intent.putExtra(Body.class.getSimpleName(), body);
                            UI.getContext().sendBroadcast(intent);
                        } else if (body.type.equals("videoChat")) {
                            String mType = XmppBase64.dencodeBody(body.value);
                            // A stale call request is dropped, so a request that arrives late does
                            // not ring; other stale values of this type still pass.
                            if (timeStampValue == false && mType.equals("request")) {
                                return;
                            }
                            // checkError returns false when a request arrives while a call is
                            // bound; it has already replied with an error, so the request is not
                            // delivered.
                            if (!checkError(decode, who_jid)) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setAction(VideoReceiver.class.getCanonicalName());
                            intent.putExtra(VideoReceiver.class.getSimpleName(), body);
                            UI.getContext().sendBroadcast(intent);
                            return;
                        } else if (body.type.equals("voiceChat")) {
                            String mType = XmppBase64.dencodeBody(body.value);
                            if (timeStampValue == false && mType.equals("request")) {
                                return;
                            }
                            if (!checkError(decode, who_jid)) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setAction(VideoReceiver.class.getCanonicalName());
                            intent.putExtra(VideoReceiver.class.getSimpleName(), body);
                            UI.getContext().sendBroadcast(intent);
                            return;
                        } else if (body.type.equals("error")) {
                            return;
                        }
                        // A payload whose "no" field equals "no" is not stored; a missing or empty
                        // field lets the message be stored.
                        JsonPrimitive jsonNo = jsonObject.getAsJsonPrimitive("no");
                        if (jsonNo != null) {
                            String no = jsonNo.getAsString();
                            if (!com.lanlavia.lib.utils.StringUtils.isEmpty(no)) {
                                if (no.equals("no")) {
                                    return;
                                }
                            }
                        }
                        ContentValues values = new ContentValues();
                        // The still encoded body is stored, matching how sendMessage stores
                        // outgoing messages; here send_jid and who_jid are the sender.
                        values.put("body", encode);
                        values.put("send_jid", who_jid);
                        values.put("who_jid", who_jid);
                        values.put("current_jid", User.getInstance().jid);
                        values.put("receive_jid", User.getInstance().jid);
                        values.put("is_delete", "false");
                        values.put("timestamp", System.currentTimeMillis());
                        UI.getContext().getContentResolver().insert(MessageProvider.MESSAGE_URI, values);
                    }
                }
            } else if (packet instanceof Presence) {
                Presence presence = (Presence) packet;
                // Subscribe broadcasts type 1 and subscribed broadcasts type 2 to FriendFrag;
                // unsubscribe only shows a toast, and other presence types are ignored.
                if (presence.getType().equals(Presence.Type.subscribe)) {
                    Intent intent = new Intent();
                    intent.setAction(FriendFrag.class.getCanonicalName());
                    intent.putExtra("type", 1);
                    UI.getContext().sendBroadcast(intent);
                } else if (presence.getType().equals(Presence.Type.subscribed)) {
                    Intent intent = new Intent();
                    intent.setAction(FriendFrag.class.getCanonicalName());
                    intent.putExtra("type", 2);
                    UI.getContext().sendBroadcast(intent);
                    UI.showToastSafe("同意添加好友" + "  ");
                } else if (presence.getType().equals(Presence.Type.unsubscribe)) {
                    UI.showToastSafe("拒绝添加好友" + "  " + "和" + "  " + "删除好友" + "  ");
                }
            }
        }
    }

    /**
     * Returns false only when the payload is a videoChat or voiceChat whose decoded value is
     * "request" while VideoUI.mIsbind is set. In that case it first replies to who with an unsaved
     * "error" message.
     */
    public Boolean checkError(String decode, String who) {
        try {
            JSONObject jsonObject = new JSONObject(decode);
            String type = (String) jsonObject.get("type");
            String value = jsonObject.getString("value");
            if (value == null) {
                value = "";
            }
            String mType = XmppBase64.dencodeBody(value);
            if (mType.equals("request")) {
                if (type.equals("videoChat") || type.equals("voiceChat")) {
                    if (VideoUI.mIsbind) {
                        Map<String, Object> maps = new HashMap<String, Object>();
                        maps.put("type", "error");
                        maps.put("value", XmppBase64.encodeBody("对方正在通话"));
                        // isSave is false so the busy reply is not written to the local history;
                        // the receiving side drops type "error" in processPacket.
                        XmppManager1.getInstance()
                                .sendMessage(who, maps, false);
                        return false;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        // Parse or send failures fall through to true, so the caller delivers the message anyway.
        return true;
    }


    /**
     * 连接监听器.
     */
    class MyConnectionListener implements ConnectionListener {

        @Override
        public void connected(XMPPConnection connection) {


        }

        @Override
        public void authenticated(XMPPConnection connection) {

        }

        @Override
        public void reconnectionSuccessful() {

        }

        @Override
        public void reconnectingIn(int seconds) {

        }

        @Override
        public void reconnectionFailed(Exception e) {

        }

        @Override
        public void connectionClosedOnError(Exception e) {
            // Only a stream conflict, where the same account has logged in elsewhere, is handled
            // here; other errors do nothing in this method.
            boolean error = "stream:error (conflict)".equals(e.getMessage());
            if (error) {
                try {
                    // Disconnects, removes the stored "is_login" and "user_info" values, and
                    // broadcasts the quit action, then warns the user with a toast.
                    XmppManager1.getInstance().disconnect();
                    UI.remove("is_login");
                    UI.remove("user_info");
                    Intent intent = new Intent("com.fenmevio.qh.quit");
                    UI.getContext().sendBroadcast(intent);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
                UI.showToastSafe("有人登录你的号");
            }
        }

        /**
         * Refers to the enclosing manager's connection field. Any earlier retry timer is cancelled
         * and a new attempt is scheduled 2000 ms later.
         */
        @Override
        public void connectionClosed() {
            try {
                connection.disconnect();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
            if (tExit != null) {
                tExit.cancel();
            }
            tExit = new Timer();
            timetask = new MyTimetask();
            tExit.schedule(timetask, 2000);
        }

        /**
         * Each run tries connect() and then login(). On success it stops and clears the timer; on
         * failure it schedules a new task on the same timer 2 s later. A RemoteException ends the
         * retries without rescheduling.
         */
        class MyTimetask extends TimerTask {

            @Override
            public void run() {
                System.out.println("尝试登录");
                try {
                    if (connect()) {
                        if (login()) {
                            System.out.println("登录成功");
                            // Cancelling the running task and its timer stops any further
                            // attempts, and clearing both fields lets disconnect() and
                            // connectionClosed see that no retry is pending.
                            timetask.cancel();
                            tExit.cancel();
                            timetask = null;
                            tExit = null;
                        } else {
                            System.out.println("重新登陆");
                            // a TimerTask can only be scheduled once
                            timetask = new MyTimetask();
                            tExit.schedule(timetask, 2 * 1000);
                        }
                    } else {
                        timetask = new MyTimetask();
                        tExit.schedule(timetask, 2 * 1000);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * May return null after disconnect() until connect() runs again.
     */
    public XMPPConnection getConnection() {

        return connection;
    }


    /**
     * Removes jid from the singleton's roster; returns false if anything throws, for example when
     * the connection is null or the entry is not found.
     */
    public static boolean removeUser(String jid) {
        try {
            Roster roster = getInstance().connection.getRoster();
            RosterEntry entry = roster.getEntry(jid);
            System.out.println("删除好友：" + jid);
            roster.removeEntry(entry);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Only writes each roster change and presence update to the log under the tag "tags".
     */
    private class IMClientRosterListener implements RosterListener {


        @Override
        public void entriesAdded(Collection<String> addresses) {

            Log.i("tags", addresses.toString());
        }

        @Override
        public void entriesUpdated(Collection<String> addresses) {
            Log.i("tags", addresses.toString());
        }

        @Override
        public void entriesDeleted(Collection<String> addresses) {
            Log.i("tags", addresses.toString());
        }

        @Override
        public void presenceChanged(Presence presence) {
            Log.i("tags", presence.toString());
        }


    }
}
