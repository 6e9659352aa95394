/*
 * Holds an order reply whose amount, serial number and id are all strings.
 */
package com.fenmevio.qh.bean;

public class purseOrder extends BaseBean {
	public boolean result;
	public String msg;
	public Data data;

	public class Data {
		public String order_amount;
		public String order_sn;
		public String order_id;
	}
}
