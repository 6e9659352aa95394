/*
 * Holds a user's basic profile data.
 */
package com.fenmevio.qh.bean;

/*
 * 获取用户基本信息
 */
public class UserInfos extends BaseBean {
	
	public Data data;
	
	public class Data{
		
		public String nickname;
		/**
		 * An int here, while User.member_id is a long.
		 */
		public  int member_id;
		public String gender;//性别
		public String autograph;//签名
		public String country;
		public  String province;
		public  String city;
		public String phone; // 手机号
		public String Profile;//     "Profile": "9.png",
		
		public String avatar;
		public  int status;
		/**
		 * A string array, as in User.
		 */
		public String[] file;
	}
}
