package com.fenmevio.qh.thridbean;

import java.io.Serializable;

/**
 * 微信用户信息 (sns/userinfo). It is sent to MyFragment in the "userinfo" extra.
 */
public class UserInfoWX implements Serializable {

	private static final long serialVersionUID = 1L;
	public String openid;
	public String unionid;
	public String nickname;
	/**
	 * 1 male, 2 female, 0 unknown.
	 */
	public int sex;
	public String headimgurl;
	public String province;
	public String city;
	public String country;
}
