/*
 * Describes one reserve entry a seller has published, with its time range, status, dates and an
 * edit flag.
 */
package com.fenmevio.qh.bean;

public class ReseveItemForSeller extends BaseBean {

	/**
	 * An int here, while ReseveForBuyer keeps reserve_id as a String.
	 */
	public int reserve_id;
	public String member_id;
	public String begin;
	public String end;
	public String lasttime;
	public String status;//发布、不通过、预约、拍卖、下架
	public String created_date;
	
	public boolean edit;//预约不能直接修改,初始为false
	
	@Override
	public String toString() {
		return "ReseveItemForSeller [reserve_id=" + reserve_id + ", member_id="
				+ member_id + ", begin=" + begin + ", end=" + end
				+ ", lasttime=" + lasttime + ", status=" + status
				+ ", created_date=" + created_date + ", edit=" + edit + "]";
	}
	
}
