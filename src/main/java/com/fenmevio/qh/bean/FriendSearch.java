/*
 * Nearby friend search result: data holds items under lists, each with distance and last time, and
 * a pager.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class FriendSearch extends BaseBean {

	public class FriendSearchItem {

		public String avatar;

		public String jid;
		public String distance;
		public String nickname;
		public String username;
		public String gender;
		public String lasttime;
	}

	/**
	 * Has no page field, unlike the other pager classes here.
	 */
	public class NearbyFriendPager {
		public int page_size;
		public int page_count;
		public int record_count;
	}

	public class NearbyFriendData {
		public List<FriendSearchItem> lists;
		public NearbyFriendPager pager;
	}

	public NearbyFriendData data;
}
