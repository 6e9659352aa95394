/*
 * Serializable push payload naming a page to open, the users and jids involved, order id and
 * status, a url, message text and the sender's display data.
 */
package com.fenmevio.qh.bean;

import java.io.Serializable;

public class MPushModel extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String skipPage;
	public String member_id;
	public String orderstatu;
	public String url;
	public String to_user_jid;
	public String from_user_jid;
	/**
	 * isshow and status are ints while orderstatu is a string, so they must be compared
	 * differently.
	 */
	public int isshow;
	public int status;
	public String order_id;
	public String seller_jid;
	public String timestamp;
	public String msg;
	public String avatar;
	public String nickname;

	/**
	 * Prints every field in declaration order; null strings appear as null.
	 */
	@Override
	public String toString() {
		return "MPushModel [skipPage=" + skipPage + ", member_id=" + member_id
				+ ", orderstatu=" + orderstatu + ", url=" + url
				+ ", to_user_jid=" + to_user_jid + ", from_user_jid="
				+ from_user_jid + ", isshow=" + isshow + ", status=" + status
				+ ", order_id=" + order_id + ", seller_jid=" + seller_jid
				+ ", timestamp=" + timestamp + ", msg=" + msg + ", avatar="
				+ avatar + ", nickname=" + nickname + "]";
	}

}
