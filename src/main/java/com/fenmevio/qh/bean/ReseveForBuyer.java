/*
 * Holds the buyer's view of reserve auctions: a server time string with two lists, reserve slots
 * and auction entries. Every type is a non-static inner class nested in the one above it, so each
 * instance belongs to an enclosing instance. The toString methods print nested objects through
 * their own toString.
 */
package com.fenmevio.qh.bean;

import java.util.List;

/**
 * 陪玩拍卖 -- 买家看到的
 */

public class ReseveForBuyer extends BaseBean {

	public TimeData data;

	public class TimeData {
		public String system_time;
		
		public List<ReseveItem> reserve;

		public List<AuctionItem> auction;

		public class ReseveItem {
			public int display;
			public BeginBox beginBox;
			public EndBox endBox;
			/**
			 * price is a double here, while AuctionItem keeps cur_price and fixed_price as
			 * strings.
			 */
			public double price;
			public String reserve_id;
			public int totals;
			
			/**
			 * Starts false for every new item unless the parsed data sets it; toString reports it
			 * alongside the server fields.
			 */
			public boolean checked = false;
			
			public class BeginBox{
				public String title;
				public String desc;
				public String begin;
				
				@Override
				public String toString() {
					return "BeginBox [title=" + title + ", desc=" + desc
							+ ", begin=" + begin + "]";
				}
				
			}
			
			public class EndBox{
				public String title;
				public String desc;
				public String end;
				@Override
				public String toString() {
					return "EndBox [title=" + title + ", desc=" + desc
							+ ", end=" + end + "]";
				}
				
			}

			@Override
			public String toString() {
				return "ReseveItem [display=" + display + ", beginBox="
						+ beginBox + ", endBox=" + endBox + ", price=" + price
						+ ", reserve_id=" + reserve_id + ", totals=" + totals
						+ ", checked=" + checked + "]";
			}
			
		}

		public class AuctionItem {
			public String member_id;
			public String reserve_id;
			public String begin;
			public String end;
			
			public String end_time;
			
			public String cur_title;
			public String cur_price;
			
			public String status; //ing 进行   reday 预约  no 
			public String status_title;//预约进行中  //预约即将开始
			public String fixed_price; //为0 则为投标,不为0 则为拍卖
			
			/**
			 * Leaves out fixed_price, so two items differing only in it print the same.
			 */
			@Override
			public String toString() {
				return "AuctionItem [member_id=" + member_id + ", reserve_id="
						+ reserve_id + ", begin=" + begin + ", end=" + end
						+ ", end_time=" + end_time + ", cur_title=" + cur_title
						+ ", cur_price=" + cur_price + ", status=" + status
						+ ", status_title=" + status_title + "]";
			}
			
		}

		/**
		 * Leaves out system_time.
		 */
		@Override
		public String toString() {
			return "TimeData [reserve=" + reserve + ", auction=" + auction
					+ "]";
		}
		
	}

}
