/*
 * Holds the int reserve_id returned when a reserve is published.
 */
package com.fenmevio.qh.bean;

/**
 * 预约拍卖 -- 发布成功
 */

public class ResevePublishSuccess extends BaseBean{

	public int reserve_id;
}
