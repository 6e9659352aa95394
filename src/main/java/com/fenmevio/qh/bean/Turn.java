/*
 * Holds a list of server entries with hosts, user, pass and port strings; both classes are
 * Serializable since each inner instance is written with its outer one.
 */
package com.fenmevio.qh.bean;

import java.io.Serializable;
import java.util.List;

public class Turn extends BaseBean implements Serializable{

	private static final long serialVersionUID = 1L;

	public List<TurnData> data;
	
	public class TurnData implements Serializable{

		private static final long serialVersionUID = 1L;
		
		public String hosts;
		public String pass;
		public String port;
		public String user;
	}
}
