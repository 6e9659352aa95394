/*
 * Holds a page of cash records with their paging data.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class WalletCash extends BaseBean {

	public WalletCaseData data;
	

	/**
	 * totals and reuslt sit on the outer class, beside data rather than inside it.
	 */
	public String totals;
	public boolean reuslt;
	
	
	public class WalletCaseData {
		public Pager pager;
		
		public List<CashItem> list;
	}

	public class CashItem {
		public String cash_id;
		public String status;
		public String totals;
		public String subtime;
	}

	public class Pager {
		public int page;
		public int record_count;
		public int page_size;
		public int page_count;
	}
}
