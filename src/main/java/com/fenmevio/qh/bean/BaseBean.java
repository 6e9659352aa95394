/*
 * Gives each subclass an optional tasked entry with an award and a title.
 */
package com.fenmevio.qh.bean;

public class BaseBean {
	public class Tasked {
		public int award;
		public String title;
	}

	public Tasked tasked;
}
