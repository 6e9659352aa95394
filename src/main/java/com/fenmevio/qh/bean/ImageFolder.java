/*
 * Names a folder by path and name, with an int count.
 */
package com.fenmevio.qh.bean;

public class ImageFolder extends BaseBean {
	public String path;

	public String name;
	public int count;
}
