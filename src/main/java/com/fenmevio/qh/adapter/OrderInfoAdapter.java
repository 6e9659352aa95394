/*
 * Lists an order's price breakdown, filling one adapter_order_info row per
 * OrderInfo.PriceDetailItem with its title and price.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.OrderInfo;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.List;

public class OrderInfoAdapter extends BaseMyAdapter<OrderInfo.PriceDetailItem>{

	public OrderInfoAdapter(Context context, List<OrderInfo.PriceDetailItem> list) {
		super(context, list, R.layout.adapter_order_info);
	}

	@Override
	public void getView(ViewHolder holder, OrderInfo.PriceDetailItem t) {
		// The item is looked up by the holder's position rather than taken from t.
		OrderInfo.PriceDetailItem item = list.get(holder.getPosition());
		holder.setText(R.id.id_text_title, item.title).setText(R.id.id_text_price, item.price);
	}
}
