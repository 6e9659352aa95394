package com.fenmevio.qh.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A seller's game cards (/api/cards/get_cards). Each item carries the same fields as
 * Cards.CardsData, plus a getter per field: SellUI reads them by name through reflection.
 */
public class SellCards extends BaseBean {
	public List<SellCardsData> data;

	/**
	 * Static, so serializing an item (it travels in Bundles) does not pull in the list.
	 */
	public static class SellCardsData implements Serializable {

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
		/**
		 * Field name to value, filled by SellUI from the getters.
		 */
		public HashMap<String, Object> maps;

		public int getId() {
			return id;
		}

		public int getGame_id() {
			return game_id;
		}

		public String getGame_name() {
			return game_name;
		}

		public String getGame_icon() {
			return game_icon;
		}

		public int getDistrict_id() {
			return district_id;
		}

		public String getDistrict_name() {
			return district_name;
		}

		public int getService_id() {
			return service_id;
		}

		public String getService_name() {
			return service_name;
		}

		public int getRecord_id() {
			return record_id;
		}

		public String getRecord_name() {
			return record_name;
		}

		public String getRecord_icon() {
			return record_icon;
		}

		public String getLevel() {
			return level;
		}

		public String getName() {
			return name;
		}

		public String getGame_user_id() {
			return game_user_id;
		}
	}
}
