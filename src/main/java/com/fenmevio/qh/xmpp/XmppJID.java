/*
 * Turns a username into a JID by appending "@" and the server host from User.
 */
package com.fenmevio.qh.xmpp;

import com.fenmevio.qh.bean.User;

public class XmppJID {
	 
	public static String convert(String username){
		return username+"@"+User.getInstance().xp_server;
			 
	}
	
	
}
