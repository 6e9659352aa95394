/*
 * Holds the search page options in the same shape as Search, but with price, city and id values
 * kept as strings.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class SearchPage extends BaseBean {

	public SearchPageItem data;

	public class SearchPageItem {
		public Price price;
		public City city;
		/**
		 * Uses Search.SearchSextype, with an int id, not the string-id SearchSextype declared in
		 * this class.
		 */
		public List<Search.SearchSextype> sextype;
	}

	public class Price {
		public String key;
		public String name;
		public String max;
		public String min;
		public List<ProportionItem> proportion;
	}

	public class ProportionItem {
		public String proportion;
		public String price;
	}

	public class City {
		public String key;
		public String name;
		public String value;
	}

	public class SearchSextype {
		public String key;
		public String id;
		public String name;
		public String textcolor;
		public String bgcolor;
	}
}
