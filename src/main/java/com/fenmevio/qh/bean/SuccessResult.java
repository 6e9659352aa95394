/*
 * Holds a result with a name, avatar and phone.
 */
package com.fenmevio.qh.bean;

public class SuccessResult extends BaseBean {

	public Result result;

	public class Result {
		public String name;
		public String avatar;
		public String phone;
	}
}
