/*
 * Fixed-price bid reply with the same fields as AuctionBidBean, declared as separate types, so
 * values of the two cannot be assigned to each other.
 */
package com.fenmevio.qh.bean;

public class AuctionBidFixedBean extends BaseBean {

	public String code;

	public AuctionBidFixedBeanData data;

	public String msg;

	public boolean result;

	public class AuctionBidFixedBeanData {
		public String cur_price;

		public String cur_title;

		public OrderInfo order_info;

		public String reserve_id;

		public String status;

		public String status_title;
	}

	public class OrderInfo {
		public String order_id;

		public String price;
	}

}
