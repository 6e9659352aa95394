/*
 * Holds the access_token and openid from the WeChat authorization answer, read through getters.
 */
package com.fenmevio.qh.thridbean;

/**
 * 微信授权返回的access_token
 * 
 */
public class ThridAccess {
	private String access_token;
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}
}
