/*
 * Binds each auction entry to a row showing its price title and four timestamps, each formatted by
 * changeTime. Tapping the row's update view does one of two things. If the entry's can_edit is not
 * 1, it shows a toast. Otherwise it fetches the entry's detail using the current user id and
 * reserve id, copies the result into a Time object, and passes it under "data" to SetAuctionUI
 * through the SellUI given to the constructor.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.SellUI;
import com.fenmevio.qh.SetAuctionUI;
import com.fenmevio.qh.bean.AuctionListBean;
import com.fenmevio.qh.bean.AuctionUpdateBean;
import com.fenmevio.qh.bean.Time;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AuctionMessageAdapter extends BaseMyAdapter<AuctionListBean.AuctionData> {

	/**
	 * The screen used to launch SetAuctionUI once a detail request succeeds; onSuccess
	 * dereferences it, so it must not be null when a row is tapped.
	 */
	SellUI sell;


	public AuctionMessageAdapter(Context context, List<AuctionListBean.AuctionData> list,SellUI sell) {
		super(context, list, R.layout.adapter_auction_message);
		this.sell = sell;

	}

	@Override
	protected void getView(ViewHolder holder, final AuctionListBean.AuctionData t) {
		holder.setText(R.id.auction_type, t.price_title);
		holder.setText(R.id.auction_begin, changeTime(t.begin));
		holder.setText(R.id.auction_end, changeTime(t.end));
		holder.setText(R.id.auction_start_time, changeTime(t.start_time));
		holder.setText(R.id.auction_end_time, changeTime(t.end_time));

		TextView update = (TextView) holder.getView(R.id.update);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a can_edit value of exactly 1 allows editing; any other value shows a toast
				// saying the entry has already been bid on and sends no request.
				if (t.can_edit == 1 ){
					httpDetail(t);
				} else {
					UI.showToastSafe("当前已被出价，无法修改");
				}
			}
		});

	}

	/**
	 * Posts user_id and reserve_id. Of the response, only begin, end, init_price, fixed_price and
	 * reserve_id are carried forward to the edit screen. On failure the server's message is
	 * toasted and nothing is launched.
	 */
	private void httpDetail(AuctionListBean.AuctionData t){
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("reserve_id", t.reserve_id);

		HttpManager.getInstance().send("http://api.example/api/auction/detail", params, new MyRequestCallBack<AuctionUpdateBean>(){

			@Override
			public void onSuccess(AuctionUpdateBean obj) {
				Time time = new Time();
				time.begin = obj.data.begin;
				time.end = obj.data.end;
				time.init_price = obj.data.init_price;
				time.fixed_price = obj.data.fixed_price;
				time.reserve_id = obj.data.reserve_id;

				Bundle bundle = new Bundle();
				bundle.putSerializable("data", time);
				sell.skipActivity(SetAuctionUI.class, bundle);

			}

			@Override
			public void onFailure(int error, String msg) {
				UI.showToastSafe(msg);
			}
		});

	}

	/**
	 * Parses value as a whole number and formats it as yyyy-MM-dd HH:mm in the device's default
	 * time zone. Null or empty input becomes 0, the epoch. Text that is not a valid long throws
	 * NumberFormatException.
	 */
	public String changeTime(String value) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Long time = StringUtils.isEmpty(value)?0:Long.parseLong(value);
		// 10 digits means seconds; convert to milliseconds
		if (time.toString().length() == 10) {
			time = time * 1000;
		}
		Date date = new Date(time);
		String timeStr = sdf.format(date);
		return timeStr;
	}

}
