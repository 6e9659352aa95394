/*
 * Shows recharge amount strings as check boxes that act as a single choice. The first box bound is
 * checked once. A click unchecks every recorded box, checks the clicked one and stores the index
 * of its text in list, and getPosition returns that index.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.fenmevio.qh.R;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RechargeMoneyAdapter extends BaseMyAdapter<String> {
	/**
	 * Index of the chosen amount. It starts at 0, which matches the first box being checked on the
	 * first bind.
	 */
	private int position = 0;
	/**
	 * One-shot flag, so only the first getView call checks its box.
	 */
	boolean isCheck = true;
	public List<CheckBox> boxs = new ArrayList<CheckBox>();
	public List<String> list;

	public RechargeMoneyAdapter(Context context, List<String> list) {
		super(context, list, R.layout.adapter_recharge_money);
		this.list = list;
	}

	@Override
	protected void getView(ViewHolder holder, String name) {
		final CheckBox checkBox = (CheckBox) holder
				.getView(R.id.id_adapter_recharge_momey_radio);
		// Every bound box is kept so that clearCheckBox can uncheck all of them on a click.
		boxs.add(checkBox);
		checkBox.setText(name);
		if (isCheck) {
			checkBox.setChecked(true);
			isCheck = false;
		}
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearCheckBox();
				checkBox.setChecked(true);
				// The index is found by matching text, so with repeated amounts the last match
				// wins. For example, with ["10","50","10"], clicking "10" stores 2.
				for(int i =0;i<list.size();i++){
					String item = list.get(i);
					if(checkBox.getText().toString().equals(item)){
						setPosition(i);
					}
				}
				
				
				
			}
		});

	}
	private void clearCheckBox(){
		for(CheckBox box:boxs){
			box.setChecked(false);
		}
	}
public void setPosition(int position) {
	this.position = position;
}
public int getPosition() {
	return position;
}
}
