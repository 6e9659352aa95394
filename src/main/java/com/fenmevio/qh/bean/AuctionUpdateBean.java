/*
 * Wraps a single Time object as data, plus the inherited tasked field.
 */
package com.fenmevio.qh.bean;

public class AuctionUpdateBean extends BaseBean {
	public Time data;

}
