/*
 * Lists the signed-in user's chat sessions as Body objects built on a background thread, so each
 * row can carry an unread count and vCard nickname and icon. The adapter and the backing list are
 * static, so they outlive the fragment view; initView reattaches an existing adapter and
 * queryMessage creates it on first use. A content observer on the message URI reruns queryMessage
 * on every message change. Swipe deletion removes the contact's rows from the provider and the
 * Body from the in-memory list; the progress dialog is closed when the resulting requery finishes
 * on the main thread.
 */
package com.fenmevio.qh.fragment;

import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;

import com.fenmevio.qh.ChatUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.adapter.MessageAdapter1;
import com.fenmevio.qh.base.BaseFragment;
import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.ThreadManager;
import com.fenmevio.qh.provider.MessageProvider;
import com.fenmevio.qh.xmpp.XmppBase64;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanlavia.lib.utils.GsonUtil;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;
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

public class MessageFragment1 extends BaseFragment implements SwipeMenuListView.OnItemListener, SwipeMenuListView.OnMenuItemClickListener {

    /**
     * Static flag consumed in onResume to force a requery.
     */
    public static boolean mIsQuit;
    /**
     * Static vCard cache keyed by lower-cased contact jid, holding the first enriched Body seen
     * for each contact.
     */
    public static HashMap<String, Body> map = new HashMap<String, Body>();
    @ViewInject(R.id.message_list)
    private SwipeMenuListView mListView;
    private ContentObserver mObserver;

    public static MessageAdapter1 mAdapter;
    /**
     * Backing list shared with the adapter; it is refilled in place so the adapter keeps the same
     * list reference.
     */
    private static List<Body> mBodys = new ArrayList<Body>();

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.frag_message, null);
        ViewUtils.inject(this, view);
        initTitle(view, "消息");
        mListView.setMenuCreator(new OnSwipeMenuCreatorListener());
        mListView.setOnItemListener(this);
        mListView.setOnMenuItemClickListener(this);
        // Reuses the adapter from an earlier instance so rows show at once; on first creation it
        // stays null until queryMessage builds it.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
        return view;
    }

    @Override
    protected void initData() {
        mObserver = new ContentObserver(new Handler()) {
            public void onChange(boolean selfChange) {
                queryMessage();
            }
        };
        mContext.getContentResolver().registerContentObserver(
                MessageProvider.MESSAGE_URI, true, mObserver);
        queryMessage();
    }

    /**
     * Fills in nickname and icon from the contact's vCard, cached per jid.
     */
    public static Body getCardMessage(Body body) {
        // On a miss this connects, logs in and loads the vCard, waiting for the server;
        // queryMessage calls it on a worker thread for every row. On a false connect or login, or
        // a caught exception, the body is returned without nickname or icon and nothing is cached.
        if (map.get(body.who_jid.toLowerCase()) == null) {
            try {
                VCard vCard = new VCard();
                if (XmppManager.getInstance().connect()
                        && XmppManager.getInstance().login()) {
                    vCard.load(XmppManager.getInstance().getConnection(),
                            body.who_jid.toLowerCase());
                    body.nickname = vCard.getNickName();
                    body.icon = vCard.getField("ICON");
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

    /**
     * Queries sessions for the lower-cased user jid, newest _id first, on the long thread pool.
     * Each row is decoded into a Body, and rows that decode empty are dropped. The finished list
     * is published on the main thread.
     */
    public void queryMessage() {
        ThreadManager.getLongPool().execute(new Runnable() {
            public void run() {
                Cursor cursor = mContext.getContentResolver().query(
                        MessageProvider.MESSAGE_SESSIONS_URI, null,
                        "_id in(select _id from message where (receive_jid = ? OR send_jid = ?) AND current_jid = ?)",
                        new String[]{User.getInstance().jid.toLowerCase(),
                                User.getInstance().jid.toLowerCase(),
                                User.getInstance().jid.toLowerCase()}, " _id desc");
                List<Body> mBodytmp = new ArrayList<Body>();
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String json = cursor.getString(cursor
                                .getColumnIndex("body"));
                        json = XmppBase64.dencodeBody(json);
                        if (!StringUtils.isEmpty(json)) {
                            Body body = GsonUtil.jsonToBean(json, Body.class);
                            body.who_jid = cursor.getString(
                                    cursor.getColumnIndex("who_jid")).toLowerCase();
                            // Unread count comes from the preference keyed by the contact jid
                            // alone, defaulting to 0.
                            body.unread = UI.getInt(body.who_jid, 0);
                            mBodytmp.add(getCardMessage(body));
                        }

                    }
                }
                // Closed here on the worker thread, since only the parsed Body list leaves this
                // method.
                if (cursor != null) {
                    cursor.close();
                }
                UI.runInMainThread(new Runnable() {
                    public void run() {
                        // The list is swapped only on the main thread, so the adapter never sees
                        // it half built.
                        mBodys.clear();
                        mBodys.addAll(mBodytmp);
                        if (mAdapter == null) {
                            mAdapter = new MessageAdapter1(mContext, mBodys);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        // Dismisses the dialog opened by onMenuItemClick, because a deletion
                        // triggers the observer and lands here.
                        UI.closeDialog();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unlike the adapter and list, the observer belongs to this instance; clearing the field
        // keeps a repeat call from unregistering it twice.
        super.onDestroy();
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsQuit) {
            queryMessage();
            mIsQuit = false;
        }
    }

    @Override
    public void click(int mTouchPosition) {
        // The adapter already holds fully built Body objects with who_jid set, so no cursor
        // decoding is needed before opening ChatUI.
        Body body = mAdapter.getItem(mTouchPosition);
        if (body != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", body);
            skipActivity(ChatUI.class, bundle);
        }
    }

    /**
     * Supplies one dark-red delete item per row, so the menu index is never checked.
     */
    class OnSwipeMenuCreatorListener implements SwipeMenuCreator {

        @Override
        public void create(SwipeMenu menu) {
            SwipeMenuItem delete = getSwipeMenuItem("删除",
                    new ColorDrawable(Color.rgb(0xda, 0x1d, 0x1d)));
            menu.addMenuItem(delete);
        }
    }

    /**
     * Builds a menu item 100 dp wide with an 18-size white title on the given background.
     */
    public SwipeMenuItem getSwipeMenuItem(String text, ColorDrawable background) {
        SwipeMenuItem item = new SwipeMenuItem(mContext);
        item.setBackground(background);
        item.setWidth(UI.dip2px(100));
        item.setTitle(text);
        item.setTitleSize(18);
        item.setTitleColor(Color.WHITE);
        return item;
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        Body body = mAdapter.getItem(position);
        // The dialog stays up until the observer-driven queryMessage completes and calls
        // UI.closeDialog.
        UI.showDialog(mContext, "正在删除...");
        mContext.getContentResolver().delete(MessageProvider.MESSAGE_URI,
                "who_jid = ?", new String[]{body.who_jid});
        // Removes the Body right away so the row disappears before the requery replaces the list.
        mBodys.remove(body);
        mAdapter.notifyDataSetChanged();
    }

}
