/*
 * Lists prices as strings, each with an int scale and display order.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class Prices extends BaseBean {

	public class PricesData {
		public String price;
		public int scale;
		public int displayorder;
	}

	public List<PricesData> data;
}
