/*
 * Paged order list: each entry has a type code, icon, name, order id, begin and end strings, jid,
 * buyer flag, pay type, and evaluation, complaint and status strings.
 */
package com.fenmevio.qh.bean;

import java.io.Serializable;
import java.util.List;

public class OrderManager extends BaseBean {

	public class OrderManagerPager {
		public int page_size;
		public int page_count;
		public int record_count;
		public int page;
	}

	/**
	 * The order id is an int here but a string in OrderInfo's detail data.
	 */
	public class OrderManagerList implements Serializable {

		private static final long serialVersionUID = 1L;
		/** 1订单中2订单结束3竞拍中4拒绝接单 */
		public int type;
		public String icon;
		public String name;
		public int order_id;
		/** 订单开始时间 */
		public String begin;// 1345321465
		public String end;
		public String jid;
		/** 1我买到的，0我卖出的 */
		public boolean buyer;
		/** 1 积分支付（老舞币支付，默认） 2 次数支付 */
		public String pay_type;
		public String evaluation;
		public String complaints;
		public String status;

	}

	public class OrderManagerData {
		public List<OrderManagerList> list;
		public OrderManagerPager pager;
	}

	public OrderManagerData data;
}
