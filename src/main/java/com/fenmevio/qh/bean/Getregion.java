/*
 * Region tree: each data entry is a province with a list of cities, and each city has its info
 * plus a list of districts.
 */
package com.fenmevio.qh.bean;

import java.io.Serializable;
import java.util.List;

public class Getregion extends BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Info, District and Province share an id and a name but are distinct types, so none can stand
	 * in for another.
	 */
	public class Info implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String name;
	}

	public class District implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String name;
	}

	public class City implements Serializable {
		private static final long serialVersionUID = 1L;
		public Info info;// 市
		public List<District> district;
	}

	public class Province implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
		public String name;
	}

	public class GetregionData implements Serializable {
		private static final long serialVersionUID = 1L;
		public Province province;// 省
		public List<City> city;

	}

	public List<GetregionData> data;
}
