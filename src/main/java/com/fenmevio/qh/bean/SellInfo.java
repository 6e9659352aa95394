/*
 * Holds a seller's profile for display: name, gender, price, signature, photos, online status,
 * media and auction flags, and star rating. Game data nests two levels: iconlist holds GameInfo
 * entries and each GameInfo holds SellInfoCards. Each class overrides toString to print its fields
 * and nested lists.
 */
package com.fenmevio.qh.bean;

import java.util.List;

/**
 * 陪玩信息
 */
public class SellInfo extends BaseBean {

	public SellInfoData data;
	
	@Override
	public String toString() {
		return "SellInfo [data=" + data + "]";
	}

	public class SellInfoData {

		public String Profile;
		public int gender;
		public String nickname;
		public int price;
		public int is_seller;
		public String autograph;
		public List<Thumbnail> thumbnail;// 自拍相片
		/**
		 * Each GameInfo carries the icons and name of one game plus that game's cards.
		 */
		public List<GameInfo> iconlist;
		public int status;// 0在线，1离线，2忙碌
		
		/**
		 * 拍卖显示 
		 * 是否接受线下交易 0 否、1 是
		 * 是否处于认证制卡状态 0 否、1 审核中命运书、2 审核中、3 审核不通过、4 命运书通过(双认证)
		 * 语音留言 0：未设置或者删除
		 * 陪玩视频 0：未设置或者删除
		 * 是否开启预约、拍卖 0、待定 1
		 */
		public int is_reality;
		public int is_sound;
		
		public int has_video;       //录制视频 0 未录制，1已录制
		public int is_video;   //是否展示录制视频
		/**
		 * Not printed by toString.
		 */
		public int is_auction; 
		
		public int seller_user_id;
		public String jid;
		
		public int star;//星级
		

		/**
		 * Prints every field except is_auction, with lists shown through their elements' toString.
		 */
		@Override
		public String toString() {
			return "SellInfoData [Profile=" + Profile + ", gender=" + gender
					+ ", nickname=" + nickname + ", price=" + price
					+ ", is_seller=" + is_seller + ", autograph=" + autograph
					+ ", thumbnail=" + thumbnail + ", iconlist=" + iconlist
					+ ", status=" + status + ", has_video=" + has_video
					+ ", is_reality=" + is_reality + ", is_sound=" + is_sound
					+ ", is_video=" + is_video + ", seller_user_id="
					+ seller_user_id + ", jid=" + jid + ", star=" + star + "]";
		}
		
		
	}

	public class SellInfoCards {
		/**
		 * All card fields are strings here, while SellerInfo.SellerInfoCards keeps the ids and
		 * level as ints.
		 */
		public String game_user_id;
		public String district_id;
		public String district_name;
		public String game_id;
		public String game_name;
		public String id;
		public String level;// 段位
		public String name;
		public String record_id;// 对局id
		public String record_name;// 对局名
		public String service_id;// 服务器id
		public String service_name;// 服务器名
		public String game_icon;// 游戏头像
		public String record_icon;// 对局头像

		@Override
		public String toString() {
			return "SellInfoCards [game_user_id=" + game_user_id
					+ ", district_id=" + district_id + ", district_name="
					+ district_name + ", game_id=" + game_id + ", game_name="
					+ game_name + ", id=" + id + ", level=" + level + ", name="
					+ name + ", record_id=" + record_id + ", record_name="
					+ record_name + ", service_id=" + service_id
					+ ", service_name=" + service_name + ", game_icon="
					+ game_icon + ", record_icon=" + record_icon + "]";
		}
		
		
	}

	public class GameInfo {
		public String icon;
		public String nos_icon;
		public String game_name;
		/**
		 * Lists the cards for this one game.
		 */
		public List<SellInfoCards> cards;
		
		@Override
		public String toString() {
			return "GameInfo [icon=" + icon + ", nos_icon=" + nos_icon
					+ ", game_name=" + game_name + ", cards=" + cards + "]";
		}
		
	}

}
