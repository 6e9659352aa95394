/*
 * Holds a page of consume records, each with an id, type, coin amount as a string, time and a
 * direction flag.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class WalletConsume extends BaseBean {

	public WalletConsumeData data;

	public class WalletConsumeData {
		public Pager pager;
		
		public List<ConsumeItem> list;
	}

	public class ConsumeItem {
		public String consume_id;
		public String type;
		public String coin;
		public String subtime;
		public boolean flag; // true 支出  false 收入
	}

	/**
	 * Same paging fields as WalletCash.Pager, but a separate type.
	 */
	public class Pager {
		public int page;
		public int record_count;
		public int page_size;
		public int page_count;
	}
}
