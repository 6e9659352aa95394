/*
 * Bid reply holding code, msg and result, with data giving the price, status and order details.
 */
package com.fenmevio.qh.bean;

public class AuctionBidBean extends BaseBean {

	public String code;

	public AuctionBidBeanData data;

	public String msg;

	public boolean result;

	public class AuctionBidBeanData {
		public String cur_price;

		public String cur_title;

		/**
		 * This resolves to the nested OrderInfo, not the package's top-level OrderInfo bean.
		 */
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
