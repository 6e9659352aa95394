/*
 * Serializable pair of image and video paths with an int type.
 */
package com.fenmevio.qh.bean;

import java.io.Serializable;

public class LocalFile extends BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String imgPath;
	public String videoPath;
	public int type;

}
