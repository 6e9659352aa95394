/*
 * Shared paging block with page size, page count, record count and page.
 */
package com.fenmevio.qh.bean;

public class Pager extends BaseBean {
	public int page_size;
	public int page_count;
	public int record_count;
	public int page;
}
