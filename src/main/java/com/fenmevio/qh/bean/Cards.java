/*
 * Lists game cards, each with game, district, service and record ids and names, plus level, name
 * and game user id.
 */
package com.fenmevio.qh.bean;

import java.io.Serializable;
import java.util.List;

public class Cards extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public List<CardsData> data;

	/**
	 * Serializing a CardsData also writes its enclosing Cards, because a non-static inner class
	 * keeps a hidden reference to it.
	 */
	public class CardsData implements Serializable {

		private static final long serialVersionUID = 1L;
		public int id;
		public int game_id;
		public String game_name;
		public String game_icon;
		public int district_id;
		public String district_name;
		public int service_id;
		public String service_name;
		public int record_id;
		public String record_name;
		public String record_icon;
		public String level;
		public String name;
		public String game_user_id;

	}
}
