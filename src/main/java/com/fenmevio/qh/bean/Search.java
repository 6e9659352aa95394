/*
 * Holds search screen options: a price range with proportion steps, a city, game lists and sex
 * types. The game lists nest: each SearchList holds SearchItem entries, and an item may hold
 * another SearchList in data.
 */
package com.fenmevio.qh.bean;

import java.util.List;

/** 搜索界面数据 */
public class Search extends BaseBean {
	
	public SearchData data;
	
	public class SearchData {
		public SearchPrice price;
		public SearchCity city;
		/**
		 * Names the nested SearchList in full; it is the same type as Search.SearchList below.
		 */
		public List<com.fenmevio.qh.bean.Search.SearchList> game;
		public List<SearchSextype> sextype;
	}
	
	public class SearchPrice {
		public String key;
		public String name;
		public List<SearchProportion> proportion;
		public int max;
		public int min;
	}
	
	public class SearchProportion {
		public String proportion;
		public int price;
	}
	
	public class SearchCity {
		public String key;
		public String name;
		public int value;
	}
	
	public class SearchList {
		public List<SearchItem> item;
		public String name;
		
		/**
		 * Starts at 0 for each new list.
		 */
		public int curIndex = 0;
	}
	
	public class SearchItem {
		public int id;
		public String name;
		public String key;
		public String type;
		
		/**
		 * Starts false for each new item.
		 */
		public boolean isDraw = false;
		public SearchList data;
	}
	
	public class SearchSextype {
		public String key;
		public int id;
		public String name;
		public String textcolor;
		public String bgcolor;
	}

}
