/*
 * Holds version check data; every field, including needupdate, is a string and is not parsed here.
 */
package com.fenmevio.qh.bean;

public class VersionCheck extends BaseBean {
	public VersionInfo data;

	public class VersionInfo {
		public String version;
		public String needupdate;
		public String url;
		public String changelog;
		public String sex_choice;
		public String auction_new;
		public String auction_open;
	}
}
