/*
 * Wraps one AuctionListBean.AuctionData as data, not the list that AuctionListBean carries.
 */
package com.fenmevio.qh.bean;

public class AuctionBean extends BaseBean{
	public AuctionListBean.AuctionData data;

}
