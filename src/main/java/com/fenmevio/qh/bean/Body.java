/*
 * Serializable message body that carries sender, timing, read state, media size and card or sale
 * details in one flat object. It does not extend BaseBean, so it has no tasked field.
 */
package com.fenmevio.qh.bean;

import java.io.Serializable;

public class Body implements Serializable {

	/**
	 * Kept at 1L, so adding or removing fields does not fail the serialization version check;
	 * stored fields the class no longer has are dropped, and absent ones take default values.
	 */
	private static final long serialVersionUID = 1L;
	public String key;
	public String who_jid;
	public String nickname;
	public String icon;
	public String timestamp;
	public long beforeTime;
	public int unread;// 0未读，1已读

	public String type;
	public String value;
	/**
	 * time is a double, unlike the string timestamp and the long beforeTime above.
	 */
	public double time;

	public String voiceRead;// 0:未读;1:已读
	public String url;
	public String hdurl;
	public int width;
	public int height;
	/**
	 * 图片类型:1.大头像;2.相册大图(长边不低于800);3.聊天图片
	 */
	public int img_type;

	public String card_img;
	public String card_game_name;
	public String card_district_name;
	public String card_level;
	public String card_id;
	public String card_record_icon;
	public String card_service_name;
	public String card_record_name;
	public int sell_timeout;
	public String sell_begin;
	public String sell_end;
	public int sell_memberid;
	public String sell_price;

	/**
	 * Lists every field in declaration order; null strings print as null.
	 */
	@Override
	public String toString() {
		return "Body [key=" + key + ", who_jid=" + who_jid + ", nickname="
				+ nickname + ", icon=" + icon + ", timestamp=" + timestamp
				+ ", beforeTime=" + beforeTime + ", unread=" + unread
				+ ", type=" + type + ", value=" + value + ", time=" + time
				+ ", voiceRead=" + voiceRead + ", url=" + url + ", hdurl="
				+ hdurl + ", width=" + width + ", height=" + height
				+ ", img_type=" + img_type + ", card_img=" + card_img
				+ ", card_game_name=" + card_game_name + ", card_district_name="
				+ card_district_name + ", card_level=" + card_level
				+ ", card_id=" + card_id + ", card_record_icon="
				+ card_record_icon + ", card_service_name=" + card_service_name
				+ ", card_record_name=" + card_record_name + ", sell_timeout="
				+ sell_timeout + ", sell_begin=" + sell_begin + ", sell_end="
				+ sell_end + ", sell_memberid=" + sell_memberid
				+ ", sell_price=" + sell_price + "]";
	}

}
