/*
 * Holds the unbind reply result with a name and phone.
 */
package com.fenmevio.qh.bean;

/**
 * 解绑
 */
public class UnbindPhone extends BaseBean{

	public UnbindPhoneResult result;
	
	public class UnbindPhoneResult{
		
		public String name;
		public String phone;
		
	}
}
