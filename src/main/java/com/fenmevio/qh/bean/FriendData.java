/*
 * Contact or group entry with roster, subscription and display fields, plus the section and list
 * positions it holds in a sectioned list.
 */
package com.fenmevio.qh.bean;

import com.lanlavia.lib.utils.StringUtils;

import java.io.Serializable;

public class FriendData extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String firstChar;
	public String rosterID;
	public String jid;
	public String sub;
	public String askStatus;
	public String recvStatus;
	public String nickname;
	public String nickname_Roster;
	public String icon;
	public String sex;
	public String member_id;
	public boolean isupdate = false;
	public int sectionPosition;// 字段分区所属的列的位置
	public int listPosition;// 字段在当前分区列表的位置
	public int type;// 1为好友,2为群
	public boolean isFriend = false;

	/**
	 * When StringUtils.isEmpty reports nickname_Roster as empty, copies nickname into it;
	 * otherwise it assigns the field to itself and leaves it unchanged. Example: "" with nickname
	 * "abc" becomes "abc".
	 */
	public void setNickname_Roster() {

		if (StringUtils.isEmpty(nickname_Roster)) {
			this.nickname_Roster = nickname;
		} else {
			this.nickname_Roster = nickname_Roster;
		}
	}
}
