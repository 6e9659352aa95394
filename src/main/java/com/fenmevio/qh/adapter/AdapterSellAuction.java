/*
 * Binds auction rows to a list layout and keeps each bound row's ViewHolder under the key "a" plus
 * its reserve_id, so a countdown can be refreshed without rebinding the list. getView fills the
 * time range, price, title, countdown digits and button styles, and wires both buttons to
 * broadcast the row position. changerTime walks a list of beans and updates only the rows whose id
 * still maps to a holder.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.SellAuctionBaenShow;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class AdapterSellAuction extends BaseMyAdapter<SellAuctionBaenShow> {
	private Context mContext;

	/**
	 * Keys are "a" + reserve_id. Because holders are reused across rows, each holder should sit
	 * under at most one key at a time.
	 */
	public HashMap<String, ViewHolder> hashMap = new HashMap<String, ViewHolder>();

	public AdapterSellAuction(Context context, List<SellAuctionBaenShow> data) {
		super(context, data, R.layout.adapter_sell_auction);
		mContext = context;
	}

	@Override
	protected void getView(ViewHolder holder, SellAuctionBaenShow auctionBaen) {
		// Drops the entry pointing at this reused holder before re-keying it, so the id it showed
		// before no longer resolves to it. Without this, changerTime would write that older
		// auction's countdown into a view now showing another auction.
		hashMap.values().remove(holder);
		hashMap.put("a" + auctionBaen.reserve_id, holder);
		final TextView textInfoTimeDay = (TextView) holder.getView(R.id.day_text);
		TextView textInfoTimeDayIcon = (TextView) holder.getView(R.id.day_text_icon);
		final TextView textInfoTimeHour = (TextView) holder.getView(R.id.hh_text);
		final TextView textInfoTimeMin = (TextView) holder.getView(R.id.mm_text);
		final TextView textInfoTimeSS = (TextView) holder.getView(R.id.ss_text);

		Button btnInfoAucion = (Button) holder.getView(R.id.auction_btn);
		Button btnInfoAucionBuy = (Button) holder.getView(R.id.auction_btn_buy);
		holder.setText(R.id.auction_time, auctionBaen.showBeginTime + " - " + auctionBaen.showEndTime);
		holder.setText(R.id.auction_price, auctionBaen.cur_price + "优币");
		holder.setText(R.id.auction_price_title, auctionBaen.cur_title);
		// When showDay is empty, the day text and its icon are hidden together, leaving only
		// hours, minutes and seconds.
		if (!StringUtils.isEmpty(auctionBaen.showDay)) {
			textInfoTimeDay.setVisibility(View.VISIBLE);
			textInfoTimeDayIcon.setVisibility(View.VISIBLE);
			textInfoTimeDay.setText(auctionBaen.showDay);
		} else {
			textInfoTimeDay.setVisibility(View.GONE);
			textInfoTimeDayIcon.setVisibility(View.GONE);
		}

		textInfoTimeHour.setText(auctionBaen.showHour);
		textInfoTimeMin.setText(auctionBaen.showMin);
		textInfoTimeSS.setText(auctionBaen.showSS);

		// Status "0" gives both buttons their active backgrounds. Null or any other value gives
		// both the _nor background. Only the look changes; the click listeners are still attached
		// below.
		if (auctionBaen.status != null && auctionBaen.status.equals("0")) {
			btnInfoAucion.setBackgroundResource(R.drawable.draw_shape_sell_auction_btn);
			btnInfoAucionBuy.setBackgroundResource(R.drawable.draw_shape_sell_auction_btn_buy);
		} else {
			btnInfoAucionBuy.setBackgroundResource(R.drawable.draw_shape_sell_auction_btn_nor);
			btnInfoAucion.setBackgroundResource(R.drawable.draw_shape_sell_auction_btn_nor);
		}

		// A null fixed_price counts as 0 and hides the buy button. "150" shows it and "0" hides
		// it. A non-numeric string makes Long.parseLong throw NumberFormatException.
		long fixed_price = 0;
		if (auctionBaen.fixed_price != null) {
			fixed_price = Long.parseLong(auctionBaen.fixed_price);
		}

		if (fixed_price > 0) {
			btnInfoAucionBuy.setVisibility(View.VISIBLE);
		} else {
			btnInfoAucionBuy.setVisibility(View.GONE);
		}

		// The position is captured at bind time. Both buttons send it as the "postion" extra on
		// the same broadcast action, and "type" tells the two buttons apart.
		final int postion = holder.getPosition();
		btnInfoAucion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("sellAuctionInfoClickReceiver");
				intent.putExtra("postion", postion);
				intent.putExtra("type", "auction");
				mContext.sendBroadcast(intent);
			}
		});
		btnInfoAucionBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("sellAuctionInfoClickReceiver");
				intent.putExtra("postion", postion);
				intent.putExtra("type", "auction_buy");
				mContext.sendBroadcast(intent);
			}
		});
	}

	/**
	 * 改变时间
	 */
	public void changerTime(List<SellAuctionBaenShow> auctionlist) {
		// Only the hour, minute and second texts and the main button background are refreshed. The
		// day text and the buy button keep whatever getView last set.
		for (int i = 0; i < auctionlist.size(); i++) {
			String reserve_id = auctionlist.get(i).reserve_id;
			ViewHolder hViewHolder = hashMap.get("a" + reserve_id);
			SellAuctionBaenShow auctionBaen = auctionlist.get(i);
			// The holder is null when this id was never bound or its holder has since been
			// re-keyed to another row. Such beans are skipped.
			if (hViewHolder != null) {
				TextView textInfoTimeHour = (TextView) hViewHolder.getView(R.id.hh_text);
				TextView textInfoTimeMin = (TextView) hViewHolder.getView(R.id.mm_text);
				TextView textInfoTimeSS = (TextView) hViewHolder.getView(R.id.ss_text);
				Button btnInfoAucion = (Button) hViewHolder.getView(R.id.auction_btn);

				textInfoTimeHour.setText(auctionBaen.showHour);
				textInfoTimeMin.setText(auctionBaen.showMin);
				textInfoTimeSS.setText(auctionBaen.showSS);

				if (auctionBaen.status != null && auctionBaen.status.equals("0")) {
					btnInfoAucion.setBackgroundResource(R.drawable.draw_shape_sell_auction_btn);
				} else {
					btnInfoAucion.setBackgroundResource(R.drawable.draw_shape_sell_auction_btn_nor);
				}
			}
		}
	}

}
