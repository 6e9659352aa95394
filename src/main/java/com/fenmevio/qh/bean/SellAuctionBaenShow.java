/*
 * Its fields from member_id to fixed_price share names with ReseveForBuyer's AuctionItem; the rest
 * hold begin and end display strings, a time both as a long and as text, and day, hour, min and SS
 * parts. Unlike most beans here it does not extend BaseBean.
 */
package com.fenmevio.qh.bean;

/**
 * 4种状态显示
 */
public class SellAuctionBaenShow {

	public String member_id;
	public String reserve_id;
	public String begin;
	public String end;
	public String end_time;
	public String cur_title;
	public String cur_price;
	public String status;
	public String status_title;
	public String fixed_price;

	public String showBeginTime;
	public String showEndTime;

	public long timeReciprocal;
	public String timeStringReciprocal;
	
	
	public String showDay;
	public String showHour;
	public String showMin;
	public String showSS;

}
