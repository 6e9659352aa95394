/*
 * Order detail: data gives name, icon, ids, a price with a per-line breakdown, item rows with
 * title, color and value, times, pay type, voucher count, a hongbao entry, status and the
 * evaluation left.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class OrderInfo extends BaseBean {

	public class OrderItemList {
		public String title;
		public String color;
		public String value;
	}

	public class HongBao {
		public String icon;
		public String title;
		public String description;
		public String url;
	}

	public class PriceDetailItem {
		public String title;
		public String price;
	}

	public class EvaluationInfo {
		public String avatar;
		public String nickname;
		public String star;
		public String content;
	}

	/**
	 * buyer is a boolean even though its comment speaks of 1 and 0, while evaluation and
	 * complaints stay strings such as "0" and "1".
	 */
	public class OrderItemData {

		public String icon;
		public String name;
		/** 业务订单号 */
		public String order_id;
		/** 0未评价 1被评价 */
		public String evaluation;
		/** 0无申诉 1有申诉 */
		public String complaints;
		public List<PriceDetailItem> price_detail;
		public String price_over;
		public String price_voucher;
		public List<OrderItemList> item;
		public String price;
		/** 订单开始时间 */
		public String begin;
		public String end;
		public String jid;
		/** 1我买到的，0我卖出的 */
		public boolean buyer;
		/** 1 积分支付（老舞币支付，默认） 2 次数支付 */
		public String pay_type;
		public int voucher_count;
		public HongBao hongbao;
		public String status;
		public EvaluationInfo evaluation_info;
		public String seller_user_id;
	}

	public OrderItemData data;
}
