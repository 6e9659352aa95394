/*
 * Auction entry for display: it repeats the fourteen fields of AuctionBaen.Auciont and adds a
 * countdown as string and long, split day, hour, minute and second strings, formatted begin and
 * end times, a title flag and two type ints.
 */
package com.fenmevio.qh.bean;

public class AuctionBaenShow {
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

	public String timeStringReciprocal;
	public long timeReciprocal;

	public String showDay;
	public String showHour;
	public String showMin;
	public String showSS;
	public String showBeginTime;
	public String showEndTime;
	public boolean isShowTitle;
	public int auctionType;
	public int priceType;
}
