/*
 * Holds the result of an avatar upload as its avatar string.
 */
package com.fenmevio.qh.bean;

public class UploadAvatar extends BaseBean {

	public Result result;

	public class Result {
		public String avatar;
	}
}
