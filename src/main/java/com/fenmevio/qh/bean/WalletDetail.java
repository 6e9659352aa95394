/*
 * Holds the wallet summary under detail rather than data; every amount is a string.
 */
package com.fenmevio.qh.bean;

/**
 * 获取钱包概要
 */
public class WalletDetail extends BaseBean {

	public WalletDetailData detail;

	public class WalletDetailData {
		public String totals;
		public String system;
		public String task;
		public String coin;
		public String earn;
	}
}
