/*
 * Binds one order row for the order list. It shows a buyer or seller label and a booking or
 * auction tag. It turns the status, payment and review strings into a status text and color, and
 * shows a shortened nickname, the creation time and an avatar. Tapping the avatar opens the chat
 * screen through the host activity, which must be an OrderUI.
 */
package com.fenmevio.qh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevio.qh.ChatUI;
import com.fenmevio.qh.OrderUI;
import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.Body;
import com.fenmevio.qh.bean.OrderManager;
import com.lanlavia.lib.manager.BaseMyAdapter;
import com.lanlavia.lib.manager.ViewHolder;
import com.lanlavia.lib.utils.UI;

import java.util.List;

/**
 * @function:订单管理
 */
public class OrderManagerAdapter extends BaseMyAdapter<OrderManager.OrderManagerList> {

	/**
	 * Host screen used to start the chat screen. It is set by casting the constructor's context,
	 * so building the adapter with any other kind of context throws ClassCastException.
	 */
	private OrderUI ui;

	public OrderManagerAdapter(Context context,
			List<OrderManager.OrderManagerList> list) {
		super(context, list, R.layout.adapter_order_manager);
		ui=(OrderUI) context;
	}

	@Override
	protected void getView(ViewHolder holder, final OrderManager.OrderManagerList item) {
		ImageView avatar = (ImageView) holder.getView(R.id.order_manager_img_avatar);
		TextView textIsBuy = (TextView) holder.getView(R.id.order_manager_text_isbuy);
		TextView textIsBuyFalse = (TextView) holder.getView(R.id.order_manager_text_isbuy_false);
		// Only one of the two role labels is shown. Each branch sets both views, so neither keeps
		// an earlier visibility.
		if (item.buyer) {
			textIsBuy.setVisibility(View.GONE);
			textIsBuyFalse.setVisibility(View.VISIBLE);
		} else {
			textIsBuy.setVisibility(View.VISIBLE);
			textIsBuyFalse.setVisibility(View.GONE);
		}
		TextView textType = (TextView) holder.getView(R.id.order_manager_text_type);
		TextView textDating = (TextView) holder.getView(R.id.order_manager_text_dating);
		// Type 1 shows a booking tag and type 2 an auction tag. Any other type hides the tag.
		if(item.type==1){
			textDating.setVisibility(View.VISIBLE);
			textDating.setText("预约");
			textType.setTextColor(Color.parseColor("#88C256"));
		}else if(item.type==2){
			textDating.setVisibility(View.VISIBLE);
			textDating.setText("拍卖");
			textType.setTextColor(Color.parseColor("#88C256"));
		}else{
			textDating.setVisibility(View.GONE);
		}
		// Status, pay_type and evaluation are compared as strings after null checks. For example,
		// status "2", pay_type "1" and a null evaluation give "待评价" for a buyer and "等待买家评价" for a
		// seller.
		if(item.status!=null&&item.status.equals("2")){ //已完成
			if(item.pay_type!=null&&item.pay_type.equals("1")){ //已付款
				if (item.evaluation!=null&&item.evaluation.equals("1")) {//已评论
					textType.setText("完成");
					textType.setTextColor(Color.parseColor("#AEAEAE"));
				}else{//待评论
					if (item.buyer) {//我是买家，还须评价
						textType.setText("待评价");
					} else {//我是卖家，等待买家评价
						textType.setText("等待买家评价");
					}
					textType.setTextColor(Color.parseColor("#F1AA00"));
				}	
			}else{//待付款
				if (item.buyer) {//我是买家，还须付款
					textType.setText("待确认");
				} else {//我是卖家，等待买家付款
					textType.setText("待收款");
				}
				textType.setTextColor(Color.parseColor("#F6716E"));
			}	
		}else if(item.status!=null&&item.status.equals("3")){ //预约中
			textType.setText("预约中");
			textType.setTextColor(Color.parseColor("#88C256"));
		}else if(item.status!=null&&item.status.equals("8")){ //未接受
			textType.setText("未接受");
			textType.setTextColor(Color.parseColor("#AEAEAE"));
		}else if(item.status!=null&&item.status.equals("9")){ //超时
			textType.setText("超时");
			textType.setTextColor(Color.parseColor("#AEAEAE"));
		}else{ //进行中
			textType.setText("进行中");
			textType.setTextColor(Color.parseColor("#88C256"));
		}
		String nickName = item.name;
		// Names longer than 7 characters are cut to the first 7 plus an ellipsis, so "abcdefghij"
		// becomes "abcdefg…". A null name is passed on unchanged.
		if (nickName!=null&&nickName.length() > 7) {
			nickName = nickName.substring(0, 7);
			nickName = nickName + "…";
		}
		holder.setText(R.id.order_manager_text_nickname, nickName)
		.setText(R.id.order_manager_text_time, "订单创建时间:" + item.begin);
		UI.getImageLoader().displayImage(item.icon, avatar,UI.getOptions());
		// The listener captures the final item. It copies the item's jid, icon and name into a
		// Body and passes it to ChatUI under the key "message".
		avatar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Bundle bundle=new Bundle();
				Body message=new Body();
				message.who_jid=item.jid;
				message.icon=item.icon;
				message.nickname=item.name;
				bundle.putSerializable("message", message);
				ui.skipActivity(ChatUI.class, bundle);
			}
		});
	}

}
