/*
 * Logging contract of ten methods under five names: each name takes a tag and a message, has an
 * overload that adds a Throwable, and returns an int.
 */
package com.fenmevio.qh.view.photo.log;

public interface Logger {

	public int v(String tag, String msg);

	public int v(String tag, String msg, Throwable t);

	public int d(String tag, String msg);

	public int d(String tag, String msg, Throwable t);

	public int i(String tag, String msg);

	public int i(String tag, String msg, Throwable t);

	public int w(String tag, String msg);

	public int w(String tag, String msg, Throwable t);

	public int e(String tag, String msg);

	public int e(String tag, String msg, Throwable t);
}
