/*
 * Paged image list; unlike most beans here, its pager is the package's shared Pager class.
 */
package com.fenmevio.qh.bean;

import java.util.List;

public class ImageList extends BaseBean{
	public class ImageListList {
		public String url;
		public String thumbnail;
		public int type;
		public int id;
	}

	public class ImageListData {
		public List<ImageListList> list;
		public Pager pager;
	}

	public ImageListData data;
}
