/*
 * Holds a reserve time range with its id and prices, all as strings, and is Serializable on its
 * own.
 */
package com.fenmevio.qh.bean;

import java.io.Serializable;

public class Time implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String begin;
	public String end;
	
	public String reserve_id;
	
	public String fixed_price;
	public String init_price;
}
