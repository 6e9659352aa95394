/*
 * Wraps one Smack XMPP TCP connection for the app. It builds the connection from the user's server
 * settings, connects it, logs it in, and then sends every incoming packet through a single packet
 * listener. Outgoing chat payloads are maps turned into JSON, stamped with a timestamp and an
 * encoded key, encoded with XmppBase64 and sent through a Chat cached per JID. Incoming payloads
 * are decoded, checked against the same key rule and dispatched by their "type" to broadcasts,
 * toasts or the message content provider. A connection listener retries connect-then-login on a
 * timer after a close, and on a stream conflict it clears the stored login data. Shared state
 * lives in static fields, and connect must succeed before login does anything.
 */
package com.fenmevio.qh.xmpp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.fenmevio.qh.ChatUI;
import com.fenmevio.qh.MainUI;
import com.fenmevio.qh.VideoReceiveUI;
import com.fenmevio.qh.VideoRequestUI;
import com.fenmevio.qh.VideoUI;
import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.http.ThreadManager;
import com.fenmevio.qh.provider.MessageProvider;
import com.fenmevio.qh.receiver.SellReceiver;
import com.fenmevio.qh.receiver.VideoReceiver;
import com.lanlavia.lib.utils.AppManager;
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
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is shared through getInstance, and every instance method works on its connection
 * field. That field is public, so callers can also reach the connection directly.
 */
public class XmppManager<JID> {
    private ConnectionConfiguration config;
    public XMPPConnection connection;
    private ConnectionListener connectionListener;
    public PacketListener packetListener;
    private IMClientRosterListener rosterListener;

    /**
     * Created lazily by getInstance; static members such as removeUser and checkError reach the
     * connection through it.
     */
    public static XmppManager xmppManager;
    /**
     * Timer that drives the reconnect loop started by connectionClosed. It is null when no retry
     * is pending, and both disconnect and a successful retry cancel it and set it back to null.
     */
    private Timer tExit;
    /**
     * The task currently scheduled on tExit. Each retry builds a new one, because a TimerTask can
     * be scheduled only once.
     */
    private MyConnectionListener.MyTimetask timetask;
    /**
     * Maps a lowercased JID to its Chat, so sendMessage creates each Chat once and then reuses it.
     * The map is synchronized because senders and the receive path may use it from different
     * threads.
     */
    private Map<String, Chat> jidChats = Collections
            .synchronizedMap(new HashMap<String, Chat>());
    /**
     * login treats an already authenticated connection as logged in only while this is true;
     * before logging in again, login sets it back to true.
     */
    public static boolean isbackToAct = true;
    private int i;
    /**
     * Cleared when post-login setup starts, and set to true only after the available presence is
     * sent and the offline messages have been fetched and deleted.
     */
    public static boolean isoffline = false;
    /**
     * Opened when the class loads, so the UI context must already exist by then. It holds the
     * subscription flags written by setFromName and read by getFromName.
     */
    public static SharedPreferences sp = UI.getContext().getSharedPreferences("unreads", Context.MODE_PRIVATE);

    /**
     * Reconnection is allowed, and no presence is sent at login, because login sends an available
     * presence itself. The connection is only created here; connect() opens it.
     */
    public XmppManager() {
        config = new ConnectionConfiguration(User.getInstance().xp_server, User.getInstance().xp_port);
        config.setReconnectionAllowed(true);
        config.setSendPresence(false);
        config.setDebuggerEnabled(true);
        config.setSecurityMode(SecurityMode.enabled);

        connection = new XMPPTCPConnection(config);
    }

    /**
     * Creates the instance under the class lock on the first call. The second null check stops two
     * racing callers from each building one.
     */
    public static XmppManager getInstance() {
        if (xmppManager == null) {
            synchronized (XmppManager.class) {
                if (xmppManager == null) {
                    xmppManager = new XmppManager();
                }
            }
        }
        return xmppManager;
    }

