/*
 * Holds the user's seller, audit and reality flags with status, price and a url.
 */
package com.fenmevio.qh.bean;

public class UserStatus extends BaseBean{
	
	public UserStatusData data;
	
	public class UserStatusData{
		public int is_seller;
		public int status;
		public int is_audit;
		public int is_reality;
		public int price;
		public String url;
		/**
		 * Leaves out is_reality and price.
		 */
		@Override
		public String toString() {
			return "UserStatusData [is_seller=" + is_seller + ", status="
					+ status + ", is_audit=" + is_audit + ", url=" + url + "]";
		}
		
	}
	

}
