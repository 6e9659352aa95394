/*
 * Chat message record with sender and receiver jids, string and long times, type, body text and an
 * int id.
 */
package com.fenmevio.qh.bean;

public class Msg extends BaseBean {
	public String receive_jid;
	public String send_jid;
	public String timestamp;
	public long currentTime;
	public String type;
	public String body;
	public String statics;
	public String tags;
	public String tempbody;
	public String time;
	public int id;

	/**
	 * Omits body and time, so printed messages do not show their content.
	 */
	@Override
	public String toString() {
		return "Msg [receive_jid=" + receive_jid + ", send_jid=" + send_jid
				+ ", timestamp=" + timestamp + ", currentTime=" + currentTime
				+ ", type=" + type + ", statics=" + statics + ", tags=" + tags
				+ ", tempbody=" + tempbody + ", id=" + id + "]";
	}

}
