package com.fenmevio.qh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.Friend;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.util.List;

/**
 * Uses the same layout as FriendAdapter but has no header rows: every row hides the layout's letter
 * and sets the avatar, the nickname and the sex icon.
 */
public class FriendListAdapter extends BaseMyAdapter<Friend> {

	public FriendListAdapter(Context context, List<Friend> data) {
		super(context, data, R.layout.adapter_friend);
	}

	@Override
	protected void getView(ViewHolder holder, Friend t) {
		ImageView avatar=(ImageView) holder.getView(R.id.friend_img_avatar);
		TextView name=(TextView) holder.getView(R.id.friend_text_nickname);
		TextView tInitial=(TextView) holder.getView(R.id.friend_text_index);
		tInitial.setVisibility(View.GONE);
		name.setText(t.nickname);
		
		UI.getImageLoader().displayImage(t.icon, avatar, UI.getOptions());
		String sex=StringUtils.isEmpty(t.sex) ? "" : t.sex;
		//sex 1或者空为男
		holder.setImageResource(R.id.friend_img_sex, sex.equals("0")? R.drawable.ic_woman:R.drawable.ic_man);//0为女生
		holder.getView(R.id.friend_layout);
	}
}
