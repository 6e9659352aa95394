/*
 * Holds a recharge amount response whose data gives an order id, an rmb price and a coin count;
 * both classes are Serializable because an inner-class instance is written together with its outer
 * instance.
 */
package com.fenmevio.qh.bean;

import java.io.Serializable;

/**
 * 充值金额
 */
public class RechargeMoney extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public RechargeMoneyData data;
	
	public class RechargeMoneyData implements Serializable {

		private static final long serialVersionUID = 1L;

		public int order_id;

		public float rmb;

		public int coin;
	}
}
