/*
 * Shows preset levels as check boxes plus one text field, marked by the value -1, for a custom
 * level. Both report the chosen level to the host through getNextData with 5. The first binding of
 * position 0 makes that preset selectBox; clicking another preset moves selectBox, and typing
 * digits in the field unchecks it. Empty field text falls back to selectBox's tag, so selectBox
 * must be set before the field's text changes.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellEditUI;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.StringUtils;

import java.util.List;

public class SellerEditLevelAdapter extends BaseMyAdapter<Integer> {
	public SellEditUI ui;
	public boolean isFrist=true;
	/**
	 * The preset currently chosen; both the watcher and the click listener read it.
	 */
	CheckBox selectBox;
	/**
	 * Field the current watcher is attached to, so a rebind can detach the watcher from it before
	 * a new one is made.
	 */
	EditText editLevel;
	EditText edit;
	private TextWatcher levelWatcher;
	public SellerEditLevelAdapter(Context context, List<Integer> list) {
		super(context, list, R.layout.adapter_sell_edit_grid);
		ui=(SellEditUI) context;
	}

	public void setList(List<Integer> list) {
		this.list = list;
	}

	@Override
	protected void getView(ViewHolder holder, Integer t) {
		edit = (EditText) holder.getView(R.id.id_edit);
		// -1 marks the cell for entering a custom level
		if(t==-1){
			edit.setVisibility(View.VISIBLE);
			if(ui.isUpdate){
				// In edit mode the field shows the host's stored level; otherwise it starts empty.
				edit.setText(String.valueOf(ui.level));
			}else{
				edit.setText("");
			}
			// Removing the previous watcher from both the old field and this one keeps a single
			// watcher active, so one edit calls getNextData once.
			if(levelWatcher!=null){
				if(editLevel!=null){
					editLevel.removeTextChangedListener(levelWatcher);
				}
				edit.removeTextChangedListener(levelWatcher);
			}
			editLevel=edit;
			View box = holder.getView(R.id.id_checkbox);
			box.setVisibility(View.GONE);
			levelWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					String num = s.toString();
					// Empty or non-numeric text falls back to the checked preset's value. Digits
					// override the preset and uncheck it. A digit string beyond int range is
					// not sent.
					if(StringUtils.isEmpty(num)||!num.matches("[0-9]*")){
						ui.getNextData((Integer)selectBox.getTag(), 5);
					}else{
						selectBox.setChecked(false);
						selectBox.setTextColor(Color.parseColor("#727272"));
						try {
							ui.getNextData(Integer.parseInt(num), 5);
						} catch (NumberFormatException e) {
						}
					}
				}
			};
			edit.addTextChangedListener(levelWatcher);
			
		}else{
			edit.setVisibility(View.GONE);
			final CheckBox box = (CheckBox) holder.getView(R.id.id_checkbox);
			box.setVisibility(View.VISIBLE);
			box.setText(String.valueOf(t));
			box.setTag(t);
			box.setChecked(true);
			// Only the first binding of position 0 sets selectBox, because this class never sets
			// isFrist back to true, not even in setList.
			if(holder.getPosition()==0&&isFrist){
				box.setChecked(true);
				box.setTextColor(Color.parseColor("#ffffff"));
				selectBox=box;
				isFrist=false;
			}
			box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unchecks the previous preset before the clicked box becomes selectBox.
					selectBox.setChecked(false);
					selectBox = (CheckBox)v;
					selectBox.setTextColor(Color.parseColor("#ffffff"));
					ui.isUpdate=false;
					ui.getNextData((Integer)v.getTag(), 5);
					selectBox.setChecked(true);
					selectBox.requestFocus();
					// Clearing the field fires the watcher with empty text, which calls
					// getNextData again with the new selectBox's tag.
					editLevel.setText("");
				}
			});
		}
		
	}
	
}
