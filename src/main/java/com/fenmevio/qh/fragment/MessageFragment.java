/*
 * Shows the signed-in user's chat sessions in a swipe-to-delete list backed by a cursor from the
 * message provider. It also clears a contact's messages, either from the swipe menu or after a
 * friend removal. initData sets the adapter, then starts the session query through the query
 * handler, which fills the adapter and the multi-state view. A content observer on the message URI
 * reruns the same query whenever messages change. onResume either refetches the friend list over
 * HTTP, when ChatUI flags a deletion, or requeries when the static mIsQuit flag is set. Deleting a
 * session also lowers the unread counters kept in preferences and updates the host activity's
 * badge.
 */
package com.fenmevio.qh.fragment;

import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.fenmevio.qh.ChatUI;
import com.fenmevio.qh.MainUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.SellerInfoUI;
import com.fenmevio.qh.adapter.MessageAdapter;
import com.fenmevio.qh.base.BaseFragment;
import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.bean.Friend;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.db.SimpleQueryHandler;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.provider.MessageProvider;
import com.fenmevio.qh.xmpp.XmppBase64;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanlavia.lib.utils.GsonUtil;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;
import com.lanlavia.lib.view.slide.SwipeMenu;
import com.lanlavia.lib.view.slide.SwipeMenuCreator;
import com.lanlavia.lib.view.slide.SwipeMenuItem;
import com.lanlavia.lib.view.slide.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class MessageFragment extends BaseFragment implements
        SwipeMenuListView.OnItemListener, SwipeMenuListView.OnMenuItemClickListener {

    /**
     * Created in initData after the observer is registered; the observer's callback is posted
     * through a Handler, so it reads this field only after initData has finished.
     */
    private SimpleQueryHandler mQueryHandler;
    private MessageAdapter mAdapter;
    private ContentObserver mObserver;
    /**
     * Static flag read and reset in onResume; while it is true, the next resume forces a fresh
     * session query.
     */
    public static boolean mIsQuit;
    /**
     * Static vCard cache keyed by lower-cased contact jid; each value is the first Body enriched
     * for that jid.
     */
    public static HashMap<String, Body> map = new HashMap<String, Body>();
    /**
     * Static friend list, replaced on every successful friend-list response.
     */
    public static List<Friend.FriendItem> friends = new ArrayList<Friend.FriendItem>();
    @ViewInject(R.id.message_list)
    private SwipeMenuListView mListView;
    @ViewInject(R.id.state_view)
    private MultiStateView mMultiStateView;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.frag_message, null);
        ViewUtils.inject(this, view);
        initTitle(view, "消息");
        mListView.setMenuCreator(new OnSwipeMenuCreatorListener());
        mListView.setOnItemListener(this);
        mListView.setOnMenuItemClickListener(this);
        mMultiStateView.setEmptyText("您还没有收到任何消息");
        return view;
    }

    @Override
    protected void initData() {
        // The observer and the other three query sites use the same selection, with all three
        // placeholders bound to the lower-cased user jid. It keeps rows the user sent or received
        // that belong to the current account, newest _id first.
        mObserver = new ContentObserver(new Handler()) {
            public void onChange(boolean selfChange) {
                mQueryHandler.startQuery(0, mAdapter,
                        MessageProvider.MESSAGE_SESSIONS_URI, null,
                        "_id in(select _id from message where (receive_jid = ? OR send_jid = ?) AND current_jid = ?)",
                        new String[]{User.getInstance().jid.toLowerCase(),
                                User.getInstance().jid.toLowerCase(),
                                User.getInstance().jid.toLowerCase()}, " _id desc");
            }
        };
        // Passing true also notifies the observer for URIs beneath MESSAGE_URI.
        mContext.getContentResolver().registerContentObserver(
                MessageProvider.MESSAGE_URI, true, mObserver);
        // The adapter starts with no cursor; the query handler supplies one when its query
        // completes.
        mAdapter = new MessageAdapter(mContext, null);
        mListView.setAdapter(mAdapter);
        mQueryHandler = new SimpleQueryHandler(mContext.getContentResolver(), mMultiStateView);
        mQueryHandler.startQuery(0, mAdapter,
                MessageProvider.MESSAGE_SESSIONS_URI, null,
                "_id in(select _id from message where (receive_jid = ? OR send_jid = ?) AND current_jid = ?)",
                new String[]{User.getInstance().jid.toLowerCase(),
                        User.getInstance().jid.toLowerCase(),
                        User.getInstance().jid.toLowerCase()}, " _id desc");
    }

    /**
     * Fills in nickname and icon from the contact's vCard, cached per jid.
     */
    public static Body getCardMessage(Body body) {
        // On a cache miss the vCard is fetched over XMPP, and vCard.load waits for the server's
        // reply. If connect or login returns false, or any caught exception occurs, the body comes
        // back unchanged and nothing is cached.
        if (map.get(body.who_jid.toLowerCase()) == null) {
            try {
                VCard vCard = new VCard();
                if (XmppManager.getInstance().connect()
                        && XmppManager.getInstance().login()) {
                    vCard.load(XmppManager.getInstance().getConnection(),
                            body.who_jid.toLowerCase());
                    body.nickname = vCard.getNickName();
                    body.icon = vCard.getField("ICON");
                    // Caches this very Body instance, so later hits copy nickname and icon from
                    // it.
                    map.put(body.who_jid.toLowerCase(), body);
                }
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Body bo = map.get(body.who_jid.toLowerCase());
            body.nickname = bo.nickname;
            body.icon = bo.icon;
        }
        return body;
    }

    private void httpFriendList() {
        // Runs only while the "is_login" preference is true; otherwise the deletion flag is still
        // cleared by onResume without any cleanup.
        if (UI.getBoolean("is_login", false)) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("type", "getfriends");
            params.addBodyParameter("username", User.getInstance().account);
            params.addBodyParameter("timestamp", String.valueOf(System.currentTimeMillis()));
            params.addBodyParameter("pass", User.getInstance().password);
            HttpManager.getInstance().send(
                    "https://203.0.113.10:9091/userclient", params, true,
                    new MyRequestCallBack<Friend>() {
                        @Override
                        public void onSuccess(Friend obj) {
                            friends.clear();
                            // A null or empty data list leaves friends empty.
                            if (obj.data != null && obj.data.size() > 0) {
                                friends.addAll(obj.data);
                            }
                            Log.i("One", friends.toString());
                            // isDel stays true unless ChatUI.delJid is still found in a friend
                            // list. FriendFrag's list takes priority: if it has entries, the
                            // downloaded list is not consulted. If both lists are empty, the
                            // session is deleted. For example, if FriendFrag holds friend_jid
                            // "a@x" and delJid is "a@x", isDel becomes false and nothing is
                            // removed.
                            Boolean isDel = true;
                            if (FriendFrag.mFriendList.size() > 0) {
                                for (int j = 0; j < FriendFrag.mFriendList.size(); j++) {
                                    if (!StringUtils.isEmpty(FriendFrag.mFriendList.get(j).friend_jid) && FriendFrag.mFriendList.get(j).friend_jid.equals(ChatUI.delJid)) {
                                        isDel = false;
                                    }
                                }
                                delete(isDel);
                            } else if (friends.size() > 0) {
                                for (int j = 0; j < friends.size(); j++) {
                                    if (!StringUtils.isEmpty(friends.get(j).jid) && friends.get(j).jid.equals(ChatUI.delJid)) {
                                        isDel = false;
                                    }
                                }
                                delete(isDel);
                            } else {
                                delete(isDel);
                            }
                            // Redraws the list even when nothing was deleted.
                            mAdapter.notifyDataSetChanged();
                        }
                        @Override
                        public void onFailure(int error, String msg) {
                            UI.showToastSafe("加载失败！");
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches friends only when ChatUI has flagged a deletion, SellerInfoUI.getOrderByJid
        // returns false for that jid and SellerInfoUI.addIndex is 0. The flag is then reset, so
        // the check runs once per deletion.
        if (ChatUI.isDelete && !SellerInfoUI.getOrderByJid(ChatUI.delJid, false) && SellerInfoUI.addIndex==0) {
            httpFriendList();
            ChatUI.isDelete = false;
        }
        if (mIsQuit) {
            mQueryHandler.startQuery(0, mAdapter,
                    MessageProvider.MESSAGE_SESSIONS_URI, null,
                    "_id in(select _id from message where (receive_jid = ? OR send_jid = ?) AND current_jid = ?)",
                    new String[]{User.getInstance().jid.toLowerCase(),
                            User.getInstance().jid.toLowerCase(),
                            User.getInstance().jid.toLowerCase()}, " _id desc");
            mIsQuit = false;
        }
    }

    /**
     * Walks every adapter row and deletes the session whose lower-cased who_jid equals
     * ChatUI.delJid exactly; rows whose body decodes to an empty string are skipped.
     */
    private void delete(Boolean isDel) {
        if (isDel) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                Cursor cursor = (Cursor) mAdapter.getItem(i);
                String json = cursor.getString(cursor.getColumnIndex("body"));
                json = XmppBase64.dencodeBody(json);
                if(StringUtils.isEmpty(json)){
                    continue;
                }
                Body body = GsonUtil.jsonToBean(json, Body.class);
                body.who_jid = cursor.getString(cursor.getColumnIndex("who_jid")).toLowerCase();
                Log.i("One", "body.who_jid:" + body.who_jid + ";" + "delJid:" + ChatUI.delJid);
                if (body.who_jid.equals(ChatUI.delJid)) {
                    DelMessage(i);
                }
            }
        }
    }

    /**
     * Opens ChatUI for the tapped session, passing the decoded Body, with who_jid taken from the
     * cursor, under the "message" key. Nothing happens if the body decodes empty or parses to
     * null.
     */
    @Override
    public void click(int mTouchPosition) {
        Cursor cursor = (Cursor) mAdapter.getItem(mTouchPosition);
        String json = cursor.getString(cursor
                .getColumnIndex("body"));
        json = XmppBase64.dencodeBody(json);
        if (!StringUtils.isEmpty(json)) {
            Body body = GsonUtil.jsonToBean(json, Body.class);

            if (body != null) {
                body.who_jid = cursor.getString(
                        cursor.getColumnIndex("who_jid")).toLowerCase();
                Bundle bundle = new Bundle();
                bundle.putSerializable("message", body);
                skipActivity(ChatUI.class, bundle);
            }
        }
    }

    /**
     * Gives every row one red delete item, so onMenuItemClick can ignore the item index.
     */
    class OnSwipeMenuCreatorListener implements SwipeMenuCreator {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem delete = getSwipeMenuItem("删除",
                    new ColorDrawable(Color.rgb(0xff, 0x3b, 0x2e)));
            menu.addMenuItem(delete);
        }
    }

    /**
     * Builds a menu item 80 dp wide with an 18-size white title on the given background.
     */
    public SwipeMenuItem getSwipeMenuItem(String text, ColorDrawable background) {
        SwipeMenuItem item = new SwipeMenuItem(mContext);
        item.setBackground(background);
        item.setWidth(UI.dip2px(80));
        item.setTitle(text);
        item.setTitleSize(18);
        item.setTitleColor(Color.WHITE);
        return item;
    }

    /**
     * Removes every stored message for the row's contact and rolls back the unread counters. The
     * total key is user jid plus "totalCount", and the per-contact key is user jid plus the
     * lower-cased contact jid. For example, a total of 7 with 3 unread for the contact saves 4,
     * resets the contact to 0 and shows 4 on MainUI's badge. The host activity must be MainUI, or
     * the cast fails.
     */
    private void DelMessage(int position) {
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        String json = cursor.getString(cursor.getColumnIndex("body"));
        json = XmppBase64.dencodeBody(json);
        if (!StringUtils.isEmpty(json)) {
            Body body = GsonUtil.jsonToBean(json, Body.class);
            body.who_jid = cursor.getString(
                    cursor.getColumnIndex("who_jid")).toLowerCase();
            UI.saveInt(User.getInstance().jid + "totalCount", UI.getInt(User.getInstance().jid + "totalCount", 0) - UI.getInt(User.getInstance().jid + body.who_jid.toLowerCase(), 0));
            UI.saveInt(User.getInstance().jid + body.who_jid.toLowerCase(), 0);
            ((MainUI) mContext).setUnread(UI.getInt(User.getInstance().jid + "totalCount", 0));
            mContext.getContentResolver().delete(MessageProvider.MESSAGE_URI,
                    "who_jid = ?", new String[]{body.who_jid});
            // Requeries so the list reflects the deletion; the observer on MESSAGE_URI may also
            // fire for the same change.
            mQueryHandler.startQuery(0, mAdapter,
                    MessageProvider.MESSAGE_SESSIONS_URI, null,
                    "_id in(select _id from message where (receive_jid = ? OR send_jid = ?) AND current_jid = ?)",
                    new String[]{User.getInstance().jid.toLowerCase(),
                            User.getInstance().jid.toLowerCase(),
                            User.getInstance().jid.toLowerCase()}, " _id desc");
        }
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        DelMessage(position);
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no callback reaches the query handler after
        // teardown.
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
        }
        super.onDestroy();
    }

}
