/*
 * Shows nearby users as rows of adapter_nearby_friend with avatar, nickname, gender icon, a
 * distance band and a friend state. The state comes from friendSearchUitls, the list object passed
 * in by the caller: a matching jid with isFriend "1" shows the already-added text, any other match
 * shows the request-sent text, and no match shows the add button. A successful invite appends an
 * entry with isFriend "2", so a later rebind keeps the request-sent state. The avatar click casts
 * the context to AddFriendNearbyUI, so any other context fails there.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevio.qh.AddFriendNearbyUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.SellerInfoUI;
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

public class NearbyFriendAdapter extends BaseMyAdapter<FriendSearch.FriendSearchItem> {

	public List<FriendSearchUitl> friendSearchUitls;

	public NearbyFriendAdapter(Context context, List<FriendSearch.FriendSearchItem> list, List<FriendSearchUitl> friendSearchUitls) {
		super(context, list, R.layout.adapter_nearby_friend);
		this.friendSearchUitls = friendSearchUitls;
	}

	@Override
	protected void getView(ViewHolder holder, final FriendSearch.FriendSearchItem t) {
		
		ImageView avatar=(ImageView) holder.getView(R.id.nearby_friend_img_avatar);
		 //加载图片  
	      UI.getImageLoader().displayImage(t.avatar,avatar, ImageLoaderConfig.friendOptionsRound());  
	      
	      avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle  bd = new Bundle();
					bd.putInt("member_id",0);
					bd.putString("jid", t.jid);
					
					((AddFriendNearbyUI) context).skipActivity(SellerInfoUI.class,bd);
				}
			});
		
		holder.setText(R.id.nearby_friend_text_nickname, t.nickname);
		
		final Button addFriend = (Button) holder.getView(R.id.nearby_friend_btn_add);
		//0女 1男  2保密
		ImageView sexImg=(ImageView) holder.getView(R.id.nearby_friend_img_sex);
		// An empty gender or "2" hides the icon, "0" shows the woman icon, and any other value
		// shows the man icon.
		if(StringUtils.isEmpty(t.gender) || t.gender.equals("2")){
			sexImg.setVisibility(View.GONE);
		}else{
			sexImg.setVisibility(View.VISIBLE);
			sexImg.setImageResource(t.gender.equals("0")?R.drawable.ic_woman:R.drawable.ic_man);
		}
		
		
		final TextView textAdd = (TextView) holder.getView(R.id.nearby_friend_txt_already_add);
		final TextView textRequest = (TextView) holder.getView(R.id.nearby_friend_txt_request_add);
		holder.setText(R.id.nearby_friend_text_distance, getDistance(t.distance));
		
		if(friendSearchUitls.size()>0){
			// Jids compare case-insensitively, and a match leaves the loop through break, so the
			// last-index branch only runs when no entry matched and then shows the add button.
			for(int i=0;i<friendSearchUitls.size();i++){
				
				String jid = friendSearchUitls.get(i).jid.toLowerCase();
				
				if(jid != null && jid.toLowerCase().equals(t.jid.toLowerCase())){
					if(friendSearchUitls.get(i).isFriend.equals("1")){
						textAdd.setVisibility(View.VISIBLE);
						addFriend.setVisibility(View.GONE);
						textRequest.setVisibility(View.GONE);
						break;
					}else {
						textAdd.setVisibility(View.GONE);
						addFriend.setVisibility(View.GONE);
						textRequest.setVisibility(View.VISIBLE);
						break;
					}
				}
				
				if(i == (friendSearchUitls.size()-1)){
					textAdd.setVisibility(View.GONE);
					addFriend.setVisibility(View.VISIBLE);
					textRequest.setVisibility(View.GONE);
				}
			}
		}else {
			textAdd.setVisibility(View.GONE);
			addFriend.setVisibility(View.VISIBLE);
			textRequest.setVisibility(View.GONE);
		}
		
		addFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The invite uses the lower-cased jid, like the comparison above, and on success
				// the row switches to request-sent at once, without waiting for a rebind.
				boolean result = XmppManager.getInstance().addInvite(t.jid.toLowerCase());
				if (result) {
					addFriend.setVisibility(View.GONE);
					textAdd.setVisibility(View.GONE);
					textRequest.setVisibility(View.VISIBLE);
					
					FriendSearchUitl friendSearchUitl = new FriendSearchUitl();
					friendSearchUitl.jid = t.jid.toLowerCase();
					friendSearchUitl.isFriend = "2";
					
					friendSearchUitls.add(friendSearchUitl);
					FriendFrag.mUnreadCound = true;
				} else {
					UI.showToastSafe("邀请好友失败");
				}
			}
		});
		
		
	}
	
	/**
	 * 根据距离返回范围描述
	 */
	private String getDistance(String distance){
		// Values are read as kilometres: 0.5 gives "500米之内", 1 gives "1000米之内", 3.7 gives "4公里之内",
		// 47.2 gives 47/10%10 = 4 and so "50公里之内", 100 gives "100公里之内", anything larger "100公里以外".
		// A null or unparsable string is returned unchanged.
		try{
			if(distance != null){
				float fDis = Float.parseFloat(distance);
				
				if(fDis <= 1){
					int dis = (int) (fDis*1000);
					distance = dis+"米之内";
					
				}else if(fDis >= 1 && fDis <10){
					int dis = (int) (fDis);
					distance = (dis+1)+"公里之内";
					
				}else if(fDis == 10 ){
					distance = "10公里之内";
					
				}else if(fDis > 10 && fDis < 100){
					int dis = (int) (fDis);
					dis = dis/10%10;
					distance = (dis+1)+"0公里之内";
					
				}else if(fDis == 100){
					distance = "100公里之内";
					
				}else {
					distance = "100公里以外";
				}
			}
		}catch(NumberFormatException e){
		}
		
		return distance;
	}
}
