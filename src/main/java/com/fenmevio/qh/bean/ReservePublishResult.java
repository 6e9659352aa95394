/*
 * Holds the list of seller reserve items returned after publishing.
 */
package com.fenmevio.qh.bean;

import java.util.List;

/**
 * 预约拍卖 -- 发布成功
 */

public class ReservePublishResult extends BaseBean{

	public List<ReseveItemForSeller> lists;
	
	@Override
	public String toString() {
		// Joins each item's toString with no separator; an empty list gives an empty string and a
		// null list throws NullPointerException.
		StringBuilder sb = new StringBuilder();
		for (ReseveItemForSeller item : lists) {
			sb.append(item.toString());
		}
		return sb.toString();
	}
}
