/*
 * Pairs upload parameters, Authorization and FileName, with put and get domain strings under data.
 */
package com.fenmevio.qh.bean;

public class ChatImage extends BaseBean {
	public ChatData data;

	public class ChatData {
		public ChatParam param;
		public ChatDomain domain;
	}

	public class ChatParam {
		public String Authorization;
		public String FileName;
	}

	public class ChatDomain {
		public String put;
		public String get;
	}

}
