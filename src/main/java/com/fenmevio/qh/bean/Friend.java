/*
 * Friend entry that sorts by initial and also carries an unread count, a list of FriendItem jids
 * and contact fields.
 */
package com.fenmevio.qh.bean;

import java.io.Serializable;
import java.util.List;

public class Friend extends BaseBean implements Serializable,
		Comparable<Friend> {

	private static final long serialVersionUID = 1L;

	public class FriendItem {

		public String jid;

		@Override
		public String toString() {
			return "FriendItem [jid=" + jid + "]";
		}

	}

	public int unread;
	public List<FriendItem> data;
	public String friend_jid;
	public String nickname;
	public String icon;
	public String sex;
	public String initial;

	/**
	 * Compares initial strings by UTF-16 code units, so uppercase sorts before lowercase ("B"
	 * before "a"); a null initial on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(Friend another) {
		return this.initial.compareTo(another.initial);
	}

	@Override
	public String toString() {
		return "Friend [unread=" + unread + ", data=" + data
				+ ", friend_jid=" + friend_jid + ", nickname=" + nickname
				+ ", icon=" + icon + ", sex=" + sex + ", initial=" + initial
				+ "]";
	}

}
