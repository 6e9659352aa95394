/*
 * Lists users found by a friend search, each with an avatar, a nickname, a sex icon and an add
 * button. A successful add records the jid and swaps the button for an "added" label. It also sets
 * FriendFrag.mIsHttp to true. The added state is rebuilt from mAddedJids on each bind, so it
 * survives row recycling.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.FriendInvite;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.UI;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendSearchInviteAdapter extends BaseMyAdapter<FriendInvite> {

	/**
	 * Jids are stored exactly as t.jid holds them, not lower-cased, so the check in getView
	 * matches the same string. The set lasts only as long as this adapter instance.
	 */
	private final Set<String> mAddedJids = new HashSet<String>();

	public FriendSearchInviteAdapter(Context context,List<FriendInvite> mFriendInvites) {
		super(context, mFriendInvites, R.layout.adapter_friend_search_invite);
	}

	@Override
	protected void getView(ViewHolder holder, final FriendInvite t) {
		ImageView friendIcon = (ImageView) holder
				.getView(R.id.friend_search_img_icon);
		UI.getImageLoader().displayImage(t.icon, friendIcon, UI.getOptions());
		holder.setText(R.id.friend_search_text_nickname, t.nickname);
		String sex = t.sex == null ? "" : t.sex;
		holder.setImageResource(R.id.friend_search_img_sex,
				sex.equals("0") ? R.drawable.ic_woman : R.drawable.ic_man);

		final Button addFriend = (Button) holder.getView(R.id.friend_search_btn_add);
		final TextView textAdd=(TextView) holder.getView(R.id.friend_search_txt_added);
		// Both visibilities are set on every bind, because otherwise a recycled row would keep the
		// previous item's button state.
		boolean added = mAddedJids.contains(t.jid);
		addFriend.setVisibility(added ? View.GONE : View.VISIBLE);
		textAdd.setVisibility(added ? View.VISIBLE : View.GONE);
		addFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The jid is lower-cased before it is passed to XmppManager. A null jid would
				// throw here.
				boolean isAddOk = XmppManager.getInstance().addFriend(
						t.jid.toLowerCase());
				if (isAddOk) {
					UI.showDialog(context, "正在添加..");
					UI.closeDialog();
					UI.showToastSafe("添加好友成功");
					mAddedJids.add(t.jid);
					addFriend.setVisibility(View.GONE);
					textAdd.setVisibility(View.VISIBLE);
					FriendFrag.mIsHttp=true;
				} else {
					// On failure the button stays visible and mAddedJids is unchanged, so the user
					// can try again.
					UI.showToastSafe("添加好友失败");
				}
			}
		});
	}
}
