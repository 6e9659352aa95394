/*
 * Holds the one current user shared across callers: login account, chat server settings, profile,
 * location and seller flags. getInstance builds it once, loading an object stored under user_info
 * through UI or starting empty, and every later call returns that same object, so a field written
 * through it is seen by all callers.
 */
package com.fenmevio.qh.bean;

import com.lanlavia.lib.utils.UI;

import java.io.Serializable;
import java.util.Arrays;

public class User extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String xp_server;
	/**
	 * An int here, while ThridLoginBean keeps ports as strings.
	 */
	public int xp_port;
	public String jid;
	public String xmppkey;
  
	public String user_id;// 用户登录时的账号
	public String account;		 
	public String nickname;
	public String avatar;
	public String email;
	public String client_id;
	public String timestamp; 			
	public String password;
					
	/**
	 * A long here, while the login and info replies hold member_id as an int.
	 */
	public long member_id;       
  	public String gender;       
  	public String country;      
  	public String province;
  	public String city;				
	public String Profile;
  	public int status;
	public String autograph;
	public String[] file;

	// 定位
	public String longitude;
	public String latitude;
	public String currentCity;

	public String phone; 
	public String op_port; 
	public String need_bind;  //是否已经绑定手机号
	
	public String openid;	// 第三方登陆id
	public int is_seller;      //是否允许上传开启陪玩
	public int is_audit;       //后台是否审核通过
	public String url; //审核失败的跳转
	
	public int is_reality;       //命运书是否制卡
	public String auction_open;
	
	/**
	 * Private, so code outside this class gets its User from getInstance.
	 */
	private User(){
		
	}
	
	private static User instance;
	
	public static User getInstance(){
		// The first check skips locking once the instance exists; the second, under the class
		// lock, stops two threads that both saw null from each building one.
		if (instance == null) {
			synchronized (User.class) {
				if (instance == null) {
					// Calls UI.getObj twice; the cast on the second call assumes the stored object
					// is a User.
					instance = UI.getObj("user_info") == null ? new User():(User)UI.getObj("user_info");
				}
			}
		}
		return instance;
	}

	/**
	 * Prints most fields but not is_reality or auction_open.
	 */
	@Override
	public String toString() {
		return "User [xp_server=" + xp_server + ", xp_port=" + xp_port
				+ ", jid=" + jid + ", xmppkey=" + xmppkey + ", account="
				+ account + ", client_id=" + client_id + ", timestamp="
				+ timestamp + ", password=" + password + ", user_id=" + user_id
				+ ", member_id=" + member_id + ", avatar=" + avatar
				+ ", nickname=" + nickname + ", gender=" + gender
				+ ", country=" + country + ", province=" + province + ", city="
				+ city + ", Profile=" + Profile + ", status=" + status
				+ ", autograph=" + autograph + ", file="
				+ Arrays.toString(file) + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", currentCity=" + currentCity
				+ ", phone=" + phone + ", op_port=" + op_port
				+ ", need_bind=" + need_bind + ", email=" + email
				+ ", openid=" + openid + ", is_seller=" + is_seller
				+ ", is_audit=" + is_audit + ", url=" + url + "]";
	}
}
