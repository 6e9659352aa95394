/*
 * Shows a grid of district check boxes with an extra "all" cell at position 0. The row count is
 * the list size plus one, so item rows read mList at position-1. Selection is single-choice: a
 * click unchecks every box gathered in boxs, checks the clicked one and reports the choice to the
 * host SellEditUI. The host also supplies the edit state (isUpdate, districtId,
 * selectedAllDistrict), so the context passed in must be a SellEditUI.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellEditUI;
import com.fenmevio.qh.db.bean.GameDistrict;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SellerEditDistrectAdapter extends BaseAdapter {
	public List<GameDistrict> mList;
	public final static int NORMAL_ADD = 0;
	public final static int NORMAL_ITEM = 1;
	/**
	 * Every box handed out by getView is appended here, including recycled views bound again, so
	 * unCheckAll reaches every box shown so far.
	 */
	List<CheckBox> boxs;
	public SellEditUI ui;
	
	/**
	 * Set on construction and by setList, and cleared once the "all" cell is bound. Outside edit
	 * mode, the host is told to select all districts only on the first binding after a new list.
	 */
	private boolean isFrist;
	Context mContext;
	public void setList(List<GameDistrict> list) {
		mList = list;
		isFrist=true;
	}

	public SellerEditDistrectAdapter(Context context,List<GameDistrict> list){
		ui=(SellEditUI) context;
		boxs=new ArrayList<CheckBox>();
		mContext=context;
		mList=list;
		isFrist=true;
	}

	@Override
	public int getCount() {
		// The extra row is the "all" cell, so an empty list still shows one cell.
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
		return (position==0?NORMAL_ADD:NORMAL_ITEM);
	}
	
	@Override
	public int getViewTypeCount() {
		// BaseAdapter's default count is 1, so this gives the two types returned by
		// getItemViewType.
		return super.getViewTypeCount()+1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=ViewHolder.get(mContext, position, convertView, parent, R.layout.adapter_sell_edit_grid);
		holder.getView(R.id.id_edit).setVisibility(View.GONE);

		final CheckBox box = (CheckBox) holder.getView(R.id.id_checkbox);
		box.setVisibility(View.VISIBLE);
		
		if(getItemViewType(position)==NORMAL_ADD){
			box.setText("全部");
			// In edit mode, a districtId of 0 means the stored choice is all districts, so the
			// cell is checked and the host is told.
			if(ui.isUpdate){
				isFrist=false;
				if(ui.districtId==0){
					setCheck(box);
					ui.selectedAllDistrict();
				}
			}else{
				if(isFrist){
					ui.selectedAllDistrict();
					isFrist=false;
				}
			}
			if(ui.selectedAllDistrict){
				setCheck(box);
			}
			box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					unCheckAll();
					CheckBox box = (CheckBox)v;
					setCheck(box);
					ui.selectedAllDistrict();
				}
			});
			boxs.add(box);
		}else if(getItemViewType(position)==NORMAL_ITEM){
			final GameDistrict t=mList.get(position-1);
			
			box.setText(t.getDistrictName());
			box.setTag(t.getId());
			// The view may be recycled from another row, so it is reset to unchecked before the
			// edit-mode match is checked.
			box.setChecked(false);
			box.setTextColor(Color.parseColor("#727272"));
			if(ui.isUpdate){
				if(t.getId()==ui.districtId){
					setCheck(box);
				}
			}
			box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ui.unSelectAllDistrict();
					unCheckAll();
					CheckBox box = (CheckBox)v;
					setCheck(box);
					// Leaving edit mode stops later bindings from re-checking the districtId
					// match. The id is sent with 2; the game, service, record and level adapters
					// send 1, 3, 4 and 5.
					ui.isUpdate=false;
					ui.getNextData((Integer)v.getTag(), 2);
				}
			});
			
			boxs.add(box);
		}
		
		return holder.getConvertView();
	}
	

	public void unCheckAll(){
		for(CheckBox item:boxs){
			item.setChecked(false);
			item.setTextColor(Color.parseColor("#727272"));
		}
	}
	public void setCheck(CheckBox box){
		box.setChecked(true);
		box.setTextColor(Color.parseColor("#ffffff"));
	}

}
