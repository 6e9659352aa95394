/*
 * Binds each friend invitation to a swipeable row showing the avatar, nickname, sex icon and an
 * action button whose label and click handler depend on the invitation's sub, askStatus and
 * recvStatus strings. The context must be a FriendSearchByInviteUI, because it is cast to that
 * type to open SellerInfoUI and to reach its mStateView. Swiping the row from the right reveals
 * the ll layout, and tapping it posts an "ignore" request through HttpManager. On success,
 * ignoreHttpRequest clears two XmppManager flags for the pair, removes the entry from the list
 * shared with the caller, refreshes the view, and switches the host to its EMPTY state once
 * nothing is left.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevio.qh.FriendSearchByInviteUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.SellerInfoUI;
import com.fenmevio.qh.bean.FriendInvite;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.fragment.FriendFrag;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.xmpp.XmppManager;
import com.lanlavia.lib.manager.ImageLoaderConfig;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;
import com.zy.zlistview.adapter.BaseSwipeAdapter;
import com.zy.zlistview.enums.DragEdge;
import com.zy.zlistview.enums.ShowMode;
import com.zy.zlistview.view.ZSwipeItem;

import java.util.List;

import org.jivesoftware.smack.packet.Presence;

public class FriendSearchInviteSwipeAdapter extends BaseSwipeAdapter
{
	private Context context;
	/**
	 * Held by reference: ignoreHttpRequest removes entries from this same list object, so the
	 * caller's list shrinks too.
	 */
	private List<FriendInvite> list;
	public FriendSearchInviteSwipeAdapter(Context context, List<FriendInvite> list)
	{
		this.context = context;
		this.list = list;
	}
	

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position is used as the id, so ids shift down by one for every row after a removed
		// entry.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position)
	{
		// This must be the id of the ZSwipeItem inside the layout inflated by generateView.
		return R.id.adapter_friend_invite_id_swipe_item;
	}

	@Override
	public View generateView(int position, ViewGroup parent)
	{
		return LayoutInflater.from(context).inflate(R.layout.adapter_friend_search_invite_swipe, parent, false);
	}

	@Override
	public void fillValues(final int position, final View convertView)
	{
		
		final FriendInvite friendInvite = list.get(position);
		final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.adapter_friend_invite_id_swipe_item);
		final LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.friend_search_img_icon);
		UI.getImageLoader().displayImage(friendInvite.icon, avatar, ImageLoaderConfig.friendOptionsRound());
		
		avatar.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				Bundle bundle = new Bundle();
				// member_id is passed as 0, and the profile screen receives the invitee through
				// the jid extra.
				bundle.putInt("member_id", 0);
				bundle.putString("jid", friendInvite.jid);
				((FriendSearchByInviteUI)context).skipActivity(SellerInfoUI.class, bundle);
			}
		});
		
		final TextView textNickName = (TextView) convertView.findViewById(R.id.friend_search_text_nickname);
		textNickName.setText(friendInvite.nickname);
		ImageView imgSex = (ImageView) convertView.findViewById(R.id.friend_search_img_sex);
		// An empty sex or "2" hides the icon, "0" shows ic_woman, and any other value shows
		// ic_man; for example, "1" gives ic_man.
		if ( StringUtils.isEmpty(friendInvite.sex) || friendInvite.sex.equals("2"))
		{
			imgSex.setVisibility(View.GONE);
		}
		else
		{
			imgSex.setImageResource((friendInvite.sex == null ? "" : friendInvite.sex).equals("0") ? R.drawable.ic_woman
					: R.drawable.ic_man);
			imgSex.setVisibility(View.VISIBLE);
		}
		
		final Button addFriend = (Button) convertView.findViewById(R.id.friend_search_btn_add);
		// This default label is what the sub-"2" branch shows, since that branch sets no text of
		// its own.
		addFriend.setText("同意");
		final TextView textAdd = (TextView) convertView.findViewById(R.id.friend_search_txt_added);
		final TextView textRqeustAdd = (TextView) convertView.findViewById(R.id.friend_search_txt_request);
		
		// 解析好友关系的状态标志
		String substatus = friendInvite.sub;
		// These are substring tests, so sub, askStatus and recvStatus must be non-null. A value
		// can set several flags at once: an askStatus of "-1" sets both ask_1 and ask1, because it
		// contains "1".
		boolean sub_1 = substatus.indexOf("1") !=-1;
		boolean sub0 = substatus.indexOf("0") !=-1;
		boolean sub2 = substatus.indexOf("2") !=-1;
		boolean sub3 = substatus.indexOf("3") !=-1;
		
		String ask = friendInvite.askStatus;
		boolean ask_1 = ask.indexOf("-1") !=-1;
		boolean ask0 = ask.indexOf("0") !=-1;
		boolean ask1 = ask.indexOf("1") !=-1;
		
		String rec = friendInvite.recvStatus;
		boolean rec_1 = rec.indexOf("-1") !=-1;
		// rec0 is true when recvStatus contains "1", and rec1 when it contains "2"; a recvStatus
		// of "-1" therefore also sets rec0.
		boolean rec0 = rec.indexOf("1") !=-1;
		boolean rec1 = rec.indexOf("2") !=-1;
		
		if (sub0)
		{
			// Case A is a sub containing "0" with an askStatus containing "0": the button is
			// hidden and a pending label is shown instead.
			if (ask0) {//A
				addFriend.setVisibility(View.GONE);
				textRqeustAdd.setVisibility(View.VISIBLE);
				textRqeustAdd.setText("邀请中");
			}
			else if (rec_1) {//B
				addFriend.setVisibility(View.VISIBLE);
				addFriend.setText("邀请");
				textRqeustAdd.setVisibility(View.GONE);
				addFriend.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// addInvite reports success as a boolean. On true, the button is replaced
						// by the textAdd label reading 邀请中; on false, a toast is shown and the
						// button stays.
						boolean result = XmppManager.getInstance().addInvite(
								friendInvite.jid.toLowerCase());
						if (result)
						{
							UI.closeDialog();
							addFriend.setVisibility(View.GONE);
							textAdd.setVisibility(View.VISIBLE);
							textAdd.setText("邀请中");
						}
						else
						{
							UI.showToastSafe("添加好友失败");
						}
					}
				});
			}
			else {//C
				addFriend.setVisibility(View.VISIBLE);
				addFriend.setText("同意");
				textRqeustAdd.setVisibility(View.GONE);
				addFriend.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						boolean result = XmppManager.getInstance().addFriend(
								friendInvite.jid.toLowerCase());
						if (result)
						{
							// On success the static FriendFrag.mIsHttp flag is set, the button is
							// hidden and the added label is shown.
							FriendFrag.mIsHttp = true;
							UI.showDialog(context, "正在添加..");
							UI.closeDialog();
							UI.showToastSafe("添加好友成功");
							addFriend.setVisibility(View.GONE);
							textAdd.setVisibility(View.VISIBLE);
							FriendFrag.mIsHttp = true;
						}
						else
						{
							UI.showToastSafe("添加好友失败");
						}
					}
				});
			}
		}
		else 
		{
			// Case D matches any sub containing "1", which includes "-1". It shows the request
			// label without setting its text, so the label keeps whatever text the view already
			// holds.
			if (friendInvite.sub != null && sub_1) {//D
				addFriend.setVisibility(View.GONE);
				textRqeustAdd.setVisibility(View.VISIBLE);
			}
			else if(friendInvite.sub != null && sub2){
				addFriend.setVisibility(View.VISIBLE);
				textRqeustAdd.setVisibility(View.GONE);
				addFriend.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						boolean result = XmppManager.getInstance().addFriend(
								friendInvite.jid.toLowerCase());
						if (result)
						{
							UI.showDialog(context, "正在添加..");
							UI.closeDialog();
							UI.showToastSafe("添加好友成功");
							addFriend.setVisibility(View.GONE);
							textAdd.setVisibility(View.VISIBLE);
							FriendFrag.mIsHttp = true;
						}
						else
						{
							UI.showToastSafe("添加好友失败");
						}
					}
				});
				
			}else if(friendInvite.sub != null){
			}
			
		}
		
		// Rows slide out from the right edge, which exposes the ll delete layout.
		swipeItem.setShowMode(ShowMode.PullOut);
		swipeItem.setDragEdge(DragEdge.Right);
		// The swipe item closes as soon as the request is sent, while the progress dialog stays
		// open until the request's callback closes it. Both jids are lowercased before they are
		// sent.
		ll.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				UI.showDialog(context, "正在删除中……");
				String rosterID = friendInvite.rosterID;
				ignoreHttpRequest(User.getInstance().jid.toLowerCase(), friendInvite.jid.toLowerCase(),rosterID,position);
				swipeItem.close();
			}
		});
	}

	/**
	 * position is captured when the row is bound, and onSuccess later removes the entry at that
	 * index.
	 */
	private void ignoreHttpRequest(final String userid, final String friendid,String rosterID, final int position)
	{
		RequestParams params = new RequestParams();
		params.addBodyParameter("userid", userid);
		params.addBodyParameter("friendid", friendid);
		params.addBodyParameter("type", "ignore");
		params.addBodyParameter("rosterID", rosterID);
		// A millisecond timestamp and the stored password are sent with every request, alongside
		// the two jids and the roster id.
		params.addBodyParameter("timestamp", String.valueOf(System.currentTimeMillis()));
		params.addBodyParameter("pass", User.getInstance().password);

		HttpManager.getInstance().send("https://203.0.113.10:9091/userclient", params, false,
				new MyRequestCallBack<FriendInvite>()
				{

					@Override
					public void onSuccess(FriendInvite obj)
					{
						UI.closeDialog();
						// Each flag key is the user id, then the friend id, then the string form
						// of the presence type. Both the subscribed and the subscribe keys are
						// reset to false, and only when they are currently set.
						if (XmppManager.getFromName(userid + friendid + Presence.Type.subscribed))
						{
							XmppManager.setFromName(false, userid + friendid + Presence.Type.subscribed);
						}
						if (XmppManager.getFromName(userid + friendid + Presence.Type.subscribe))
						{
							XmppManager.setFromName(false, userid + friendid + Presence.Type.subscribe);
						}
						
					
						// Removing the entry and then calling notifyDataSetChanged keeps getCount
						// and the displayed rows in step.
						list.remove(position);
						notifyDataSetChanged();
						if (list.size() <= 0) {
							((FriendSearchByInviteUI)context).mStateView.setViewState(MultiStateView.ViewState.EMPTY);
						}
					}

					@Override
					public void onFailure(int error, String msg)
					{
						// On failure the entry is kept, and the message passed to onFailure is
						// shown as a toast.
						UI.closeDialog();
						UI.showToastSafe(msg);
					}

				});
		
	}

}
