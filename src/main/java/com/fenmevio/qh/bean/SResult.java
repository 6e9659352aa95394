/*
 * Holds a plain response with an int code and a message.
 */
package com.fenmevio.qh.bean;

public class SResult extends BaseBean {

	public int code;
	public String message;
	
}