    /**
     * Returns true at once when the connection is already up. Otherwise it connects and attaches
     * the connection listener. Any Smack, IO or XMPP failure is printed and gives false, and in
     * that case no listener is added.
     */
    public synchronized boolean connect() throws RemoteException {
        boolean flag = true;
        if (connection == null) {
            connection = new XMPPTCPConnection(config);
        }
        if (connection.isConnected()) {
            return true;
        }
        try {
            connection.connect();
            // The listener is built once and reused, so the repeated connect() calls made by the
            // retry timer share one listener object.
            if (connectionListener == null) {
                connectionListener = new MyConnectionListener();
            }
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

        return flag;
    }

    /**
     * Asks the server for its stored offline messages and then has it delete them. Errors are
     * printed and ignored.
     */
    public void vilidateOffLineMessage() {
        OfflineMessageManager offlineManager = new OfflineMessageManager(
                connection);

        try {
            offlineManager.getMessages();
            offlineManager.deleteMessages();
        } catch (NoResponseException e) {
            e.printStackTrace();
        } catch (XMPPErrorException e) {
            e.printStackTrace();
        } catch (NotConnectedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without trying when the connection is down, so connect() must run first. An
     * authenticated connection counts as logged in only while isbackToAct is true. Otherwise it
     * logs in with the lowercased JID, the stored key and a fixed resource. It returns true as
     * soon as the login call returns, while the setup thread may still be running.
     */
    public synchronized boolean login() throws RemoteException {
        boolean flag = false;
        String acc = User.getInstance().jid.toLowerCase();
        String pwd = User.getInstance().xmppkey;
        if (connection.isConnected()) {
            if (connection.isAuthenticated() && isbackToAct) {
                flag = true;
            } else {
                try {
                    isbackToAct = true;
                    connection.login(acc, pwd, "qihuang");
                    // The setup runs after authentication. Any old packet listener is swapped for
                    // a new MessageListener with a null filter, so all packets reach exactly one
                    // listener. The roster is set to manual mode, so subscription requests arrive
                    // as presence packets for MessageListener to handle instead of being answered
                    // automatically. An available presence is sent, and only then are offline
                    // messages fetched.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Removing the old listener before adding a new one keeps a repeated
                            // login from delivering each packet twice.
                            if (packetListener != null) {
                                connection.removePacketListener(packetListener);
                                packetListener = null;
                            }
                            if (packetListener == null) {
                                packetListener = new MessageListener();
                            }
                            XmppManager.isoffline = false;
                            connection.addPacketListener(packetListener, null);
                            Log.i("message", "----" + User.getInstance().jid);
                            Roster roster = connection.getRoster();
                            roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
                            Presence presence = new Presence(Presence.Type.available);
                            try {
                                connection.sendPacket(presence);
                            } catch (NotConnectedException e) {
                                e.printStackTrace();
                            }
                            vilidateOffLineMessage();
                            isoffline = true;
                        }
                    }).start();
                    flag = true;
                } catch (SaslException e) {
                    e.printStackTrace();
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (SmackException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return flag;
    }

    /**
     * Does the real work for all the sendMessage overloads. Keys are lowercased, so "A@x" and
     * "a@x" share one Chat. It writes "timestamp" and "key" into the caller's map, so the map must
     * be mutable. With isSend false the message is only stored. success is called after the send
     * and the optional insert. Any exception, including one from the insert or from an immutable
     * map, shows a toast and calls error.
     */
    public void sendMessage(String who_jid, Map maps, boolean isDatabase, final SendMessageState messageState, boolean isSend) {
        ChatManager chatManager = null;
        chatManager = ChatManager.getInstanceFor(connection);
        Chat chat = null;
        if (jidChats.containsKey(who_jid.toLowerCase())) {
            chat = jidChats.get(who_jid.toLowerCase());
        } else {
            chat = chatManager.createChat(who_jid.toLowerCase(), null);
            jidChats.put(who_jid.toLowerCase(), chat);
        }

        if (chat != null) {
            try {
                // The timestamp is in whole seconds. For example, 12345678 ms gives "12345", and
                // the key then encodes the fixed prefix followed by "12345".
                String timestamp = (System.currentTimeMillis() / 1000) + "";
                // the receiver checks this key against "gamedashi" + timestamp
                String key = "gamedashi" + timestamp;
                maps.put("timestamp", timestamp);
                maps.put("key", XmppBase64.encodeBody(key));
                String body = GsonUtil.mapToJson(maps);
                LogUtils.mTag = "XMPP发送";
                LogUtils.d(body);
                // The whole JSON is encoded again, so the key inside it ends up encoded twice.
                // receiverMessage undoes the outer layer first and then the key's own layer.
                String encodeBody = XmppBase64.encodeBody(body);
                LogUtils.d(encodeBody);
                if (isSend) {
                    chat.sendMessage(encodeBody);
                }
                // The stored body stays in its encoded form, just as receiverMessage stores
                // incoming bodies. The peer goes in both receive_jid and who_jid, and the own JID
                // in send_jid and current_jid.
                if (isDatabase) {
                    ContentValues values = new ContentValues();
                    values.put("body", encodeBody);
                    values.put("receive_jid", who_jid.toLowerCase());
                    values.put("who_jid", who_jid.toLowerCase());
                    values.put("send_jid", User.getInstance().jid.toLowerCase());
                    values.put("current_jid", User.getInstance().jid.toLowerCase());
                    // This row timestamp is in milliseconds, unlike the seconds value placed
                    // inside the payload.
                    values.put("timestamp", System.currentTimeMillis());
                    UI.getContext().getContentResolver().insert(MessageProvider.MESSAGE_URI, values);
                }
                if (null != messageState) {
                    messageState.success();
                }
            } catch (Exception e) {
                UI.showToastSafe("发送失败");
                e.printStackTrace();
                if (null != messageState) {
                    messageState.error();
                }
            }
        }
    }

    /**
     * Callback for one send. It runs on the thread that called sendMessage, and each attempt calls
     * either success or error.
     */
    public static interface SendMessageState {
        void success();

        void error();
    }

    /**
     * Always sends; it only lets the caller choose whether the message is stored and which
     * callback is used.
     */
    public void sendMessage(String who_jid, Map maps, boolean isDatabase, final SendMessageState messageState) {
        this.sendMessage(who_jid, maps, isDatabase, messageState, true);
    }

    /**
     * Sends with no callback.
     */
    public void sendMessage(String who_jid, Map maps, boolean isDatabase) {
        this.sendMessage(who_jid.toLowerCase(), maps, isDatabase, null);
    }

    /**
     * Sends and stores the message, with no callback.
     */
    public void sendMessage(String who_jid, Map maps) {
        this.sendMessage(who_jid.toLowerCase(), maps, true);
    }

    /**
     * Adds who_jid to the roster with no nickname and no groups; Smack then asks that user for a
     * subscription. Any failure, including having no connection, gives false.
     */
    public boolean addInvite(String who_jid) {
        boolean flag = false;
        try {
            Roster roster = connection.getRoster();
            roster.createEntry(who_jid.toLowerCase(), null, null);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Answers a subscription request with a subscribed presence. Because the roster is in manual
     * mode, this is how a friend request gets accepted.
     */
    public boolean addFriend(String who_jid) {
        boolean flag = false;
        try {
            Presence presence_back = new Presence(Presence.Type.subscribed);
            presence_back.setTo(who_jid.toLowerCase());
            presence_back.setFrom(User.getInstance().jid.toLowerCase());
            connection.sendPacket(presence_back);
            flag = true;
        } catch (NotConnectedException e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Static, and works through the singleton. userName is passed as given, without lowercasing.
     * If getEntry or removeEntry throws, the method returns false.
     */
    public static boolean removeUser(String userName) {
        boolean flag = false;
        Roster roster;
        try {
            roster = getInstance().connection.getRoster();
            RosterEntry entry = roster.getEntry(userName);
            System.out.println("删除好友：" + userName);
            roster.removeEntry(entry);
            flag = true;
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * The work runs on the long-running pool, so this returns true at once, whatever happens
     * afterwards.
     */
    public boolean disconnect() throws RemoteException {

        ThreadManager.getLongPool().execute(new Runnable() {

            @Override
            public void run() {
                if (connection == null || !connection.isConnected()) {
                    return;
                }
                Presence presence;
                try {
                    // Stopping any pending retry first keeps the timer from reconnecting a
                    // connection that is being shut down.
                    if (tExit != null && timetask != null) {
                        tExit.cancel();
                        timetask.cancel();
                        timetask = null;
                        tExit = null;
                    }
                    // The unavailable presence has to go out while the connection is still up.
                    presence = new Presence(Presence.Type.unavailable);
                    connection.sendPacket(presence);
                    // The connection listener is removed before disconnecting. Otherwise
                    // connectionClosed would fire and start the retry timer again.
                    if (connectionListener != null) {
                        connection.removeConnectionListener(connectionListener);
                    }
                    connection.disconnect();
                    // The field is left set; the next login removes it and builds a new listener.
                    if (packetListener != null) {
                        connection.removePacketListener(packetListener);
                    }
                    connectionListener = null;
                } catch (NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        });

        return true;
    }

    /**
     * Entry point for other callers; it hands the message to receiverMessage with their offline
     * flag.
     */
    public void checkMessage(Message message, boolean isoffmessage) {
        receiverMessage(message, isoffmessage);
    }

    /**
     * Logs each roster change and each presence update under the tag "tags", and does nothing
     * else.
     */
    private class IMClientRosterListener implements RosterListener {
        @Override
        public void entriesAdded(Collection<String> addresses) {
            Log.i("tags", addresses.toString());
        }

        @Override
        public void entriesDeleted(Collection<String> addresses) {
            Log.i("tags", addresses.toString());
        }

        @Override
        public void entriesUpdated(Collection<String> addresses) {
            Log.i("tags", addresses.toString());
        }

        @Override
        public void presenceChanged(Presence presence) {
            Log.i("tags", presence.toString());
        }
    }

    public XMPPConnection getConnection() {
        return connection;
    }

    /**
     * Loads jid's card off the main thread, then runs shown on the main thread, also when the load
     * failed (the card stays empty then).
     */
    public void loadVCard(final VCard vCard, final String jid, final Runnable shown) {
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    vCard.load(connection, jid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                UI.runInMainThread(shown);
            }
        });
    }

    /**
     * Only the two close callbacks do any work; the reconnect and authentication callbacks are
     * empty.
     */
    class MyConnectionListener implements ConnectionListener {

        /**
         * The closed connection is disconnected, and a NotConnectedException is ignored. Any
         * earlier timer is cancelled, so only one retry loop runs at a time.
         */
        @Override
        public void connectionClosed() {
            try {
                connection.disconnect();
            } catch (NotConnectedException e) {
                e.printStackTrace();
            }
            // retry connecting and logging in shortly after the close
            if (tExit != null) {
                tExit.cancel();
            }
            tExit = new Timer();
            timetask = new MyTimetask();
            tExit.schedule(timetask, 500);
        }

        /**
         * The exception message must match this text exactly; any other error is ignored here. On
         * a match it runs disconnect (asynchronously), removes the stored login and user data,
         * broadcasts the quit action and shows a toast.
         */
        @Override
        public void connectionClosedOnError(Exception e) {
            // a conflict means the same account logged in elsewhere
            boolean flag = "stream:error (conflict)".equals(e.getMessage());

            if (flag) {
                try {
                    getInstance().disconnect();
                    UI.remove("is_login");
                    UI.remove("user_info");
                    Intent intent = new Intent("com.fenmevio.qh.quit");
                    UI.getContext().sendBroadcast(intent);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
                UI.showToastSafe("有人登录你的号");
            }
        }


        @Override
        public void reconnectingIn(int paramInt) {
        }

        @Override
        public void reconnectionFailed(Exception paramException) {
        }

        @Override
        public void reconnectionSuccessful() {
        }

        /**
         * Each run tries connect() and then login(). On success it stops the loop; otherwise it
         * schedules a new task on the same timer 2000 ms later. After a close, attempts happen at
         * about 500, 2500, 4500 ms and so on, until both calls succeed.
         */
        class MyTimetask extends TimerTask {
            @Override
            public void run() {
                System.out.println("尝试登录");
                try {
                    if (connect()) {
                        if (login()) {
                            System.out.println("登录成功");
                            // Cancelling the task that is running only stops it from being run
                            // again; the timer itself is cancelled on the next line.
                            timetask.cancel();
                            tExit.cancel();
                            timetask = null;
                            tExit = null;
                        } else {
                            timetask = new MyTimetask();
                            tExit.schedule(timetask, 2000);
                        }
                    } else {
                        timetask = new MyTimetask();
                        tExit.schedule(timetask, 2000);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void authenticated(XMPPConnection arg0) {

        }

        @Override
        public void connected(XMPPConnection arg0) {

        }

    }

    /**
     * Handles only chat-type messages. The sender is reduced to its lowercased bare JID. Empty
     * bodies are skipped. If "timestamp" or "key" is missing, getAsJsonPrimitive returns null and
     * a NullPointerException reaches the caller. A key that fails the check drops the message
     * silently.
     */
    public void receiverMessage(Message message, boolean isoffmesaage) {
        if (message.getType() == Type.chat) {
            String jid = message.getFrom().split("/")[0];
            final String who_jid = StringUtils.parseBareAddress(jid).toLowerCase();
            final String body = message.getBody();
            Log.i("Error", body + "4");
            if (com.lanlavia.lib.utils.StringUtils.isEmpty(body)) {
                return;
            }
            String Json = XmppBase64.dencodeBody(body);
            LogUtils.mTag = "XMPP接收";
            LogUtils.d(Json);
            JsonParser jsonParser = new JsonParser();
            JsonElement JsonElement = jsonParser.parse(Json);
            JsonObject jsonObject = JsonElement.getAsJsonObject();
            String timestamp = jsonObject.getAsJsonPrimitive("timestamp").getAsString();

            String key = jsonObject.getAsJsonPrimitive("key").getAsString();
            key = XmppBase64.dencodeBody(key);
            // With timestamp "12345", the decoded key must equal the prefix followed by "12345".
            if (key.equals("gamedashi" + timestamp)) {
                Body bean = GsonUtil.jsonToBean(Json, Body.class);
                bean.who_jid = who_jid;
                // These four call-setup types are never stored. When VideoUI is bound, the raw
                // JSON is broadcast with the start-video action; otherwise it is appended to
                // VideoUI.messageList.
                if (bean.type.equals("candidate") || bean.type.equals("answer") || bean.type.equals("offer") || bean.type.equals("bye")) {
                    if (VideoUI.mIsbind) {
                        Intent intent = new Intent();
                        intent.setAction("com.gamedashi.gameoo.startvideo");
                        intent.putExtra("body", Json);
                        UI.getContext().sendBroadcast(intent);
                    } else {
                        VideoUI.messageList.add(Json);
                    }
                    return;
                } else if (bean.type.equals("sell")) {
                    Intent intent = new Intent();
                    intent.setAction(SellReceiver.class.getCanonicalName());
                    intent.putExtra(Body.class.getSimpleName(), bean);
                    UI.getContext().sendBroadcast(intent);
                } else if (bean.type.equals("videoChat")) {
                    String value = XmppBase64.dencodeBody(bean.value);
                    if (!isoffmesaage && checkError(Json.toString(), who_jid)) {
                        if ("check".equals(value)) {
                            for (int i = 0; i < AppManager.getActivityStack().size(); i++) {
                                if (VideoReceiveUI.class == AppManager.getActivityStack().get(i).getClass()) {
                                    return;
                                }
                                if (VideoRequestUI.class == AppManager.getActivityStack().get(i).getClass()) {
                                    // This compares the sender's JID without lowercasing against
                                    // the lowercased mWhoJID.
                                    if (message.getFrom().split("/")[0].equals(VideoRequestUI.mWhoJID.toLowerCase())) {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("type", bean.type);
                                        map.put("value", XmppBase64.encodeBody("validated"));
                                        getInstance().sendMessage(message.getFrom().split("/")[0], map, false);
                                        return;
                                    }
                                }
                            }
                            return;
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(VideoReceiver.class.getCanonicalName());
                            intent.putExtra(VideoReceiver.class.getSimpleName(), bean);
                            UI.getContext().sendBroadcast(intent);
                        }
                    }
                    return;
                } else if (bean.type.equals("voiceChat")) {
                    String value = XmppBase64.dencodeBody(bean.value);
                    if (checkError(Json.toString(), who_jid.toLowerCase()))
                        if ("check".equals(value)) {
                            for (int i = 0; i < AppManager.getActivityStack().size(); i++) {
                                if (VideoReceiveUI.class == AppManager.getActivityStack().get(i).getClass()) {
                                    return;
                                }
                                if (VideoRequestUI.class == AppManager.getActivityStack().get(i).getClass()) {
                                    if (message.getFrom().split("/")[0].equals(VideoRequestUI.mWhoJID.toLowerCase())) {
                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("type", bean.type);
                                        map.put("value", XmppBase64.encodeBody("validated"));
                                        getInstance().sendMessage(message.getFrom().split("/")[0], map, false);
                                        return;
                                    }
                                }
                            }
                            return;
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(VideoReceiver.class.getCanonicalName());
                            intent.putExtra(VideoReceiver.class.getSimpleName(), bean);
                            UI.getContext().sendBroadcast(intent);
                            return;
                        }
                    return;
                } else if (bean.type.equals("error")) {
                    String msg = XmppBase64.dencodeBody(bean.value);
                    UI.showToastSafe(msg);
                    return;
                }
                // messages whose "no" field is "no" are not stored
                JsonPrimitive Primitive_no = jsonObject.getAsJsonPrimitive("no");
                if (null != Primitive_no) {
                    String value = Primitive_no.getAsString();
                    if (!com.lanlavia.lib.utils.StringUtils.isEmpty(value) && value.equals("no")) {
                        return;
                    }
                }
                // The insert is posted to the main thread. It stores the body still encoded, as it
                // arrived, with the own JID as the receiver.
                UI.runInMainThread(new Runnable() {

                    @Override
                    public void run() {
                        ContentValues values = new ContentValues();
                        values.put("body", body);
                        values.put("send_jid", who_jid.toLowerCase());
                        values.put("who_jid", who_jid.toLowerCase());
                        values.put("current_jid", User.getInstance().jid.toLowerCase());
                        values.put("receive_jid", User.getInstance().jid.toLowerCase());
                        values.put("timestamp", System.currentTimeMillis());
                        UI.getContext().getContentResolver().insert(MessageProvider.MESSAGE_URI, values);
                    }
                });
                // The unread counts are raised only when no ChatUI is in the activity stack. For
                // own JID "a@x" and peer "b@x", the keys "a@xb@x" and "a@xtotalCount" each go up
                // by one, and then an "UnreadMessage" broadcast carries the peer.
                boolean currentFragment = true;
                AppManager.getAppManager();
                for (Activity activity : AppManager.getActivityStack()) {
                    if (activity instanceof ChatUI) {
                        currentFragment = false;
                    }
                }
                if (currentFragment) {
                    UI.saveInt(User.getInstance().jid + who_jid.toLowerCase(), UI.getInt(User.getInstance().jid + who_jid.toLowerCase(), 0) + 1);
                    UI.saveInt(User.getInstance().jid + "totalCount", UI.getInt(User.getInstance().jid + "totalCount", 0) + 1);
                    Intent intent = new Intent();
                    intent.setAction("UnreadMessage");
                    intent.putExtra("who_jid", who_jid.toLowerCase());
                    UI.getContext().sendBroadcast(intent);
                }
                return;
            }
        }
    }

    /**
     * Receives every packet after login. Messages go to receiverMessage as live messages. The
     * three subscription presence types are turned into broadcasts and stored flags, and all other
     * presences are ignored.
     */
    class MessageListener implements PacketListener {


        @Override
        public void processPacket(Packet packet) throws NotConnectedException {
            if (packet instanceof Message) {
                Message message = (Message) packet;
                receiverMessage(message, false);
                return;
            } else if (packet instanceof org.jivesoftware.smack.packet.Presence) {
                org.jivesoftware.smack.packet.Presence presence = (org.jivesoftware.smack.packet.Presence) packet;
                // The flag key joins the to address, the from address and the type name. The
                // broadcast goes out only while MainUI.mainContext is set.
                if (presence.getType().equals(Presence.Type.subscribe)) {
                    setFromName(true, presence.getTo() + presence.getFrom() + org.jivesoftware.smack.packet.Presence.Type.subscribe);
                    Intent intent = new Intent("UnreadAddFriendReceiver");
                    intent.putExtra("addFriendUnreadClear", false);
                    intent.putExtra("addFriendUnread", 1);
                    intent.putExtra("type", "addFriendReceiver");
                    if (!com.lanlavia.lib.utils.StringUtils.isEmpty(presence.getFrom())) {
                        intent.putExtra("from", presence.getFrom());
                    }
                    if (MainUI.mainContext != null) {
                        MainUI.mainContext.sendBroadcast(intent);
                    }
                } else if (presence.getType().equals(Presence.Type.subscribed)) {
                    Intent intent = new Intent("UnreadAddFriendReceiver");
                    intent.putExtra("addFriendUnreadClear", false);
                    intent.putExtra("addFriendUnread", 1);
                    intent.putExtra("type", "addFriendReceiver");
                    if (!com.lanlavia.lib.utils.StringUtils.isEmpty(presence.getFrom())) {
                        intent.putExtra("from", presence.getFrom());
                    }
                    if (MainUI.mainContext != null) {
                        MainUI.mainContext.sendBroadcast(intent);
                    }
                    Intent mIntent = new Intent("FRIEND_RECEIVER");
                    mIntent.putExtra("type", "FRIEND_SUBSCRIBE");
                    mIntent.putExtra("friend_jid", "");
                    if (!com.lanlavia.lib.utils.StringUtils.isEmpty(presence.getFrom())) {
                        mIntent.putExtra("from", presence.getFrom());
                    }
                    if (FriendFrag.FriendContext != null) {
                        FriendFrag.FriendContext.sendBroadcast(mIntent);
                    }
                    FriendFrag.mIsHttp = true;
                } else if (presence.getType().equals(Presence.Type.unsubscribe)) {
                    if (getFromName(presence.getTo() + presence.getFrom() + Presence.Type.subscribed)) {
                        setFromName(false, presence.getTo() + presence.getFrom() + Presence.Type.subscribed);
                    }
                    if (getFromName(presence.getTo() + presence.getFrom() + Presence.Type.subscribe)) {
                        setFromName(false, presence.getTo() + presence.getFrom() + Presence.Type.subscribe);
                    }
                    Intent Mintent = new Intent("FRIEND_RECEIVER");
                    Mintent.putExtra("type", "FRIEND_UNSUBSCRIBE");
                    Mintent.putExtra("friend_jid", "");
                    if (FriendFrag.FriendContext != null) {
                        FriendFrag.FriendContext.sendBroadcast(Mintent);
                    }
                }
            }
        }

    }

    /**
     * commit writes synchronously, so the flag is stored when this returns. A null value fails
     * when it is unboxed.
     */
    public static void setFromName(Boolean value, String from) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(from, value);
        editor.commit();
    }

    /**
     * Returns false for a pair that was never recorded.
     */
    public static boolean getFromName(String from) {
        return sp.getBoolean(from, false);
    }

    /**
     * Returns false to stop receiverMessage from handling an incoming call request while busy, and
     * true otherwise, also when the JSON cannot be read. Only a video or voice "request" is
     * checked. For example, a request from b@x while VideoUI is bound for c@x sends b@x a busy
     * error and returns false.
     */
    public Boolean checkError(String body, String who_jid) {
        try {
            JSONObject json = new JSONObject(body);
            String type = (String) json.get("type");
            String nowfrom = json.getString("value");
            if (nowfrom == null) {
                nowfrom = "";
            }
            nowfrom = XmppBase64.dencodeBody(nowfrom);
            // The first busy test is a bound VideoUI; the second is a VideoReceiveUI or
            // VideoRequestUI anywhere in the activity stack. Either way, a request from the
            // current peer is refused silently, and any other sender receives the error.
            if (nowfrom.equals("request") && (type.equals("videoChat") || type.equals("voiceChat"))) {
                {
                    if (nowfrom.equals("request") && (type.equals("videoChat") || type.equals("voiceChat")) && VideoUI.mIsbind)
                        if (who_jid.equals(VideoRequestUI.mWhoJID)) {
                            return false;
                        } else {
                            // tell the caller that this side is already in a call
                            Map<String, Object> maps = new HashMap<String, Object>();
                            maps.put("type", "error");
                            maps.put("value", XmppBase64.encodeBody("对方正在通话"));
                            // The three-argument overload sends the busy reply without storing it
                            // and without a callback.
                            getInstance().sendMessage(who_jid.toLowerCase(), maps, false);
                            return false;
                        }
                } for (int i = 0; i < AppManager.getActivityStack().size(); i++) {

                    if (nowfrom.equals("request") && (type.equals("videoChat") || type.equals("voiceChat")))
                        if (AppManager.getActivityStack().get(i).getClass() == VideoReceiveUI.class || AppManager.getActivityStack().get(i).getClass() == VideoRequestUI.class)
                            if (who_jid.equals(VideoRequestUI.mWhoJID)) {
                                return false;
                            } else {
                                Map<String, Object> maps = new HashMap<String, Object>();
                                maps.put("type", "error");
                                maps.put("value", XmppBase64.encodeBody("对方正在通话"));
                                getInstance().sendMessage(who_jid.toLowerCase(), maps, false);

                                return false;
                            }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

}
