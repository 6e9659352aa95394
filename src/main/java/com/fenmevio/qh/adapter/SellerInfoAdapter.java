/*
 * Fills a row layout with one seller card's district, service, name, level and record name;
 * setList swaps the backing list, and the base adapter's view holder does the binding.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.SellInfo;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.List;

public class SellerInfoAdapter extends BaseMyAdapter<SellInfo.SellInfoCards> {

	public SellerInfoAdapter(Context context, List<SellInfo.SellInfoCards> list) {
		super(context, list, R.layout.adapter_seller_info);
	}

	public void setList(List<SellInfo.SellInfoCards> list) {
		this.list = list;
	}

	@Override
	protected void getView(ViewHolder holder, SellInfo.SellInfoCards t) {
		holder.setText(R.id.id_item_main_district, t.district_name);
		holder.setText(R.id.id_item_main_area, t.service_name);
		holder.setText(R.id.id_item_main_name_content, t.name);
		// The numeric level is turned into its decimal text before display.
		holder.setText(R.id.id_item_main_lv_content, String.valueOf(t.level));
		holder.setText(R.id.id_item_main_level_record_content, t.record_name);
	}

}
