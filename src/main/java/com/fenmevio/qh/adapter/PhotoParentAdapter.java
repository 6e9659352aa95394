package com.fenmevio.qh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.ImageFolder;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.UI;

import java.util.List;

public class PhotoParentAdapter extends BaseMyAdapter<ImageFolder> {

	

	public PhotoParentAdapter(Context context, List<ImageFolder> list) {
		super(context, list, R.layout.item_photo_parent_grid);
	}

	@Override
	public void getView(ViewHolder holder, ImageFolder t) {
		// 初始化
		ImageView img = (ImageView) holder.getView(R.id.id_img);
		TextView count = (TextView) holder.getView(R.id.id_text_count);
		TextView name = (TextView) holder.getView(R.id.id_text_name);
		ImageView imgStop=(ImageView)holder.getView(R.id.id_img_stop);
		// The folder is read from the list by the holder's position rather than taken from the
		// parameter t.
		ImageFolder item=list.get(holder.getPosition());

		// 设置item背景图片
		UI.getImageLoader().displayImage("file://" + item.path,img);
		// 设置图片总数
		count.setText(item.count+"");
		// 设置文件夹名称
		name.setText(item.name);
		// item.name must not be null here. Both branches set the overlay's visibility.
		if(item.name.equals("视频")){
			imgStop.setVisibility(View.VISIBLE);
		}else{
			imgStop.setVisibility(View.GONE);
		}
	}

	

	

}
