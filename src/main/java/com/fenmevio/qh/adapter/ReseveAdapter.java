/*
 * Shows a list of booking time slots on the seller info screen, with an extra "start now" entry at
 * position 0. Positions from 1 up map to mList[position-1]. Choosing "start now" clears every slot
 * selection, while choosing a slot removes the "start now" highlight and sets playNow to false.
 * The shared state is playNow, playNowLayout, selectReseve and selectView, and each item's checked
 * flag. The context must be a SellerInfoUI.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellerInfoUI;
import com.fenmevio.qh.bean.ReseveForBuyer;
import com.fenmevio.qh.bean.ReseveForBuyer.TimeData.ReseveItem;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class ReseveAdapter extends BaseAdapter {
	public Context mContext;
	public List<ReseveItem> mList;
	public static final int NORMAL_ADD=0;//现在开始
	public static final int NORMAL_ITEM=1;//普通条目
	public List<View> selectView;
	public List<ReseveItem> selectReseve;
	/**
	 * Host screen, taken by casting the context. Its getSellStatus value of 1 is treated as idle.
	 */
	public SellerInfoUI ui;
	/**
	 * True while "start now" is the current choice.
	 */
	public boolean playNow;
	/**
	 * Background view of the "start now" row, kept so that its highlight can be removed when a
	 * slot is picked.
	 */
	public RelativeLayout playNowLayout;
	public ReseveAdapter(Context context ,List<ReseveItem> list){
		this.mContext=context;
		this.mList=list;
		this.selectView=new ArrayList<View>();
		this.selectReseve=new ArrayList<ReseveForBuyer.TimeData.ReseveItem>();
		ui=(SellerInfoUI) context;
	}
	
	@Override
	public int getCount() {
		// One extra row for the "start now" entry.
		return mList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		if (position ==0) {
			return NORMAL_ADD;
		}
		return NORMAL_ITEM;
	}
	@Override
	public int getViewTypeCount() {
		// BaseAdapter's default of 1 plus 1 gives the two types declared above.
		return super.getViewTypeCount()+1;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, position, convertView,
				parent, R.layout.adapter_popup_reseve);
		
		TextView txtBeginDay= (TextView) holder.getView(R.id.txt_begin_day);
		TextView txtBeginTime= (TextView) holder.getView(R.id.txt_begin_time);
		TextView txtEndDay= (TextView) holder.getView(R.id.txt_end_day);
		TextView txtEndTime= (TextView) holder.getView(R.id.txt_end_time);
		TextView txtPlayNow= (TextView) holder.getView(R.id.txt_play_now);
		
		final LinearLayout layout= (LinearLayout) holder.getView(R.id.layout_grid_reseve_time);
		final RelativeLayout layoutBg= (RelativeLayout) holder.getView(R.id.layout_bg);
		
		if (getItemViewType(position)==NORMAL_ADD) {
			txtPlayNow.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			txtPlayNow.setText("马上开始");
			// The gray background is set only when the seller is not idle. No branch restores the
			// default background.
			if(ui.getSellStatus()!=1){//不为空闲
				txtPlayNow.setBackgroundResource(R.drawable.draw_border_gray_bg_2);
			} 
			layoutBg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The status is checked again on click, because it is read when the row is
						// bound and can change after that.
						if(ui.getSellStatus()!=1){
							UI.showToastSafe("卖家正在陪玩中，不能购买马上陪玩");
							return;
						}
						layoutBg.setBackgroundResource(R.drawable.draw_border_red_bg_2);
						// The earlier slot highlights and lists are cleared, then every item is
						// marked unchecked so that rows bound later do not show them in red.
						clearAllTime();
						playNowLayout=layoutBg;
						playNow=true;
						for (ReseveItem reseve : mList) {
							reseve.checked=false;
						}
						
					}
				});
			
			
		}else if(getItemViewType(position)==NORMAL_ITEM){
			layout.setVisibility(View.VISIBLE);
			txtPlayNow.setVisibility(View.GONE);
			// The index is shifted by one for the "start now" row.
			final ReseveItem reseve=mList.get(position-1);
			txtBeginDay.setText(reseve.beginBox.title);
			txtBeginTime.setText(reseve.beginBox.desc);
			txtEndDay.setText(reseve.endBox.title);
			txtEndTime.setText(reseve.endBox.desc);
			
			// Background order of precedence: selected shows red, then booked shows gray, and
			// otherwise white.
			if (reseve.checked) {  //已选中
				layout.setBackgroundResource(R.drawable.draw_border_red_bg_2);
			}else if(reseve.display==1){ //已被预定 
				layout.setBackgroundResource(R.drawable.draw_border_gray_bg_2);
			}else{//未被选中
				layout.setBackgroundResource(R.drawable.draw_border_white_bg);
			}
			layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Booked slots cannot be selected, and the click changes nothing.
						if(reseve.display==1){ //已被预定 
							UI.showToastSafe("该时间段已被预定，请选择其他时间段");
							return;
						}
						if (playNow) {//如果是马上开始，则取消马上开始的选中状态
							if (playNowLayout!=null) {
								playNowLayout.setBackgroundResource(R.drawable.draw_border_white_bg);
							}
						}
						// Each click toggles the slot. selectReseve and selectView are changed
						// together, so they stay in step.
						if (!reseve.checked) {//若当前为非选中状态，则进行选中
							selectReseve.add(reseve);
							selectView.add(layout);
							layout.setBackgroundResource(R.drawable.draw_border_red_bg_2);
							reseve.checked=true;
						}else if(reseve.checked){//若当前为选中状态，则取消选中状态
							selectReseve.remove(reseve);	
							selectView.remove(layout);
							layout.setBackgroundResource(R.drawable.draw_border_white_bg);
							reseve.checked=false;
						}
						
						// playNow ends false after any slot click, whether the slot was selected
						// or deselected.
						playNow=false;
					}
			});
			
			
		}
		return holder.getConvertView();
		
	}
	
	/**
	 * 去除已选的，清空集合
	 */
	public void clearAllTime(){
		// Only the recorded views get their white background back. Items' checked flags are not
		// changed here.
		for (View view : selectView) {
			view.setBackgroundResource(R.drawable.draw_border_white_bg);
		}
		selectReseve.clear();
		selectView.clear();
	}
}
