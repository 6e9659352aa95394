/*
 * Holds the order created for a recharge: an order id and serial number with a url, plus string
 * fields for a payment request. Both classes override toString to print every field.
 */
package com.fenmevio.qh.bean;

/**
 * 获取充值生成订单
 */
public class RechargePay extends BaseBean {
	public RechargePayData data;
	
	@Override
	public String toString() {
		return "RechargePay [data=" + data + "]";
	}

	public class RechargePayData {
		public int order_id;

		/**
		 * order_sn is a long, unlike the int order_id.
		 */
		public long order_sn;

		public String url;
		
		/**
		 * These seven strings are kept as received; none is parsed here.
		 */
		public String appid;
		public String noncestr;
		public String packagevalue;
		public String partnerid;
		public String prepayid;
		public String sign;
		public String timestamp;
		@Override
		public String toString() {
			return "RechargePayData [order_id=" + order_id + ", order_sn="
					+ order_sn + ", url=" + url + ", appid=" + appid
					+ ", noncestr=" + noncestr + ", packagevalue="
					+ packagevalue + ", partnerid=" + partnerid + ", prepayid="
					+ prepayid + ", sign=" + sign + ", timestamp=" + timestamp
					+ "]";
		}
		
	}
	
}
