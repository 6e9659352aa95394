/*
 * Shows a grid of local images with check boxes and records which grid positions are checked, up
 * to 10. getSelPos gives callers the live list of selected positions.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.LocalFile;
import com.lidroid.xutils.BitmapUtils;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class PhotoChileAdapter extends BaseMyAdapter<LocalFile> {
	private BitmapUtils http;
	/**
	 * Positions of the checked cells. getSelPos returns this same list object, so callers see any
	 * later changes.
	 */
	private List<Integer> mPos = new ArrayList<Integer>();

	public PhotoChileAdapter(Context context, List<LocalFile> list) {
		super(context, list, R.layout.item_photo_child_grid);
		http = new BitmapUtils(context);
	}

	@Override
	public void getView(final ViewHolder holder, LocalFile t) {
		// 初始化
		ImageView img;

		img = (ImageView) holder.getView(R.id.id_img);
		final CheckBox cb = (CheckBox) holder.getView(R.id.id_checkbox);
		http.display(img, list.get(holder.getPosition()).imgPath);
		// The box is cleared first and then checked only if mPos holds this position. Its state
		// therefore comes from the stored selection, not from whatever the view showed before.
		cb.setChecked(false);

		if (mPos.contains(holder.getPosition()))
			cb.setChecked(true);
		cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// At 10 selections, a box the click has just checked is turned back off and a
				// toast is shown. A box that was unchecked has its position removed.
				if(mPos.size()>=10){
					if (cb.isChecked()) {
						cb.setChecked(false);
						UI.showToastSafe("最多只能上传10个");
						return;
					}else{
						mPos.remove(Integer.valueOf(holder.getPosition()));
					}
				}
				// The box's new state decides whether the position is added or removed.
				// Integer.valueOf makes remove match by value rather than by index.
				if (cb.isChecked()) {
					mPos.add(holder.getPosition());
				} else {
					mPos.remove(Integer.valueOf(holder.getPosition()));

				}

			}
		});

	}

	public List<Integer> getSelPos() {
		return mPos;
	}
}
