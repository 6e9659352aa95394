/*
 * Fills one search result row from a FragSearchItem: location, price, nickname and several badge
 * icons driven by integer flags. It also draws a row of star images whose count is the item's star
 * value. The avatar is loaded through the image loader from a thumbnail URL. A listener switches
 * the icon from content size while loading to parent size once the image arrives.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.FragSearchData;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ImageLoaderConfig;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.UI;

import java.util.List;

public class FragSearchResultAdapter extends
		BaseMyAdapter<FragSearchData.FragSearchItem> {

	public FragSearchResultAdapter(Context context,
			List<FragSearchData.FragSearchItem> data) {
		super(context, data, R.layout.adapter_frag_search_result);

	}

	@Override
	protected void getView(ViewHolder holder, FragSearchData.FragSearchItem t) {
		holder.setText(R.id.frag_search_id_text_location, t.location);
		final ImageView icon = (ImageView) holder.getView(R.id.icon);
		// Only is_host == 1 shows the background layout; any other value hides it.
		if (t.is_host == 1) {
			holder.getView(R.id.frag_search_id_layout_bg).setVisibility(
					View.VISIBLE);
		} else {
			holder.getView(R.id.frag_search_id_layout_bg).setVisibility(
					View.GONE);
		}
		// Each of has_video, is_video and is_sound hides its icon when 0 and shows it for any
		// other value.
		holder.getView(R.id.frag_search_id_img_has_video).setVisibility(
				t.has_video == 0 ? View.GONE : View.VISIBLE);

		holder.getView(R.id.frag_search_id_img_video).setVisibility(
				t.is_video == 0 ? View.GONE : View.VISIBLE);
		holder.getView(R.id.frag_search_id_img_sound).setVisibility(
				t.is_sound == 0 ? View.GONE : View.VISIBLE);

		ImageView imgReality = (ImageView) holder
				.getView(R.id.frag_search_id_reality);
		// When is_reality is 0 the badge is hidden. A value of 1 picks ic_yanzheng, and any other
		// nonzero value picks ic_guan.
		if (t.is_reality == 0) {
			imgReality.setVisibility(View.GONE);
		} else {
			imgReality.setVisibility(View.VISIBLE);
			imgReality.setImageDrawable(UI
					.getResources()
					.getDrawable(
							t.is_reality == 1 ? R.drawable.ic_yanzheng
									: R.drawable.ic_guan));
		}

		holder.setText(R.id.frag_search_id_text_price, t.price + "优币/小时")
				.setText(R.id.frag_search_id_text_nickname, t.nickname);
		LinearLayout layout = (LinearLayout) holder
				.getView(R.id.frag_search_id_layout_level);
		// Recycled rows still hold the stars of the item they showed before, so they are cleared
		// before being rebuilt. For example, star = 3 adds three 15dp by 15dp images, and star <=
		// 0 adds none.
		layout.removeAllViews();
		for (int i = 0; i < t.star; i++) {
			ImageView img = new ImageView(context);
			img.setImageResource(R.drawable.ic_star);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					UI.dip2px(15), UI.dip2px(15));
			img.setLayoutParams(params);
			layout.addView(img);
		}
		// The thumbnail parameters are appended to t.icon exactly as given, each starting with
		// '&'.
		String iconUrl = t.icon + "&iopcmd=thumbnail" + "&type=1"
				+ "&scale=40";

		UI.getImageLoader().displayImage( iconUrl, icon,
				ImageLoaderConfig.optionsDefault(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						// While the image loads, the icon is sized to its content. Success
						// switches it to fill its parent, while failure and cancel leave it at
						// content size.
						icon.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
						icon.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
						icon.requestLayout();
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						icon.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
						icon.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
						icon.requestLayout();
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});

	}

}
