/*
 * Holds a list of money and string pairs with a result flag and code.
 */
package com.fenmevio.qh.bean;

import java.util.List;

/**
 * 提现资费
 */

public class WalletMoneyList extends BaseBean {

	/**
	 * A boxed Boolean, so it stays null if the reply omits it.
	 */
	public Boolean result;
	public int code;
	public List<Data> data;

	@Override
	public String toString() {
		return "WalletMoneyList [result=" + result + ", code=" + code
				+ ", data=" + data + "]";
	}

	public class Data {
		public String money;
		public String string;

		@Override
		public String toString() {
			return "Data [money=" + money + ", string=" + string + "]";
		}

	}
}
