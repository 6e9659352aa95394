/*
 * Holds an int order id and a begin string under data.
 */
package com.fenmevio.qh.bean;

public class OrderAccept extends BaseBean {

	public class OrderAcceptData {

		public int order_id;
		public String begin;
	}

	public OrderAcceptData data;

}
