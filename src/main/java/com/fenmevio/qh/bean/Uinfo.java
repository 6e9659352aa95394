/*
 * Holds a reply of an int code and a message.
 */
package com.fenmevio.qh.bean;

public class Uinfo extends BaseBean{

	public int code;    // 1  success
	public String message;
}
