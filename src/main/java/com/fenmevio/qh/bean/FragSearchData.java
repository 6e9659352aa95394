/*
 * Search results: data is a list of user items with profile text, price, location, star and int
 * flags for verification, video, auction and host status.
 */
package com.fenmevio.qh.bean;

import java.io.Serializable;
import java.util.List;

public class FragSearchData extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The flags are ints, not booleans, and is_video counts 0 as passed, so it cannot be read with
	 * the 0 = none rule of its siblings.
	 */
	public class FragSearchItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String user_id;
		public String username;
		public String icon;
		public String Profile;
		public String nickname;
		public int sex;
		public int status;
		public int star;
		public String autograph;
		public String price;
		public String location;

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

	}

	public List<FragSearchItem> data;
}
