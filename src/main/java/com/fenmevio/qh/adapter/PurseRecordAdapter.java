/*
 * Fills each recharge record row with the order number, a success or failure label, the pay time,
 * the amount with a 元 suffix and the payment method.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.PurseRecord;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;

import java.util.List;

/**
 * @function:充值记录提供者
 */
public class PurseRecordAdapter extends BaseMyAdapter<PurseRecord.PurseRecordItem> {

	public PurseRecordAdapter(Context context,
			List<com.fenmevio.qh.bean.PurseRecord.PurseRecordItem> list) {
		super(context, list, R.layout.adapter_purse_record);
	}

	@Override
	protected void getView(ViewHolder holder, PurseRecord.PurseRecordItem t) {
		holder.setText(R.id.id_purse_record_text_order_sn, t.order_sn);
		// Status "1" shows success and any other value shows failure. status must not be null,
		// because equals is called on it.
		holder.setText(R.id.id_purse_record_text_order_status,t.status.equals("1")?"充值成功":"充值失败");
		holder.setText(R.id.id_purse_record_text_order_time, t.pay_time);
		String palyMoney=t.coin+"元";
		holder.setText(R.id.id_purse_record_text_order_coin,palyMoney);
		// Alipay is the default label, so a null or unknown pay_type shows Alipay just as "1"
		// does. Only "2" shows other payment.
		String palyType="支付宝";
		if(t.pay_type!=null&&t.pay_type.equals("1")){
			palyType="支付宝";
		}else if(t.pay_type!=null&&t.pay_type.equals("2")){
			palyType="其他支付";
		}
		holder.setText(R.id.id_purse_record_text_order_paly_type, palyType);
	}

}
