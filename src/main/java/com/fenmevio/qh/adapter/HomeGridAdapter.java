/*
 * Binds a Home.HomeItem to a grid cell through BaseMyAdapter's ViewHolder. Its integer flags
 * toggle the host background and the video, sound, auction and verification badges, and the price,
 * signature and nickname are filled in. The avatar is loaded with a listener that resizes the
 * image view, and the star row is rebuilt on each bind.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.Home;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ImageLoaderConfig;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.util.List;

public class HomeGridAdapter extends BaseMyAdapter<Home.HomeItem>
{

	public HomeGridAdapter(Context context, List<Home.HomeItem> list)
	{
		super(context, list, R.layout.adapter_home_grid);
	}

	@Override
	protected void getView(ViewHolder holder, Home.HomeItem t)
	{
		LinearLayout layout = holder.getView(R.id.home_layout_level);

		ImageView avatar = holder.getView(R.id.home_img_avatar);
		// Any non-zero is_host shows the second background; only 0 hides it.
		holder.getView(R.id.home_grid_layout_bg2).setVisibility(
				t.is_host == 0 ? View.GONE : View.VISIBLE);

		// 显示视频标识
		holder.getView(R.id.home_grid_img_video).setVisibility(
				t.is_video == 0 ? View.GONE : View.VISIBLE);
		// 显示声音标识
		holder.getView(R.id.home_grid_img_sound).setVisibility(
				t.is_sound == 0 ? View.GONE : View.VISIBLE);
		// 显示拍卖标识
		holder.getView(R.id.home_grid_img_auction).setVisibility(
				t.is_auction == 0 ? View.GONE : View.VISIBLE);
		ImageView imgReality = holder.getView(R.id.home_grid_img_reality);
		// 显示认证标识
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

		// 显示价格
		holder.setText(R.id.home_text_price, t.price + "优币/小时")
				.setText(R.id.home_text_content, t.autograph
				).setText(R.id.home_text_nickname, t.nickname);

		ImageLoader.getInstance().displayImage(t.avatar, avatar,
				ImageLoaderConfig.optionsDefault(), new ImageLoadingListener()
				{

					@Override
					public void onLoadingStarted(String imageUri, View view)
					{
						// While the image is loading, the view wraps its content.
						view.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason)
					{
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage)
					{
						// Once loading completes, the view is stretched to fill its parent only
						// when the item has a non-empty avatar URL.
						if (!StringUtils.isEmpty(t.avatar))
						{
							view.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view)
					{
					}
				});

		// Held views may be reused, so the old stars must be cleared first; without this, stars
		// from earlier binds would pile up.
		layout.removeAllViews();

		// One 14dp star is added per unit of star, so 3 gives three icons, and 0 or a negative
		// value gives none.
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
