/*
 * Holds jid, time, nickname, order content and a string list; toString leaves out nickname and
 * orderContent.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class FtMessageBean {
	public String jid;
	public String time;
	public String nickname;
	public String orderContent;
	public List<String> cList;

	@Override
	public String toString() {
		return "FtMessageBean [jid=" + jid + ", time=" + time + ", cList="
				+ cList + "]";
	}
	

}
