/*
 * Carries a list of auction time slots, each with a reserve id, begin and end values, a price
 * title and a can_edit int.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class AuctionListBean extends BaseBean {
	public List<AuctionData> data;

	public class AuctionData {
		public String reserve_id;
		public String begin;
		public String end;
		public String start_time;
		public String end_time;
		public String price_title;
		public int can_edit;

		@Override
		public String toString() {
			return "AuctionData [reserve_id=" + reserve_id + ", begin=" + begin
					+ ", end=" + end + ", start_time=" + start_time
					+ ", end_time=" + end_time + ", price_title=" + price_title
					+ ", can_edit=" + can_edit + "]";
		}

	}

	/**
	 * Prints as "AuctionBean [data=[AuctionData [reserve_id=..., ...]]]", with the list printing
	 * each item through its own toString; a null list shows data=null.
	 */
	@Override
	public String toString() {
		return "AuctionBean [data=" + data + "]";
	}

}
