/*
 * Binds the friend list, where an entry with a non-empty initial is shown as a letter-index header
 * and any other entry as a swipeable friend row with avatar, nickname and sex icon. Tapping the
 * avatar starts SellerInfoUI from the FriendFrag's activity. Tapping the revealed remove layout
 * asks for confirmation. Confirming calls XmppManager.removeUser, clears the pair's subscription
 * flags, and sends a FRIEND_RECEIVER broadcast through FriendFrag.FriendContext with type
 * FRIEND_REMOVE and the friend's jid. The adapter never changes its own list.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellerInfoUI;
import com.fenmevio.qh.bean.Friend;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.view.MyDialogView;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lanlavia.lib.manager.ImageLoaderConfig;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;
import com.zy.zlistview.adapter.BaseSwipeAdapter;
import com.zy.zlistview.enums.DragEdge;
import com.zy.zlistview.enums.ShowMode;
import com.zy.zlistview.view.ZSwipeItem;

import java.util.List;

import org.jivesoftware.smack.packet.Presence;

public class FriendSwipAdapter extends BaseSwipeAdapter {
	private Context context;
	private List<Friend> list;
	/**
	 * The fragment supplies the activity used for starting SellerInfoUI and for building the
	 * confirmation dialog, so it must be attached while rows can be tapped.
	 */
	private FriendFrag fg;

	public FriendSwipAdapter(Context context, List<Friend> list, FriendFrag fg) {
		this.context = context;
		this.list = list;
		this.fg = fg;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.adapter_friend_id_swipe_item;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(
				R.layout.adapter_swip_friend, parent, false);
	}

	@Override
	public void fillValues(final int position, View convertView) {

		final Friend friend = list.get(position);
		final ZSwipeItem swipeItem = (ZSwipeItem) convertView
				.findViewById(R.id.adapter_friend_id_swipe_item);
		final LinearLayout ll = (LinearLayout) convertView
				.findViewById(R.id.id_adapter_friend_remove_layout);
		final ImageView avatar = (ImageView) convertView
				.findViewById(R.id.friend_img_avatar);
		avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putInt("member_id", 0);
				bundle.putString("jid", friend.friend_jid);
				Intent intent = new Intent(fg.getActivity(),
						SellerInfoUI.class);
				intent.putExtras(bundle);
				fg.getActivity().startActivity(intent);
			}
		});
		final TextView nickname = (TextView) convertView
				.findViewById(R.id.friend_text_nickname);
		final TextView index = (TextView) convertView
				.findViewById(R.id.friend_text_index);
		final ImageView sexImg = (ImageView) convertView
				.findViewById(R.id.friend_img_sex);
		UI.getImageLoader().displayImage(friend.icon, avatar,
				ImageLoaderConfig.friendOptionsRound());

		convertView.findViewById(R.id.friend_layout);
		// Header rows hide the swipe item, so they cannot be swiped or deleted, and their nickname
		// and sex icon are not filled.
		if (!StringUtils.isEmpty(friend.initial)) {
			index.setVisibility(View.VISIBLE);
			swipeItem.setVisibility(View.GONE);
			index.setFocusable(false);
			// Clearing the listener and focus keeps a tap on a header row from doing anything.
			index.setOnClickListener(null);
			index.setText(friend.initial);
		} else {
			swipeItem.setVisibility(View.VISIBLE);
			index.setVisibility(View.GONE);
			// This follows the same rule as the invite rows: an empty sex or "2" hides the icon,
			// "0" shows ic_woman, and any other value shows ic_man.
			if (StringUtils.isEmpty(friend.sex) || friend.sex.equals("2")) {
				sexImg.setVisibility(View.GONE);
			} else {
				sexImg.setVisibility(View.VISIBLE);
				sexImg.setImageResource(friend.sex.equals("0") ? R.drawable.ic_woman
						: R.drawable.ic_man);
			}
			nickname.setText(friend.nickname);
		}

		// Rows slide out from the right edge to expose the remove layout ll.
		swipeItem.setShowMode(ShowMode.PullOut);
		swipeItem.setDragEdge(DragEdge.Right);

		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is not cancelable (see below), so only its two buttons can close it,
				// and each button also closes the swipe item.
				final MyDialogView dialog = new MyDialogView(fg.getActivity());
				dialog.setTitle("您确定要删除此好友么?", true);
				// 确定删除按钮事件
				dialog.setOnPositiveListener(new OnClickListener() {
					public void onClick(View arg0) {
						swipeItem.close();

						dialog.dismiss();

						UI.showDialog(context, "正在删除中……");

						try {
							// The handler waits 500 ms before calling removeUser, which returns
							// whether the removal succeeded.
							Thread.sleep(500);
							boolean result = XmppManager.removeUser(friend.friend_jid
									.toLowerCase());
							if (result) {
								// The broadcast carries type FRIEND_REMOVE and the friend's jid in
								// its original case.
								Intent mIntent = new Intent(
										"FRIEND_RECEIVER");
								mIntent.putExtra("type",
										"FRIEND_REMOVE");
								mIntent.putExtra("friend_jid", friend.friend_jid);

								// The key is the user's jid as stored, then the friend's
								// lowercased jid, then the presence type. Both the subscribed and
								// the subscribe keys are reset when they are set.
								if (XmppManager.getFromName(User.getInstance().jid
										+ friend.friend_jid.toLowerCase()
										+ Presence.Type.subscribed)) {
									XmppManager.setFromName(
											false,
											User.getInstance().jid
													+ friend.friend_jid
															.toLowerCase()
													+ Presence.Type.subscribed);
								}
								if (XmppManager.getFromName(User.getInstance().jid
										+ friend.friend_jid.toLowerCase()
										+ Presence.Type.subscribe)) {
									XmppManager.setFromName(
											false,
											User.getInstance().jid
													+ friend.friend_jid
															.toLowerCase()
													+ Presence.Type.subscribe);
								}

								// The broadcast is sent through the static
								// FriendFrag.FriendContext, not through this adapter's context.
								FriendFrag.FriendContext.sendBroadcast(mIntent);
								UI.closeDialog();
							} else {
								UI.closeDialog();
								swipeItem.close();
								UI.showToastSafe("删除失败");
							}

						} catch (Exception e) {
							// Any exception from the removal leads to another 500 ms wait before
							// the toast and the dialog close; an interrupt during that wait is
							// ignored.
							try {
								Thread.sleep(500);
							} catch (InterruptedException e1) {
							}
							UI.showToastSafe("删除失败");
							UI.closeDialog();
						}
					}
				});

				// 取消删除按钮事件
				dialog.setOnNegativeListener(new OnClickListener() {
					public void onClick(View arg0) {
						dialog.dismiss();
						swipeItem.close();
					}
				});
				dialog.setCancelable(false);
				dialog.show();
			}
		});
	}

}
