/*
 * Holds one photo entry: its type, thumbnail and url.
 */
package com.fenmevio.qh.bean;

/**
 * 陪玩信息中的缩略图
 */
public class Thumbnail extends BaseBean {

	public int type;
	public String thumbnail;
	public String url;
}
