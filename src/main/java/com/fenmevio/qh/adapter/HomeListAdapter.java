/*
 * Binds a Home.HomeItem to a list row through BaseMyAdapter's ViewHolder. It works like the grid
 * cell, except that an empty signature is shown as a single space, the price carries only the 优币
 * unit, and the avatar loads without a resize listener.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.Home;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ImageLoaderConfig;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.util.List;

public class HomeListAdapter extends BaseMyAdapter<Home.HomeItem>
{

	public HomeListAdapter(Context context, List<Home.HomeItem> list)
	{
		super(context, list, R.layout.adapter_home_list);
	}

	@Override
	protected void getView(ViewHolder holder, Home.HomeItem t)
	{
		ImageView avatar = holder.getView(R.id.home_img_avatar);

		// 显示网红标识
		holder.getView(R.id.home_list_layout_bg2).setVisibility(
				t.is_host == 0 ? View.GONE : View.VISIBLE);

		LinearLayout layout = holder.getView(R.id.home_layout_level);

		// An empty autograph is shown as a single space, and a price of 30 is shown as 30优币.
		holder.setText(R.id.home_text_content,
				StringUtils.isEmpty(t.autograph) ? " " : t.autograph)
				.setText(R.id.home_text_nickname, t.nickname)
				.setText(R.id.home_text_price, t.price + "优币");

		// 显示拍卖标识
		holder.getView(R.id.home_list_img_auction).setVisibility(
				t.is_auction == 0 ? View.GONE : View.VISIBLE);
		// 显示视频标识
		holder.getView(R.id.home_list_img_video).setVisibility(
				t.is_video == 0 ? View.GONE : View.VISIBLE);
		// 显示声音标识
		holder.getView(R.id.home_list_img_sound).setVisibility(
				t.is_sound == 0 ? View.GONE : View.VISIBLE);
		
		
		// 显示认证标识
		ImageView imgReality = holder.getView(R.id.home_list_img_reality);
		// An is_reality of 0 hides the badge, 1 shows ic_yanzheng, and any other value shows
		// ic_guan.
		if (t.is_reality == 0)
		{
			imgReality.setVisibility(View.GONE);
		}
		else
		{
			imgReality.setVisibility(View.VISIBLE);
			imgReality.setImageDrawable(UI.getResources().getDrawable(
					t.is_reality == 1 ? R.drawable.ic_yanzheng
							: R.drawable.ic_guan));
		}
		
		ImageLoader.getInstance().displayImage(t.avatar, avatar,
				ImageLoaderConfig.optionsDefault());

		// The stars from a previous bind are cleared before the row is rebuilt, so a reused row
		// shows exactly star icons.
		layout.removeAllViews();

		// 星级个数
		for (int i = 0; i < t.star; i++)
		{
			ImageView img = new ImageView(context);
			img.setImageResource(R.drawable.ic_star);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					UI.dip2px(14), UI.dip2px(14));
			img.setLayoutParams(params);
			layout.addView(img);
		}

	}

}
