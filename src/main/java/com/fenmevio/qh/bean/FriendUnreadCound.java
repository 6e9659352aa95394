/*
 * Carries a result flag, an int code and an int count.
 */
package com.fenmevio.qh.bean;

public class FriendUnreadCound extends BaseBean {
	public boolean result;
	public int code;
	public int count;
}
