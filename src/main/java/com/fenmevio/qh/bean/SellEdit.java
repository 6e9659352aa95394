/*
 * Holds an editable option tree: SellEditData lists SellEditItem entries, and each item may hold a
 * further SellEditData in data, so the depth follows the data.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class SellEdit extends BaseBean {

	public SellEditData data;

	public class SellEditData {

		public int index;
		public List<SellEditItem> item;
		public String name;

	}

	public class SellEditItem {

		public int id;
		public String key;
		public String name;
		public String type;

		public SellEditData data;
	}
}
