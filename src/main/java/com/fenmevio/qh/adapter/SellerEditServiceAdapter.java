/*
 * Shows services as single-choice check boxes and calls the host's getNextData with the clicked
 * service id and 3. On binding, the check follows a fixed priority. A clicked id kept in checkedId
 * wins. Failing that, position 0 is checked outside edit mode, or the host's serviceId in edit
 * mode.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellEditUI;
import com.fenmevio.qh.db.bean.GameService;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SellerEditServiceAdapter extends BaseMyAdapter<GameService> {
	public SellEditUI ui;
	public boolean isFrist=true;
	List<CheckBox> boxs; 
	/**
	 * Null until a box is clicked in the current list.
	 */
	private Integer checkedId;
	
	public SellerEditServiceAdapter(Context context, List<GameService> list) {
		super(context, list, R.layout.adapter_sell_edit_grid);
		ui=(SellEditUI) context;
		boxs=new ArrayList<CheckBox>();
	}
	public void setList(List<GameService> list) {
		this.list = list;
		// Dropping the kept id sends the default back to position 0 or to serviceId.
		checkedId=null;
	}
	@Override
	protected void getView(ViewHolder holder, final GameService t) {
		System.out.println(holder.getPosition());
		View edit = holder.getView(R.id.id_edit);
		edit.setVisibility(View.GONE);
		final CheckBox box = (CheckBox) holder.getView(R.id.id_checkbox);
		box.setVisibility(View.VISIBLE);
		box.setText(t.getServiceName());
		box.setTag(t.getId());
		boxs.add(box);
		
		box.setChecked(false);
		box.setTextColor(Color.parseColor("#727272"));
		if(checkedId!=null){
			// Compared with equals because checkedId is a boxed Integer.
			if(checkedId.equals(t.getId())){
				box.setChecked(true);
				box.setTextColor(Color.parseColor("#ffffff"));
			}
		}else if(!ui.isUpdate){
			if(holder.getPosition()==0){
				box.setChecked(true);
				isFrist=false;
				box.setTextColor(Color.parseColor("#ffffff"));
			}
		}else{
			if(t.getId()==ui.serviceId){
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
				checkedId=(Integer)v.getTag();
				ui.getNextData((Integer)v.getTag(), 3);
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
