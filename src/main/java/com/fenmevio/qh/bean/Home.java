/*
 * Home page reply: data holds banner slides, a list of member items with price, star, signature
 * and int flags, and the pager for that list.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class Home extends BaseBean {

	public class Slides {
		public String image;
		public String url;
		public String title;
		public String second;
		public String id;
		public String urltype;
	}

	/**
	 * The flags are ints; is_video uses 0 for passed, the reverse of the 0 = none rule its
	 * siblings follow.
	 */
	public class HomeItem {
		public int member_id;
		public String avatar;
		/**
		 * 是否有实名认证标识
		 */
		public int is_reality;// 0:无;1:有;

		/**
		 * 是否有语音认证标识
		 */
		public int is_sound;// 0:无;1:有;

		/**
		 * 是否有视频认证标识
		 */
		public int is_video;// 0:通过;1:审核中;2:未通过
		public String nickname;
		public String gender;
		/**
		 * 是否有视频
		 */
		public int has_video;// 0:无;1:有;
		/**
		 * 是否有拍卖标识
		 */
		public int is_auction;// 0:无;1:有;
		/**
		 * 是否为主播标识
		 */
		public int is_host;// 0:无;1:有;
		/**
		 * 700颜色标识
		 */
		public int color;
		public String price;
		public String Profile;
		/**
		 * 评价
		 */
		public int star;
		/**
		 * 个性签名
		 */
		public String autograph;

	}

	public class HomePager {
		public int page_size;
		public int page_count;
		public int record_count;
		public int page;
	}

	public class SellerHomeData {
		public List<Slides> slides;
		public List<HomeItem> list;
		public HomePager pager;
	}

	public SellerHomeData data;

	/**
	 * Only data is printed, and SellerHomeData has no toString, so it shows as its class name and
	 * hash code.
	 */
	@Override
	public String toString() {
		return "Home [data=" + data + "]";
	}

}
