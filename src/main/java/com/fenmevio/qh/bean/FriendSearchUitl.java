/*
 * Holds a jid and an isFriend value kept as a string.
 */
package com.fenmevio.qh.bean;

public class FriendSearchUitl extends BaseBean {
	public String jid;
	public String isFriend;
}
