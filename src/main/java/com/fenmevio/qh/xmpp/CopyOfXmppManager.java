/*
 * Keeps one shared XMPP TCP connection that requires TLS, and handles connecting, logging in,
 * sending and receiving JSON chat messages, friend requests and reconnection. Outgoing maps get a
 * timestamp and a Base64 key built from it, become JSON, are Base64-encoded and sent through a
 * Chat cached per JID. Incoming chat messages pass the same key check in receiverMessage and are
 * then routed by type to video broadcasts, the sell or video receivers, an error toast, or storage
 * through MessageProvider. connect() must succeed before login(), which drains offline messages,
 * announces presence and registers the packet listener. When the connection closes, a Timer
 * retries connect and login two seconds apart, and disconnect() cancels that retry and drops the
 * connection.
 */
package com.fenmevio.qh.xmpp;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.fenmevio.qh.VideoReceiveUI;
import com.fenmevio.qh.VideoRequestUI;
import com.fenmevio.qh.VideoUI;
import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.provider.MessageProvider;
import com.fenmevio.qh.receiver.SellReceiver;
import com.fenmevio.qh.receiver.VideoReceiver;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.GsonUtil;
import com.lanlavia.lib.utils.LogUtils;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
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
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfXmppManager {
	private IMClientRosterListener rosterListener;
	private ConnectionListener connectionListener;
	private XMPPConnection connection;
	private PacketListener packetListener;
	private ConnectionConfiguration config;
	/**
	 * Chats keyed by the exact whoJID string given to sendMessage, so later sends to that string
	 * reuse the Chat; disconnect() clears it because the chats belong to the old connection.
	 */
	private Map<String, Chat> jidChats= Collections.synchronizedMap(new HashMap<String,Chat>());
	/**
	 * Reconnect timer and its pending task: set in connectionClosed, then cancelled and nulled
	 * after a successful retry login or in disconnect().
	 */
	private Timer tExit;
	private MyConnectionListener.MyTimetask timetask;
	/**
	 * The connection object that last finished login(). A connection rebuilt by connect() differs
	 * from it, so it goes through the full login again.
	 */
	private XMPPConnection loggedInConnection;
	
	private static CopyOfXmppManager xmppManager;
	
	
	/**
	 * The second null check inside the lock stops two threads that both saw null from each
	 * creating an instance.
	 */
	public static CopyOfXmppManager getInstance(){
		if(xmppManager==null){
			synchronized (CopyOfXmppManager.class) {
				if(xmppManager==null){
					xmppManager = new CopyOfXmppManager();
				}
			}
		}
	 return xmppManager;
	}

	/**
	 * The server and port are read from User here, once; connect() reuses this config, so later
	 * changes to User are not picked up by this instance.
	 */
	public CopyOfXmppManager(){
		//创建时创建连接  // 设置配置的链接  连接到服务器
		config = new ConnectionConfiguration(User.getInstance().xp_server,User.getInstance().xp_port);// 建立一个配置的链接
		config.setReconnectionAllowed(true);
		// Initial presence is withheld so that login() can fetch offline messages first and send
		// the available presence itself afterwards.
		config.setSendPresence(false);
		config.setDebuggerEnabled(true);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);// 要求使用TLS加密连接
		connection = new XMPPTCPConnection(config);
	}
	
	/**
	 * Returns true if already connected or if connect succeeds; Smack, IO and XMPP errors are
	 * printed and give false. A null connection, as left by disconnect(), is rebuilt from the
	 * saved config.
	 */
	public boolean connect() throws RemoteException {
		//连接服务器 ， 判断是否有这个链接  还有是否有已经链接
		if (connection == null) {
			connection = new XMPPTCPConnection(config);
		}
		if (!connection.isConnected()) {
			try {
				connection.connect();
				// One listener instance is reused across reconnects until disconnect() nulls it.
				if (connectionListener == null) {
					connectionListener = new MyConnectionListener();
				}
				// 监听连接状态，连接关闭后尝试重新连接
				connection.addConnectionListener(connectionListener);
				return true;
			} catch (SmackException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false if not connected, and true at once if this same connection already completed
	 * login. Otherwise it authenticates when needed, replays offline messages, sends available
	 * presence, sets manual subscription and adds the message listener. Any SASL, XMPP, Smack or
	 * IO failure returns false, leaving loggedInConnection unchanged.
	 */
	public boolean login() throws RemoteException{
		//开始登陆
		String username = User.getInstance().jid;  // 这个username是登陆的用户名
		if (!connection.isConnected()) {
			return false;
		}
		if (connection.isAuthenticated() && loggedInConnection == connection) {   // 判断是否有登陆
			return true;
		}
		try {
			if (!connection.isAuthenticated()) {
				connection.login(User.getInstance().jid,User.getInstance().xmppkey,"qihuang"); // 用户名、密钥、资源
			}
			if (packetListener == null) {
				packetListener = new MessageListener();  //实现一个 packetListener来监听消息
			}
			
			OfflineMessageManager manager = new OfflineMessageManager(connection);
			// 登陆后一次处理所有离线消息
			for(Iterator<Message> its = manager.getMessages().iterator(); its.hasNext();){
				 Message message = its.next();
				 try {
				 if (message.getType() == Message.Type.chat) {
				 String bodyStr = message.getBody();
				 if(!StringUtils.isEmpty(bodyStr)){
				 bodyStr= XmppBase64.dencodeBody(bodyStr);				
				 LogUtils.mTag="XMPP接收";
				 LogUtils.d(bodyStr);
				 JsonParser parser = new JsonParser();
				
				 JsonObject asJsonObject = parser.parse(bodyStr).getAsJsonObject();
				 
				 String timestamp = asJsonObject.getAsJsonPrimitive("timestamp").getAsString();
				 String key = asJsonObject.getAsJsonPrimitive("key").getAsString();
				 key = XmppBase64.dencodeBody(key);
				 String keysource = "gamedashi"+timestamp;
				 // The key must decode to the fixed prefix followed by this message's own
				 // timestamp string. For example, timestamp "100" needs prefix + "100". On a
				 // mismatch the message is dropped without notice.
				 if(key.equals(keysource)){
				 Body body = GsonUtil.jsonToBean(bodyStr, Body.class);				
				 if(body.type.equals("sell")){
				 }else{
					// 判断body的value是不是请求，如果是，就向对方发送check，以查看是否在通话中
					String temp = "";
					// A failed decode or send is swallowed, so the message still reaches
					// checkMessage below.
					try{
					temp = XmppBase64.dencodeBody(body.value);
					if("request".equals(temp)&&("videoChat".equals(body.type) ||"voiceChat".equals(body.type) ) ){
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", body.type);
					map.put("value", XmppBase64.encodeBody("check"));
							CopyOfXmppManager.getInstance().sendMessage(message.getFrom().split("/")[0].split("/")[0], map,false);
							continue;
					}
					}catch(Exception e){

					}
					checkMessage(message);
					}
					}
					}
				}
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				}
			
			// Runs after the loop, so messages that failed to parse are deleted from the server
			// too.
			manager.deleteMessages();
			// 发送上线状态
			Presence presence = new Presence(Presence.Type.available);
			connection.sendPacket(presence);
			Roster roster = connection.getRoster();
			// Manual mode leaves subscribe requests unanswered. MessageListener broadcasts them,
			// and addFriend() sends the acceptance.
			roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
			// A null filter passes every packet, messages and presences alike, to the listener.
			connection.addPacketListener(packetListener, null);// 添加消息监听
			loggedInConnection = connection;
			return true;
		} catch (SaslException se) {
			se.printStackTrace();
		} catch (XMPPException xmpe) {
			xmpe.printStackTrace();
		} catch (SmackException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	// 发送消息
	public void sendMessage(String whoJID, Map map ,boolean issave) {
		//获取聊天管理器
		ChatManager chatManager = ChatManager.getInstanceFor(connection);
		// Creates a Chat with no listener on first use and caches it. Later sends to the same JID
		// string reuse it.
		Chat chat = null;
		//创建通讯
		if (jidChats.containsKey(whoJID)) {
			chat = jidChats.get(whoJID);
		} else {
			chat = chatManager.createChat(whoJID, null);
			jidChats.put(whoJID, chat);
		}
		if (chat != null) {
			//进行信息发送  可能存在发送异常
			try {
				//json 处理问题  需要用到回来处理的工具类对数据进行串接和解析
				String timestamp = String.valueOf(System.currentTimeMillis()/1000);
				String keysource = "gamedashi"+timestamp;
				// These entries are written into the caller's map, so the map passed in is
				// changed.
				map.put("timestamp", timestamp);
				map.put("key", XmppBase64.encodeBody(keysource));
				 
				String content = GsonUtil.mapToJson(map);
				LogUtils.mTag="XMPP发送";
				LogUtils.d(content);
				//将传递的消息 base64 编码
				content = XmppBase64.encodeBody(content);
				LogUtils.d(content);
				// 发送消息
				chat.sendMessage(content);
				// The stored body stays Base64-encoded, like received rows. who_jid holds the
				// peer, so both directions of a conversation share it.
				if(issave){
				ContentValues values =new ContentValues();
				values.put("body", content);
				values.put("receive_jid", whoJID);
				values.put("who_jid", whoJID);
				values.put("send_jid", User.getInstance().jid);
				values.put("current_jid", User.getInstance().jid);
				values.put("timestamp", System.currentTimeMillis());
				values.put("is_delete", "false");
				UI.getContext().getContentResolver().insert(MessageProvider.MESSAGE_URI, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends and also stores the message in the provider.
	 */
	public void sendMessage(String whoJID, Map map ) {
		sendMessage(whoJID, map,true);
	}
	
	/**
	 * Adds a roster entry with no name or groups. Returns true when no exception was thrown.
	 */
	public boolean addInvite(String whoJID){
		boolean isSend = false;
		//添加好友
		try {
			Roster roster = connection.getRoster();
			roster.createEntry(whoJID,null ,null );
			isSend = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSend;
	}
	/**
	 * Sends a subscribed presence that accepts the peer's request. It returns false only when the
	 * connection is not connected.
	 */
	public boolean addFriend(String whoJId){
		boolean  isAddFriend = false;
		try {				
			Presence presence_back = new Presence(Presence.Type.subscribed);
			presence_back.setTo(whoJId);
			presence_back.setFrom(User.getInstance().jid);
			connection.sendPacket(presence_back);
			isAddFriend  = true;
		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
		return isAddFriend;
	}
	// 断开连接
	public boolean disconnect() throws RemoteException {
		// When there is no live connection nothing happens, and true is still returned.
		if (connection != null && connection.isConnected()) {
			try {
				// 停止重连任务
				if (tExit != null && timetask != null) {
					// The retry is cancelled first so a pending task does not reconnect right
					// after this disconnect.
					tExit.cancel();
					timetask.cancel();
					timetask = null;
					tExit = null;
				}
				// 修改为离线状态
				Presence presence = new Presence(Presence.Type.unavailable);
				connection.sendPacket(presence);
				// 移除连接监听
				connection.removeConnectionListener(connectionListener);
				//移除消息监听
				connection.removePacketListener(packetListener);
				// 断开连接
				connection.disconnect();
				// Nulling these makes the next connect() build a fresh connection and listener.
				connectionListener = null;
				connection = null;
				jidChats.clear();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Turns a normal close into a chain of retry attempts, and handles a stream conflict error by
	 * logging the user out.
	 */
	class MyConnectionListener implements ConnectionListener{
		/**
		 * Each run tries connect() then login(). On success it stops and clears the timer; on
		 * either failure it queues a new task on the same timer, 2000 ms later. A RemoteException
		 * ends the chain.
		 */
		class MyTimetask extends TimerTask{
			@Override
			public void run() {
				System.out.println("尝试登录");
				try {
					if(connect()){
						if (login()) {
							System.out.println("登录成功");
							timetask.cancel();
							tExit.cancel();
							timetask = null;
							tExit = null;
						} else {
							System.out.println("重新登陆");
							// 已执行的TimerTask不能再次调度，需新建任务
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
		public void authenticated(XMPPConnection xmppConnection) {
		}

		@Override
		public void connected(XMPPConnection xmppConnection) {
		}

		@Override
		public void connectionClosed() {
			
			try {
				connection.disconnect();
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
			// 2秒后尝试重新连接并登录
			if (tExit != null) {
				tExit.cancel();
			}
			tExit = new Timer();
			timetask = new MyTimetask();
			tExit.schedule(timetask, 2000);
			
		}

		@Override
		public void connectionClosedOnError(Exception exception) {
			// 账号在别处登录
			if("stream:error (conflict)".equals(exception.getMessage())){
				try {
					CopyOfXmppManager.getInstance().disconnect();
					// Stored login data is cleared and the quit action is broadcast so the app's
					// UI can leave the session.
					UI.remove("is_login");
					UI.remove("user_info");
					Intent intent = new Intent("com.fenmevio.qh.quit");
					UI.getContext().sendBroadcast(intent);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				UI.showToastSafe("有人登录你的号");
			}
		}

		@Override
		public void reconnectingIn(int seconds) {
		}

		@Override
		public void reconnectionFailed(Exception e) {
		}

		@Override
		public void reconnectionSuccessful() {
		}
	}
	/**
	 * Chat messages go to receiverMessage. Subscribe and subscribed presences are broadcast to the
	 * FriendFrag action with type 1 or 2. Unsubscribe only shows a toast, and other presences are
	 * ignored.
	 */
	class MessageListener implements PacketListener{
		public void processPacket(Packet packet) throws SmackException.NotConnectedException {
			if (packet instanceof Message) {
				Message message = (Message) packet;

				receiverMessage(message);
			} else if (packet instanceof Presence) {
				Presence presence = (Presence) packet;
				if (presence.getType().equals(Presence.Type.subscribe)) {
					// 添加好友信
					Intent intent = new Intent();
					intent.setAction(FriendFrag.class.getCanonicalName());
					intent.putExtra("type",1);
					UI.getContext().sendBroadcast(intent);
				} else if (presence.getType().equals(Presence.Type.subscribed)) {
					// 同意加为好友
					Intent intent = new Intent();
					intent.setAction(FriendFrag.class.getCanonicalName());
					intent.putExtra("type", 2);
					UI.getContext().sendBroadcast(intent);
					UI.showToastSafe("同意添加好友  ");
				} else if (presence.getType().equals(Presence.Type.unsubscribe)) {
					// 拒绝加为好友  或者 删除好友
					UI.showToastSafe("拒绝添加好友  "+"和  删除好友  ");
				}
			}
		}
	}
	/**
	 * Logs each roster change under the tag "tags".
	 */
	private class IMClientRosterListener implements RosterListener{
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
	/**
	 * Entry point used for offline messages; it does the same as receiverMessage.
	 */
	public void checkMessage(Message msg) {
		receiverMessage(msg);
	}
	/**
	 * Handles only chat messages with a non-empty body. The body is decoded, the key checked, and
	 * the message routed by type. Signalling, videoChat, voiceChat and error messages return
	 * early. Other types, sell included, are stored unless the JSON has "no":"no".
	 */
	@SuppressLint("ShowToast")
	public void receiverMessage(Message message) {
		
		if(message.getType()==Message.Type.chat){
			
			// The resource is cut off, so whoJID is the sender's bare JID.
			String whoJID = org.jivesoftware.smack.util.StringUtils.parseBareAddress(message.getFrom().split("/")[0]);
			String bodyStr = message.getBody();
			if(!StringUtils.isEmpty(bodyStr)){
				String decodedBody = XmppBase64.dencodeBody(bodyStr);				
				LogUtils.mTag="XMPP接收";
				LogUtils.d(decodedBody);
				JsonParser parser = new JsonParser();
				JsonElement parse = parser.parse(decodedBody);
				
				JsonObject asJsonObject = parse.getAsJsonObject();
				JsonPrimitive asJsonPrimitive = asJsonObject.getAsJsonPrimitive("timestamp");
				String timestamp = asJsonPrimitive.getAsString();
				JsonPrimitive asJsonPrimitive2 = asJsonObject.getAsJsonPrimitive("key");
				String key = asJsonPrimitive2.getAsString();
				key = XmppBase64.dencodeBody(key);
				String keysource = "gamedashi"+timestamp;
				// A key mismatch drops the message without storing it.
				if(key.equals(keysource)){
					Body body = GsonUtil.jsonToBean(decodedBody, Body.class);
					
					body.who_jid=whoJID;	
					boolean isvlilidata = true;
					// A message older than 30 seconds is stale. For example, timestamp 1000
					// received at 1031 gives 31 > 30. Staleness only drops call requests below.
					if(body.timestamp!=null){
						int timestamp2 = Integer.parseInt(body.timestamp);
						long timestamp3 = System.currentTimeMillis()/1000;
						if(timestamp3-timestamp2>30){
							isvlilidata = false;
						}
					}
					// WebRTC-style signalling is never stored. While VideoUI is bound, the decoded
					// JSON is broadcast; otherwise it is queued in VideoUI.messageList.
					if(body.type.equals("candidate")||body.type.equals("answer")||body.type.equals("offer")||body.type.equals("bye")){
							if(VideoUI.mIsbind){
							 Intent intent = new Intent();
							 intent.setAction("com.gamedashi.gameoo.startvideo");
							 intent.putExtra("body", decodedBody);
							 UI.getContext().sendBroadcast(intent);
						 }else{
							 VideoUI.messageList.add(decodedBody);
						 }
							return;
					}else if(body.type.equals("sell")){
						Intent intent = new Intent();
						intent.setAction(SellReceiver.class.getCanonicalName());
						intent.putExtra(Body.class.getSimpleName(), body);
						UI.getContext().sendBroadcast(intent);
						
					}
					else if(body.type.equals("videoChat")){
						// Stale requests are dropped. checkError may answer a request with a busy
						// notice and stop. A "check" gets no reply if VideoReceiveUI is on the
						// activity stack. It gets "validated" only when a VideoRequestUI for this
						// same sender comes first in the stack. All other values are broadcast to
						// VideoReceiver.
						String temp = XmppBase64.dencodeBody(body.value);
						if (!isvlilidata) {
							if (temp.equals("request")) {
								return;
							}
						}
						if(!checkError(decodedBody,whoJID))
						{
							return;
						}
						if ("check".equals(temp)) {
							// 如果是check信息，就对发送方发送一个当前正在通话中
							for (int i = 0; i < AppManager
									.getActivityStack().size(); i++) {
								Class<?> s = AppManager
										.getActivityStack().get(i)
										.getClass();
								if (VideoReceiveUI.class == s) {
									return;
								}
								s = AppManager.getActivityStack()
										.get(i).getClass();
								if (VideoRequestUI.class == s) {
									if (message.getFrom().split("/")[0]
											.equals(VideoRequestUI.mWhoJID)) {
										Map map = new HashMap<String, String>();
										map.put("type", body.type);
										map.put("value",
												XmppBase64.encodeBody("validated"));
										CopyOfXmppManager.getInstance().sendMessage(
												message.getFrom().split("/")[0],
												map, false);
										return;
									}
								}
							}
							return;
						}
						Intent intent = new Intent();
						intent.setAction(VideoReceiver.class.getCanonicalName());
						intent.putExtra(
								VideoReceiver.class.getSimpleName(), body);
						UI.getContext().sendBroadcast(intent);
						return;
					}
					else if(body.type.equals("voiceChat")){
						// Same handling as videoChat, with the reply carrying the voiceChat type.
						String temp = XmppBase64.dencodeBody(body.value);
						if (!isvlilidata) {
							if (temp.equals("request")) {
								return;
							}
						}
						if(!checkError(decodedBody,whoJID))
						{
							return;
						}
						if ("check".equals(temp)) {
							// 如果是check信息，就对发送方发送一个当前正在通话中
							for (int i = 0; i < AppManager
									.getActivityStack().size(); i++) {
								Class<?> s = AppManager
										.getActivityStack().get(i)
										.getClass();
								if (VideoReceiveUI.class == s) {
									return;
								}
								s = AppManager.getActivityStack()
										.get(i).getClass();
								if (VideoRequestUI.class == s) {
									if (message.getFrom().split("/")[0]
											.equals(VideoRequestUI.mWhoJID)) {
										Map map = new HashMap<String, String>();
										map.put("type", body.type);
										map.put("value",
												XmppBase64.encodeBody("validated"));
										CopyOfXmppManager.getInstance().sendMessage(
												message.getFrom().split("/")[0],
												map, false);
										return;
									}
								}
							}
							return;
						}
						Intent intent = new Intent();
						intent.setAction(VideoReceiver.class.getCanonicalName());
						intent.putExtra(
								VideoReceiver.class.getSimpleName(), body);
						UI.getContext().sendBroadcast(intent);
						return;
					}
					else if(body.type.equals("error")){
						// Shows the decoded value, such as the busy notice from checkError, as a
						// toast.
						String temp = XmppBase64.dencodeBody(body.value);
						UI.showToastSafe(temp);
						return;
					}
					// A "no" field equal to "no" marks a message that is not to be stored.
					JsonPrimitive no = asJsonObject.getAsJsonPrimitive("no");
					if(no!=null){
						String noStr= no.getAsString();
						if(!StringUtils.isEmpty(noStr)&&noStr.equals("no")){
							return;
						}
					}
					// 保存收到的消息
					ContentValues values = new ContentValues();
					values.put("body", bodyStr);
					values.put("send_jid", whoJID);
					values.put("who_jid",whoJID);
					values.put("current_jid",User.getInstance().jid);
					values.put("receive_jid",User.getInstance().jid);
					values.put("is_delete", "false");
					values.put("timestamp", System.currentTimeMillis());
					UI.getContext().getContentResolver().
					insert(MessageProvider.MESSAGE_URI, values);
					
				}
				
			}
			
		}
	}
	/**
	 * Returns false after sending the peer an error message with a busy notice when a call request
	 * arrives while VideoUI is bound, or when a VideoReceiveUI or VideoRequestUI is on the
	 * activity stack. Otherwise it returns true, as it also does when the JSON cannot be read.
	 */
	public Boolean checkError(	String bodyStr, String whoJID){
		//判断发送消息是否合法  是否是在通话方面
		try {
			JSONObject obj = new JSONObject(bodyStr);
			String type = (String) obj.get("type");
			String value = obj.getString("value");
			if (value == null)
				value = "";
			value = XmppBase64.dencodeBody(value);
			//判断是否正在通话 而且问的是请求问题 是否 正在通话中
			if(value.equals("request") && (type.equals("videoChat")||type.equals("voiceChat")) && VideoUI.mIsbind){
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("type", "error");
				maps.put("value", XmppBase64.encodeBody("对方正在通话"));
				CopyOfXmppManager.getInstance().sendMessage(whoJID,maps,false);
				return false;
			}
			for(int i=0; i<AppManager.getActivityStack().size();i++){
				if(value.equals("request") && (type.equals("videoChat")||type.equals("voiceChat")) &&
						( (AppManager.getActivityStack().get(i).getClass() == VideoReceiveUI.class) ||
								(AppManager.getActivityStack().get(i).getClass() == VideoRequestUI.class ) )){
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("type", "error");
					maps.put("value", XmppBase64.encodeBody("对方正在通话"));
					CopyOfXmppManager.getInstance().sendMessage(whoJID,maps,false);
					return false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	/**
	 * Null after disconnect() until connect() runs again.
	 */
	public XMPPConnection getConnection() {
		return connection;
	}
	
	
	/**
	 * Works on the shared instance's connection. Any exception is printed and gives false.
	 */
	public static boolean removeUser(String userName) {
		boolean isSuccess = false;
		try{
			Roster rosters = CopyOfXmppManager.getInstance().connection.getRoster();
			RosterEntry entry = rosters.getEntry(userName);
			System.out.println("删除好友："+userName);
			rosters.removeEntry(entry);
			isSuccess = true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return isSuccess;
	}
}
