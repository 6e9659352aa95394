/*
 * Holds a third-party login reply: a code, a message and the user's account, contact and chat
 * server details.
 */
package com.fenmevio.qh.bean;

/**
 * 第三方登陆返回
 */
public class ThridLoginBean extends BaseBean {

	public int code;
	public String message;
	public Result result;

	public class Result {
		public String user_id;
		public String username;
		public String nickname;
		public String avatar;
		public String email;
		public int member_id;
		public String phone;
		public String xp_server;
		/**
		 * Ports are strings here, while User and UserLogin keep xp_port as an int.
		 */
		public String xp_port;
		public String op_port;
		public String xmppkey;
		
		public String need_bind; //是否已经绑定手机号

		/**
		 * Leaves out member_id and phone.
		 */
		@Override
		public String toString() {
			return "Result [user_id=" + user_id + ", username=" + username
					+ ", nickname=" + nickname + ", avatar=" + avatar
					+ ", email=" + email + ", xp_server=" + xp_server
					+ ", xp_port=" + xp_port + ", op_port=" + op_port
					+ ", xmppkey=" + xmppkey + ", need_bind=" + need_bind + "]";
		}
		
	}

	@Override
	public String toString() {
		return "ThridLoginBean [code=" + code + ", message=" + message
				+ ", result=" + result + "]";
	}
}
