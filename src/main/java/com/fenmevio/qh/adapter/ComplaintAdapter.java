/*
 * Lists complaint reasons as checkboxes, each labelled with one string from the list.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.fenmevio.qh.R;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.List;

public class ComplaintAdapter extends BaseMyAdapter<String>{

	public ComplaintAdapter(Context context, List<String> list) {
		super(context, list, R.layout.adapter_complaint);	
	}

	@Override
	public void getView(ViewHolder holder,  String t) {
		final CheckBox checkBox = (CheckBox) holder .getView(R.id.id_checkbox);
		checkBox.setText(t);
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text colour follows the checked state only after a click: white when
				// checked, grey #727272 when unchecked. Binding sets no colour.
				if(checkBox.isChecked()){
					checkBox.setTextColor(Color.WHITE);
				}else{
					checkBox.setTextColor(Color.parseColor("#727272"));
				}
				
			}
		});
		
	}

}
