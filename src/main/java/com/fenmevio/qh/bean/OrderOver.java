/*
 * Finished order summary; complaints and evaluation are ints here, and item is a list of
 * OrderOverItem, which declares no fields.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class OrderOver extends BaseBean {

	public class OrderOverData {

		public int complaints;
		public String begin;
		/** 2已评论,3不需要评论 */
		public int evaluation;
		public int order_id;
		public String price;
		public String name;
		public String end;
		public String icon;
		public List<OrderOverItem> item;
	}

	public class OrderOverItem {

	}

	public OrderOverData data;

}
