/*
 * Holds friend invitations: data gives a paged list of roster entries, while the top level repeats
 * those roster fields and adds nickname, icon and sex.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class FriendInvite extends BaseBean {

	public class FriendInviteItem {
		public String rosterID;
		public String jid;
		public String sub;
		public String askStatus;
		public String recvStatus;
	}

	/**
	 * Has the same four paging ints as the shared Pager, in its own type.
	 */
	public class InvitePager {
		public int page_size;
		public int page_count;
		public int record_count;
		public int page;
	}

	public class FriendInviteData {
		public List<FriendInviteItem> list;
		public InvitePager pager;
	}

	public FriendInviteData data;

	public String rosterID;
	public String jid;
	public String sub;
	public String askStatus;
	public String recvStatus;
	public String nickname;
	public String icon;
	public String sex;
}
