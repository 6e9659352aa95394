/*
 * Holds one voucher's title, url and description.
 */
package com.fenmevio.qh.bean;

public class Voucher extends BaseBean {

	public VoucherData data;

	public class VoucherData {
		public String title;
		public String url;
		public String description;
	}
}
