/*
 * Shows games as single-choice check boxes in a grid. Outside edit mode the first game starts
 * checked; after that, the id kept in checkedTag is checked again whenever its row is rebound. In
 * edit mode, the box whose id equals the host's gameId is checked. A click unchecks all tracked
 * boxes, checks the clicked one, leaves edit mode and calls getNextData with the game id and 1.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellEditUI;
import com.fenmevio.qh.db.bean.Game;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SellerEditGameAdapter extends BaseMyAdapter<Game> {

	public SellEditUI ui;
	public boolean isFrist=true;
	List<CheckBox> boxs; 
	/**
	 * Tag (game id) of the last checked box. It is compared with equals, so a boxed Integer tag
	 * matches by value.
	 */
	private Object checkedTag;
	
	public SellerEditGameAdapter(Context context, List<Game> list) {
		super(context, list, R.layout.adapter_sell_edit_grid);
		ui=(SellEditUI) context;
		boxs=new ArrayList<CheckBox>(); 
	}

	@Override
	protected void getView(ViewHolder holder, final Game t) {
		holder.getView(R.id.id_edit).setVisibility(View.GONE);
		final CheckBox box = (CheckBox) holder.getView(R.id.id_checkbox);
		box.setVisibility(View.VISIBLE);
		
		box.setText(t.getGameName());
		box.setTag(t.getId());
		boxs.add(box);
		// The view may be recycled, so its check and colour are reset before deciding.
		box.setChecked(false);
		box.setTextColor(Color.parseColor("#727272"));
		if(!ui.isUpdate){
			// isFrist is cleared on the first match, so position 0 is the default only until any
			// box has been checked.
			if((isFrist && holder.getPosition()==0) || box.getTag().equals(checkedTag)){
				box.setChecked(true);
				box.setTextColor(Color.parseColor("#ffffff"));
				isFrist=false;
				checkedTag=box.getTag();
			}
		}else{
			if(t.getId()==ui.gameId){
				box.setChecked(true);
				box.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unCheckAll();
				final CheckBox box = (CheckBox)v;
				box.setChecked(true);
				box.setTextColor(Color.parseColor("#ffffff"));
				ui.isUpdate=false;
				checkedTag=v.getTag();
				isFrist=false;
				ui.getNextData((Integer)v.getTag(), 1);
			}
		});
	}

	public void unCheckAll(){
		for(CheckBox item:boxs){
			item.setChecked(false);
			item.setTextColor(Color.parseColor("#727272"));
		}
	}
}
