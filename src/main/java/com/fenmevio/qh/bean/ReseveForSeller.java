/*
 * Holds the seller's view of reserve auctions as a list of ReseveItemForSeller, printed through
 * the list's own toString.
 */
package com.fenmevio.qh.bean;

import java.util.List;

/**
 * 陪玩拍卖 -- 卖家看到的
 */

public class ReseveForSeller extends BaseBean {

	public List<ReseveItemForSeller> data;

	@Override
	public String toString() {
		return "ReseveForSeller [data=" + data + "]";
	}
	
}
