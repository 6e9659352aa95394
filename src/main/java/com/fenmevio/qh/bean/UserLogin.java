/*
 * Holds a login reply result with account, profile and chat server fields; xp_port is an int here.
 */
package com.fenmevio.qh.bean;

public class UserLogin extends BaseBean{

	public UserLoginResult result;
	
	public class UserLoginResult{
		public String user_id;
	  	public String username;
	  	public String nickname;
	  	public String avatar;
	  	public int member_id;
	  	public String phone;
	  	public String xp_server; 
		public int xp_port;
		public String xmppkey;
	}
}
