/*
 * Loads the signed-in user's friends from the server and fills in each friend's nickname, icon and
 * sex from their XMPP vCard on a worker thread. It then shows them sorted, with a letter header
 * row before each new initial. initView must run first because it reads the mode and the message
 * body from the launching intent, and click later sends that body. Tapping a row turns the body
 * from JSON into a map and sends it to the friend over XMPP; a successful send closes the screen.
 */
package com.fenmevio.qh;

import com.fenmevio.qh.adapter.FriendAdapter;
import com.fenmevio.qh.adapter.FriendListAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Friend;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.http.ThreadManager;
import com.fenmevio.qh.utils.PinYin;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;
import com.lanlavia.lib.view.slide.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the list's item listener in initView, so taps arrive in click with the row
 * position.
 */
public class FriendSelectUI extends BaseUI implements SwipeMenuListView.OnItemListener {
	@ViewInject(R.id.friend_list)
	private SwipeMenuListView mListView;

	@ViewInject(R.id.state_view)
	private MultiStateView mStateView;

	private FriendAdapter mAdapter;

	private FriendListAdapter mFriendAdapter;

	/**
	 * Filled by the worker thread in parserData, then handed to the adapter on the main thread. It
	 * holds header entries that carry only a letter in initial, each followed by friends whose
	 * initial has been blanked.
	 */
	private List<Friend> mFriendList = new ArrayList<>();

