/*
 * Order reply: data names the seller, order id and begin, with an expiry block and a coin and time
 * rule.
 */
package com.fenmevio.qh.bean;

import java.io.Serializable;

public class OrderSend extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public class OrderSendExpired implements Serializable {

		private static final long serialVersionUID = 1L;

		public int time;// 超时时间(秒)
		public String msg;
	}

	/**
	 * init_coin is a double here but an int in CheckOrder.Rule, so fractional values survive only
	 * in this bean.
	 */
	public class OrderSendRule implements Serializable {

		private static final long serialVersionUID = 1L;
		public int out_coin;
		public double init_coin;
		public int init_time;
	}

	public class OrderSendData implements Serializable {

		private static final long serialVersionUID = 1L;
		public String seller_username;
		public int seller_user_id;
		public int order_id;
		public String begin;
		public String msg;
		public OrderSendExpired expired;
		public OrderSendRule rule;
	}

	public OrderSendData data;
}
