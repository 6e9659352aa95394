/*
 * Lists the seller's game cards with area and server, level, ID, rank and icon, using the
 * placeholder "无" for each empty value. Each row's edit button opens SellEditUI in edit mode for
 * that card and waits for a result.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellEditUI;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.SellCards;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.StringUtils;

import java.util.List;

public class SellCardsAdapter extends BaseMyAdapter<SellCards.SellCardsData> {

	public SellCardsAdapter(Context context, List<SellCards.SellCardsData> list) {
		super(context, list, R.layout.adapter_sell_cards);
	}

	@Override
	public void getView(ViewHolder holder, SellCards.SellCardsData t) {
		// Reads the card from the list by the holder's position rather than using t, and keeps it
		// final so the click handler sends that card.
		final SellCards.SellCardsData item = list.get(holder.getPosition());
		String id = StringUtils.isEmpty(item.game_user_id) ? "无"
				: item.game_user_id;
		String disAndService = getService(item.district_name, item.service_name);
		String level = StringUtils.isEmpty(item.level) ? "无" : item.level;

		holder.setText(R.id.chat_card_text_area, disAndService);
		holder.setText(R.id.chat_card_text_level, "等级：" + level);
		holder.setText(R.id.chat_card_text_id, "ID：" + id);
		String s = StringUtils.isEmpty(item.record_name) ? "无" : item.record_name;
		
		holder.setImageUrl(R.id.img_game_icon, item.game_icon);
		holder.setText(R.id.chat_card_text_record, "段位：" + s);

		holder.getView(R.id.sell_btn_edit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("isEdit", true);
						// The card goes in as a Serializable with isEdit set to true. The host
						// Context must be a BaseUI, and the result comes back with request code 1.
						bundle.putSerializable("sell_edit", item);
						((BaseUI) context).skipForResult(SellEditUI.class, bundle,
								1);
					}
				});
	}

	/**
	 * Examples: ("A","B") gives "A:B", (empty,"B") gives "B", ("A",empty) gives "A", and both
	 * empty gives the labelled placeholder "区服:无".
	 */
	public String getService(String district, String service) {

		if (!StringUtils.isEmpty(district) && !StringUtils.isEmpty(service)) {
			district = district + ":" + service;
		} else if (StringUtils.isEmpty(district)) {
			district = StringUtils.isEmpty(service) ? "区服:无" : service;
		}
		return district;

	}

}
