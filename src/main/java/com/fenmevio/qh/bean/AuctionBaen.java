/*
 * Shapes an auction list reply: data holds two lists of Auciont entries, list and my_list, with
 * paging numbers and a system_time string.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class AuctionBaen extends BaseBean {
	public AuctionData data;

	/**
	 * The nested classes are non-static, so building one by hand needs an enclosing instance, as
	 * in outer.new Auciont().
	 */
	public class Auciont {
		public String avatar;
		public String begin;
		public String cur_price;
		public String cur_title;
		public String end;
		public String end_time;
		public String gender;
		public String log_user;
		public String member_id;
		public String nickname;
		public String reserve_id;
		public String star;
		public String status;
		public String status_title;
	}

	public class AuctionData {
		public List<Auciont> list;
		public AuctionPager pager;
		public List<Auciont> my_list;
		public String system_time;
	}

	public class AuctionPager {
		public int page;
		public int page_count;
		public int page_size;
		public int record_count;
	}

}
