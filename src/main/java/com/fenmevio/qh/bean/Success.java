/*
 * Holds an upload reply: a message and a string array.
 */
package com.fenmevio.qh.bean;

import java.util.Arrays;

/**
 * 图片接口上传成功
 */
public class Success extends BaseBean {

	public String msg;
	public String[] data;

	@Override
	public String toString() {
		// Arrays.toString prints a null array as null rather than throwing.
		return "Success [msg=" + msg + ", data=" + Arrays.toString(data) + "]";
	}

}
