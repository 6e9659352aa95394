/*
 * Binds each cash-withdrawal record to one row of adapter_wallet_cash: the amount with a 元 suffix,
 * a status text and the submit time. The base adapter supplies the list and the view holder, so
 * getView only fills the three text views.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.WalletCash;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.List;

/**
 * @function:提现记录
 */
public class WalletCashAdapter extends BaseMyAdapter<WalletCash.CashItem> {

	public WalletCashAdapter(Context context, List<WalletCash.CashItem> list) {
		super(context, list, R.layout.adapter_wallet_cash);
	}

	@Override
	protected void getView(ViewHolder holder, WalletCash.CashItem item) {
		// Status "1" is a paid-out request; anything else is still being reviewed.
		String status = "1".equals(item.status) ? "已到账" : "审核中";
		// A totals value of "50" shows as "50元".
		holder.setText(R.id.wallet_cash_text_totals, item.totals + "元")
				.setText(R.id.wallet_cash_text_status, status)
				.setText(R.id.wallet_cash_text_subtime, item.subtime);
	}

}
