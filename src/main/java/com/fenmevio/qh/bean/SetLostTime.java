/*
 * Holds the reply to setting a time, as a code and a boolean result.
 */
package com.fenmevio.qh.bean;

public class SetLostTime extends BaseBean{

	public int code;  // 0 设置成功，1 设置失败
	public boolean result;
}