	/**
	 * These values select which intent extra supplies the message body; the value 3 is also
	 * accepted and read like TYPE_GET_JID.
	 */
	public static final int TYPE_SEND_URL = 0x01;
	public static final int TYPE_GET_JID = 0x02;
	private int type;
	private String body;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_select_friend);
		ViewUtils.inject(this);
		ViewUtils.inject(mStateView);
		initTitle("选择好友", true);
		mListView.setOnItemListener(this);

		// A missing type extra falls back to TYPE_SEND_URL, which reads the url extra; a type
		// outside the three handled values leaves body null.
		type = getIntent().getIntExtra("type", TYPE_SEND_URL);
		if (type == TYPE_SEND_URL) {
			body = getIntent().getStringExtra("url");
		} else if (type == TYPE_GET_JID) {
			body = getIntent().getStringExtra("body");
		} else if (type == 3) {
			body = getIntent().getStringExtra("body");
		}
	}

	@Override
	protected void initData() {
		httRequest();
	}

	/**
	 * Posts the account, password and current time with type getfriends. Success hands the parsed
	 * Friend to parserData; failure toasts the message and switches the state view to ERROR.
	 */
	private void httRequest() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "getfriends");
		params.addBodyParameter("username", User.getInstance().account);
		params.addBodyParameter("timestamp", String.valueOf(System.currentTimeMillis()));
		params.addBodyParameter("pass", User.getInstance().password);
		HttpManager.getInstance().send("https://203.0.113.10:9091/userclient", params, true, new MyRequestCallBack<Friend>() {

			@Override
			public void onSuccess(Friend obj) {
				parserData(obj);
			}

			@Override
			public void onFailure(int error, String msg) {
				UI.showToastSafe(msg);
				mStateView.setViewState(MultiStateView.ViewState.ERROR);
			}
		});
	}

	protected void parserData(final Friend obj) {
		// vCard.load blocks on the network once per friend, so the whole build runs on the long
		// pool and only the finished list is published on the main thread.
		ThreadManager.getLongPool().execute(new Runnable() {

			@Override
			public void run() {
				try {
					List<Friend> list = new ArrayList<>();

					for (Friend.FriendItem item : obj.data) {
						Friend friend = new Friend();
						VCard vCard = new VCard();
						// Without a connected, authenticated XMPP connection the vCard is left
						// unloaded, so the friend still gets its jid but nickname, icon and sex
						// are read from a blank vCard.
						if (XmppManager.getInstance().getConnection().isConnected() && XmppManager.getInstance().getConnection().isAuthenticated()) {
							vCard.load(XmppManager.getInstance().getConnection(), item.jid.toLowerCase());
						}
						friend.friend_jid = item.jid.toLowerCase();

						friend.nickname = vCard.getNickName();
						friend.icon = vCard.getField("ICON");
						friend.sex = vCard.getField("SEX");

						String sortStr = PinYin.getPinYin(vCard.getNickName());
						// The initial is the first letter of the nickname's pinyin, upper-cased
						// with an English locale; an empty pinyin or anything outside A to Z
						// becomes #. For example, pinyin wang gives W and 3d gives #.
						friend.initial = StringUtils.isEmpty(sortStr) ? "#" : sortStr.substring(0, 1).toUpperCase(Locale.ENGLISH).matches("([A-Z])") ? sortStr.substring(0, 1).toUpperCase(Locale.ENGLISH) : "#";
						list.add(friend);
					}

					// Relies on Friend's natural ordering; the grouping below expects equal
					// initials to sit next to each other.
					Collections.sort(list);

					// temp starts empty and every initial is a letter or #, so the first friend
					// always gets a header. Sorted initials A, A, C become header A, friend,
					// friend, header C, friend.
					String temp = "";
					// The shared list is cleared only after every vCard has loaded, so a Smack
					// failure inside the loop leaves its previous contents untouched.
					mFriendList.clear();
					for (Friend item : list) {
						if (temp.equals(item.initial)) {
							item.initial = "";
							mFriendList.add(item);
						} else {
							temp = item.initial;
							Friend friend = new Friend();
							friend.initial = item.initial;
							mFriendList.add(friend);
							item.initial = "";
							mFriendList.add(item);
						}
					}

					UI.runInMainThread(new Runnable() {

						@Override
						public void run() {
							mAdapter = new FriendAdapter(mContext, mFriendList);
							mListView.setAdapter(mAdapter);
							mStateView.setViewState(MultiStateView.ViewState.CONTENT);
							UI.closeDialog();
						}
					});
				} catch (SmackException.NoResponseException e) {
					e.printStackTrace();
					showLoadError();
				} catch (XMPPException.XMPPErrorException e) {
					e.printStackTrace();
					showLoadError();
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
					showLoadError();
				}
			}
		});
	}

	/**
	 * Called from the worker thread, so the state change and the dialog close are posted to the
	 * main thread.
	 */
	private void showLoadError() {
		UI.runInMainThread(new Runnable() {

			@Override
			public void run() {
				mStateView.setViewState(MultiStateView.ViewState.ERROR);
				UI.closeDialog();
			}
		});
	}

	/**
	 * Copies the top-level keys of a JSON object into a map; nested objects and arrays stay as
	 * JSONObject or JSONArray values. For example, {"a":1,"b":{}} maps a to 1 and b to a
	 * JSONObject. Text that is not a JSON object yields an empty map.
	 */
	private static HashMap<String, Object> toHashMap(String object) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(object);
			Iterator keys = jsonObject.keys();

			while (keys.hasNext()) {
				String key = String.valueOf(keys.next());
				Object value = jsonObject.get(key);
				data.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	public void click(int mTouchPosition) {
		Friend friend = mAdapter.getItem(mTouchPosition);
		// sendMessage catches a failed send itself (it says 发送失败): only a sent message closes the list
		XmppManager.SendMessageState sent = new XmppManager.SendMessageState() {
			@Override
			public void success() {
				UI.showToastSafe("已发送给好友");
				AppManager.getAppManager().finishActivity();
			}

			@Override
			public void error() {
			}
		};
		// All three modes do the same thing: parse body as JSON and send the map to the friend's
		// lower-cased jid. Any exception thrown by sendMessage is only printed, and an unknown
		// type sends nothing.
		switch (type) {
		case TYPE_SEND_URL:
			HashMap<String, Object> new_data = toHashMap(body);
			try {
				XmppManager.getInstance().sendMessage(friend.friend_jid.toLowerCase(), new_data, true, sent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case TYPE_GET_JID:
			HashMap<String, Object> d = toHashMap(body);
			try {
				XmppManager.getInstance().sendMessage(friend.friend_jid.toLowerCase(), d, true, sent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			HashMap<String, Object> dd = toHashMap(body);
			try {
				XmppManager.getInstance().sendMessage(friend.friend_jid.toLowerCase(), dd, true, sent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

}
