/*
 * Holds an auction's current, range, fixed and initial prices, all as strings, plus a reserve id
 * and prompt text.
 */
package com.fenmevio.qh.bean;

public class AuctionReadyBean extends BaseBean {

	public AuctionReadyBeanData data;

	public class AuctionReadyBeanData {
		public String cur_price;
		public String reserve_id;
		public String range_price;
		public String fixed_price;
		public String init_price;
		public String prompt;
	}
}
