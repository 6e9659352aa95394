/*
 * Shows two kinds of rows in one list. An item with a non-empty initial becomes a letter header
 * that shows only the index text. Any other item becomes a friend row with a round avatar, a
 * nickname and a sex icon.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.Friend;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ImageLoaderConfig;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.util.List;

public class FriendAdapter extends BaseMyAdapter<Friend> {

	public FriendAdapter(Context context, List<Friend> data) {
		super(context, data, R.layout.adapter_friend);
	}

	@Override
	protected void getView(ViewHolder holder, Friend t) {
		ImageView avatar=(ImageView) holder.getView(R.id.friend_img_avatar);
		TextView name=(TextView) holder.getView(R.id.friend_text_nickname);
		TextView tInitial=(TextView) holder.getView(R.id.friend_text_index);
		
		// The avatar load is started for every item, header rows included.
		UI.getImageLoader().displayImage(t.icon, avatar,
				ImageLoaderConfig.friendOptionsRound());
		
		View friendList=holder.getView(R.id.friend_layout);
		if (!StringUtils.isEmpty(t.initial)) {
			tInitial.setVisibility(View.VISIBLE);
			// Both branches set both visibilities because a recycled view may last have shown the
			// other kind of row.
			friendList.setVisibility(android.view.View.GONE);
			// The header is made non-focusable and has its click listener removed, so it takes no
			// focus and has no click handler of its own.
			tInitial.setFocusable(false);
			tInitial.setOnClickListener(null);
			tInitial.setText(t.initial);
		}else{
			friendList.setVisibility(View.VISIBLE);
			tInitial.setVisibility(View.GONE);
			String sex=StringUtils.isEmpty(t.sex)?"":t.sex;
			// A sex value of "0" shows the woman icon; a null or empty value, or any other value,
			// shows the man icon.
			holder.setImageResource(R.id.friend_img_sex, sex.equals("0")? R.drawable.ic_woman:R.drawable.ic_man);//0为女生
			name.setText(t.nickname);
		}
		
	}
}
