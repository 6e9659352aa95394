/*
 * Fills a game-card row with the region text from getService, the level, the id and the rank, and
 * loads the icon from game_icon. The id, level and rank each fall back to "无" when empty. When the
 * adapter was built with isShowEdit true, each row's edit button is shown and opens SellEditUI for
 * a result, with the card under "sell_edit" and isEdit true. Otherwise the button is hidden.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellEditUI;
import com.fenmevio.qh.SellUI;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.SellCards;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.util.List;

public class CardAdapter extends BaseMyAdapter<SellCards.SellCardsData> {

	/**
	 * Set once at construction; it decides for every row whether the edit button is visible and
	 * wired up.
	 */
	private boolean isShowEdit;

	public CardAdapter(Context context, List<SellCards.SellCardsData> list, boolean isShowEdit) {
		super(context, list, R.layout.adapter_chat_card);
		this.isShowEdit = isShowEdit;
	}

	@Override
	protected void getView(ViewHolder holder, final SellCards.SellCardsData t) {

		String id = null;
		if (StringUtils.isEmpty(t.game_user_id)) {
			id = "无";
		} else {
			id = t.game_user_id;
		}
		String disAndService = getService(t.district_name, t.service_name);
		String level =null;
		if (StringUtils.isEmpty(t.level)) {
			level = "无";
		}else{
			level = t.level;
		}
		String record = null;
		if (StringUtils.isEmpty(t.record_name)) {
			record = "无";
		} else {
			record = t.record_name;
		}
		holder.setText(R.id.chat_card_text_area, disAndService);
		holder.setText(R.id.chat_card_text_level, "等级:" + level);
		holder.setText(R.id.chat_card_text_id, "I D:" + id);
		holder.setText(R.id.chat_card_text_record, "段位：" + record);

		ImageView img = (ImageView) holder.getView(R.id.chat_card_img);
		ImageLoader.getInstance().displayImage(t.game_icon, img, UI.getOptions());

		if (isShowEdit){
			holder.getView( R.id.sell_btn_edit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter's context must be a BaseUI, or this click throws
					// ClassCastException; the result comes back under SellUI.REQUEST_CODE.
					Bundle bundle = new Bundle();
					bundle.putBoolean("isEdit", true);
					bundle.putSerializable("sell_edit", t);
					((BaseUI)context).skipForResult(SellEditUI.class, bundle, SellUI.REQUEST_CODE);
				}
			});
			// Visibility is set in both branches, so a row's button state depends only on
			// isShowEdit.
			holder.getView( R.id.sell_btn_edit).setVisibility(View.VISIBLE);
		} else {
			holder.getView( R.id.sell_btn_edit).setVisibility(View.GONE);
		}

	}

	/**
	 * There are four cases. When both district and service are present it returns
	 * "district:service". When only service is present it returns service. When both are empty it
	 * returns "区服:无". When only service is empty it returns district unchanged. Examples:
	 * ("A","B") gives "A:B", and ("", "B") gives "B".
	 */
	public String getService(String district, String service) {
		if (!StringUtils.isEmpty(district) && !StringUtils.isEmpty(service)) {
			district = district + ":" + service;
		} else if (StringUtils.isEmpty(district)) {
			if (!StringUtils.isEmpty(service)) {
				district = service;
			} else {
				district = "区服:无";
			}

		}
		return district;
	}
}
