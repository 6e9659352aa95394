/*
 * Holds a seller's profile with photos and game cards in a flatter shape than SellInfo: cards hang
 * straight off the data rather than under per-game entries.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class SellerInfo extends BaseBean {

	public SellerInfoData data;

	public class SellerInfoData {
		public String Profile;
		public String autograph;
		public int gender;
		public String nickname;
		public int price;
		public List<SellerInfoThumbnail> thumbnail;// 陪玩下的生活照
		public List<SellerInfoCards> cards;
	}

	public class SellerInfoThumbnail {
		public String thumbnail;// 相片url
		public int type;// 图片或视频
		public String url;// 裁短图片url
	}

	public class SellerInfoCards {
		/**
		 * Ids and level are ints here, unlike the string fields of SellInfo.SellInfoCards.
		 */
		public int district_id;// 区服id
		public String district_name;// 区服名字
		public int game_id;// 游戏id
		public String game_name;// 游戏名
		public int id;
		public int level;// 游戏段位
		public String name;// 段位名字
		public String record_icon;// 对局icon
		public int record_id;// 对局id
		public String record_name;// 对局名
		public int service_id;// 服务器id
		public String service_name;// 服务器名
	}
}
