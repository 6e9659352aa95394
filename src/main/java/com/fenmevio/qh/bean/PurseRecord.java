/*
 * Wallet records: a paged list of entries with order number, rmb and coin amounts, status, pay
 * type and pay time.
 */
package com.fenmevio.qh.bean;

import java.util.List;

/**
 * 获取钱包数据
 */
public class PurseRecord extends BaseBean {
	/**
	 * This nested Pager hides the package's top-level Pager inside PurseRecord.
	 */
	public class Pager {
		public int page_size;
		public int page_count;
		public int page;
		public int record_count;
	}

	public class PurseRecordItem {
		public String order_sn;
		public String rmb;
		public String status;
		public String pay_type;
		public String pay_time;
		public String coin;
	}

	public class PurseRecordData {
		public List<PurseRecordItem> list;
		public Pager pager;
	}

	public PurseRecordData data;
}
