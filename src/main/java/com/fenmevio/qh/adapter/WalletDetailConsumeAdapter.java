/*
 * Binds balance-history entries to rows of adapter_wallet_consume. Each row shows the amount,
 * signed and coloured by direction, together with its type and time.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.WalletConsume;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.List;

/**
 * @function:余额明细
 */
public class WalletDetailConsumeAdapter extends BaseMyAdapter<WalletConsume.ConsumeItem> {

	public WalletDetailConsumeAdapter(Context context, List<WalletConsume.ConsumeItem> list) {
		super(context, list, R.layout.adapter_wallet_consume);
	}

	@Override
	protected void getView(ViewHolder holder, WalletConsume.ConsumeItem item) {
		// The coin view is fetched directly because it needs a colour as well as text.
		TextView textCoin = holder.getView(R.id.wallet_consume_text_coin);
		// flag true 支出, false 收入
		if (item.flag) {
			textCoin.setText("-" + item.coin);
			textCoin.setTextColor(Color.parseColor("#F6716E"));
		} else {
			textCoin.setText("+" + item.coin);
			textCoin.setTextColor(Color.parseColor("#88C256"));
		}
		holder.setText(R.id.wallet_consume_text_type, item.type)
				.setText(R.id.wallet_consume_text_subtime, item.subtime);
	}

}
