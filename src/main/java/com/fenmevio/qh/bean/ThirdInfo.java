/*
 * Holds a list of qd entries with a result flag and code.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class ThirdInfo extends BaseBean {

	/**
	 * A boxed Boolean, so it stays null when the reply omits it.
	 */
	public Boolean result;
	public int code;
	public List<Data> data;
	
	@Override
	public String toString() {
		return "ThirdInfo [result=" + result + ", code=" + code + ", data="
				+ data + "]";
	}

	public class Data{
		public String qd;
		@Override
		public String toString() {
			return "Data [qd=" + qd + "]";
		}
	}
}
