/*
 * Holds a wallet total as a string; toString prints it through WalletData's own toString.
 */
package com.fenmevio.qh.bean;

/**
 * 钱包
 */
public class Wallet extends BaseBean {
	
	public WalletData data;

	@Override
	public String toString() {
		return "Wallet [data=" + data + "]";
	}

	public class WalletData {
		public String totals;

		@Override
		public String toString() {
			return "WalletData [totals=" + totals + "]";
		}
		
	}

}
