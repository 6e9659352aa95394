/*
 * Shows game records as single-choice check boxes. Outside edit mode, the first row is checked
 * until a choice exists; after that, the row whose id equals checkedId is checked. In edit mode
 * the host's recordId decides. A click unchecks every tracked box, stores the id in checkedId and
 * calls getNextData with it and 4.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellEditUI;
import com.fenmevio.qh.db.bean.GameRecord;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SellerEditRecordAdapter extends BaseMyAdapter<GameRecord> {
	public SellEditUI ui;
	public boolean isFrist=true;
	private int checkedId;
	List<CheckBox> boxs;
	
	public SellerEditRecordAdapter(Context context, List<GameRecord> list) {
		super(context, list, R.layout.adapter_sell_edit_grid);
		ui=(SellEditUI) context;
		boxs=new ArrayList<CheckBox>();
	}


	public void setList(List<GameRecord> list) {
		this.list = list;
		// A new list makes position 0 the default again.
		isFrist=true;
	}

	@Override
	protected void getView(ViewHolder holder, final GameRecord t) {
		View edit = holder.getView(R.id.id_edit);
		edit.setVisibility(View.GONE);
		final CheckBox box = (CheckBox) holder.getView(R.id.id_checkbox);
		box.setVisibility(View.VISIBLE);
		box.setText(t.getRecordName());
		box.setTag(t.getId());
		box.setChecked(false);
		box.setTextColor(Color.parseColor("#727272"));
		boxs.add(box);
		if(!ui.isUpdate){
			// Example: after setList, the row at position 0 with id 7 is checked and checkedId
			// becomes 7. Later bindings check only the row whose id is 7.
			if(isFrist ? holder.getPosition()==0 : t.getId()==checkedId){
				box.setChecked(true);
				isFrist=false;
				checkedId=t.getId();
				box.setTextColor(Color.parseColor("#ffffff"));
			}
		}else{
			if(t.getId()==ui.recordId){
				box.setChecked(true);
				box.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unCheckAll();
				CheckBox box = (CheckBox)v;
				box.setChecked(true);
				box.setTextColor(Color.parseColor("#ffffff"));
				ui.isUpdate=false;
				// Clearing isFrist makes later bindings follow checkedId instead of position 0.
				isFrist=false;
				checkedId=(Integer)v.getTag();
				ui.getNextData((Integer)v.getTag(), 4);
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
