/*
 * Holds a page of voucher entries with its paging data.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class Security extends BaseBean {

	public SecurityData data;

	public class SecurityData {
		public List<SecurityItem> list;
		public Pager pager;
	}

	public class SecurityItem {
		public String voucher_id;
		public String name;
		public String description;
		public String status;
		public String money;
	}

	public class Pager {
		/**
		 * record_count is a String while the other paging counts are ints.
		 */
		public String record_count;
		public int page_count;
		public int page_size;
		public int page;
	}
}
