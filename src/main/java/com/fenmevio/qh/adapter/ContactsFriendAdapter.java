/*
 * Binds friend-search results: a round avatar that opens SellerInfoUI when tapped, the nickname, a
 * gender icon, and one of three states. The states are already a friend, request sent, or an add
 * button. The state comes from matching the row's jid, ignoring case, against the shared
 * friendSearchUitls list. Tapping add sends an XMPP invite. On success, the row switches to
 * request sent, a record with isFriend "2" is appended to the list, and FriendFrag.mUnreadCound is
 * set.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellerInfoUI;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.FriendSearch;
import com.fenmevio.qh.bean.FriendSearchUitl;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ImageLoaderConfig;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.util.List;

public class ContactsFriendAdapter extends BaseMyAdapter<FriendSearch.FriendSearchItem> {
	
	/**
	 * Known jids with their friend flags, supplied by the caller. The adapter appends to it after
	 * each successful invite. Each entry's jid and isFriend are dereferenced, so they need to be
	 * non-null.
	 */
	public List<FriendSearchUitl> friendSearchUitls;

	public ContactsFriendAdapter(Context context,
			List<FriendSearch.FriendSearchItem> list, List<FriendSearchUitl> friendSearchUitls) {
		super(context, list, R.layout.adapter_friend_search);
		this.friendSearchUitls = friendSearchUitls;
	}

	@Override
	protected void getView(ViewHolder holder, final FriendSearch.FriendSearchItem t) {
		ImageView avatar = (ImageView) holder.getView(R.id.friend_search_img_avatar);
		// The profile is opened by jid, with member_id sent as 0.
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putInt("member_id", 0);
				bundle.putString("jid", t.jid);
				// FriendSearchUI and FrienSearchByContactsUI both show these rows.
				((BaseUI)context).skipActivity(SellerInfoUI.class, bundle);
			}



		});
		UI.getImageLoader().displayImage(t.avatar, avatar, ImageLoaderConfig.friendOptionsRound());
		holder.setText(R.id.friend_search_text_nickname, t.nickname);
		final TextView textRequest=(TextView) holder.getView(R.id.friend_search_txt_request);
		final TextView txtAdd=(TextView) holder.getView(R.id.friend_search_txt_added);
		final Button addFriend=(Button) holder.getView(R.id.friend_search_btn_add);
		ImageView sexImg = (ImageView) holder.getView(R.id.friend_search_img_sex);
		// A gender of "2" or empty hides the icon; "0" shows the woman icon and any other value
		// shows the man icon.
		if (StringUtils.isEmpty(t.gender) || t.gender.equals("2")) {
			sexImg.setVisibility(View.GONE);
		} else {
			sexImg.setVisibility(View.VISIBLE);
			sexImg.setImageResource(t.gender.equals("0") ? R.drawable.ic_woman: R.drawable.ic_man);
		}

		if (friendSearchUitls.size() > 0) {
			// Stops at the first matching jid. The add button is shown only when the last entry is
			// reached with no match. Example: with entries [a, b] and row jid c, i=0 misses and is
			// not last, and i=1 misses and is last, so the add button is shown.
			for (int i = 0; i < friendSearchUitls.size(); i++) {
				String jid = friendSearchUitls.get(i).jid.toLowerCase();
				if (jid != null && jid.equals(t.jid.toLowerCase())) {
					// An isFriend of "1" shows the added text; any other value, such as the "2"
					// written after an invite, shows the request-sent text.
					if (friendSearchUitls.get(i).isFriend.equals("1")) {
						txtAdd.setVisibility(View.VISIBLE);
						addFriend.setVisibility(View.GONE);
						textRequest.setVisibility(View.GONE);

					} else{
						txtAdd.setVisibility(View.GONE);
						addFriend.setVisibility(View.GONE);
						textRequest.setVisibility(View.VISIBLE);

					}
					break;
				} else if (i == friendSearchUitls.size() - 1){
					txtAdd.setVisibility(View.GONE);
					addFriend.setVisibility(View.VISIBLE);
					textRequest.setVisibility(View.GONE);
				}
			}
		} else {
			txtAdd.setVisibility(View.GONE);
			addFriend.setVisibility(View.VISIBLE);
			textRequest.setVisibility(View.GONE);
		}
		
		addFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The invite goes to the lower-cased jid; a false result shows a failure toast and
				// leaves the row unchanged.
				boolean result = XmppManager.getInstance().addInvite(t.jid.toLowerCase());
				if (result) {
					txtAdd.setVisibility(View.GONE);
					textRequest.setVisibility(View.VISIBLE);
					addFriend.setVisibility(View.GONE);
					FriendSearchUitl friendSearchUitl = new FriendSearchUitl();
					friendSearchUitl.jid = t.jid.toLowerCase();
					friendSearchUitl.isFriend = "2";
					// Recording the jid here makes later bindings of this row match it and show
					// request sent in place of the add button.
					friendSearchUitls.add(friendSearchUitl);
					FriendFrag.mUnreadCound = true;
				} else {
					UI.showToastSafe("邀请好友失败");
				}
			}
		});
	}

}
