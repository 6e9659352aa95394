/*
 * Lists the cards on a seller's detail page, showing area and server, user ID, level and rank.
 * Each empty value shows the placeholder "无".
 */
package com.fenmevio.qh.adapter;

import android.content.Context;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.SellInfo;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.StringUtils;

import java.util.List;

public class SellerDetailsAdapter extends BaseMyAdapter<SellInfo.SellInfoCards> {

	public SellerDetailsAdapter(Context context, List<SellInfo.SellInfoCards> list) {
		super(context, list, R.layout.adapter_seller_details);
	}

	/**
	 * Swaps the list reference without notifying, so the caller must call notifyDataSetChanged to
	 * redraw.
	 */
	public void setList(List<SellInfo.SellInfoCards> list){
		this.list = list;
	}
	
	@Override
	public void getView(ViewHolder holder, SellInfo.SellInfoCards t) {
		String district = getService(t.district_name, t.service_name);
		String userName = StringUtils.isEmpty(t.game_user_id) ? "无" : t.game_user_id;
		String level = StringUtils.isEmpty(t.level) ? "无" : t.level;
		String record = StringUtils.isEmpty(t.record_name) ? "无" : t.record_name;
		
		// getService returns "无" only when both district and service are empty. In that case the
		// "区服:" label is shown before it; otherwise the label is cleared.
		if(district.equals("无")){
			holder.setText(R.id.id_item_main_district, "区服:");
			holder.setText(R.id.id_item_main_area, district);
		}else{
			holder.setText(R.id.id_item_main_district, "");
			holder.setText(R.id.id_item_main_area, district);
		}
		holder.setText(R.id.id_item_main_name_content, userName);
		holder.setText(R.id.id_item_main_lv_content, level);
		holder.setText(R.id.id_item_main_level_record_content, record);
	}
	
	/**
	 * Examples: ("A","B") gives "A:B", (empty,"B") gives "B", ("A",empty) gives "A", and both
	 * empty gives the bare "无" that getView checks for.
	 */
	public String getService(String district, String service) {

		if (!StringUtils.isEmpty(district) && !StringUtils.isEmpty(service)) {
			district = district + ":" + service;
		} else if (StringUtils.isEmpty(district)) {
			district = StringUtils.isEmpty(service) ? "无" : service;
		}
		return district;
	}

}
