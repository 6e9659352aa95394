/*
 * Holds the result of a reserve purchase: an order id, a jid and per-order price entries.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class ReserveBuySuccess extends BaseBean {

	public int order_id;
	
	public String jid;

	public List<Order_Info> order_info;

	public class Order_Info {
		/**
		 * A long here, while the outer order_id is an int.
		 */
		public long order_id;
		public int price;

	}
}
