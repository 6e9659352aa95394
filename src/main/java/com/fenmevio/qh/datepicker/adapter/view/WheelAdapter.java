package com.fenmevio.qh.datepicker.adapter.view;

/**
 * 滚轮视图文本适配器接口
 * Numeric Wheel adapter.
 */
public interface WheelAdapter {
	
	/** 
	 * 返回元素总数 
	 * @return the items count
	 */
	public int getItemsCount();
	
	/** 
	 * 根据项目位置返回项目 
	 * @param index 项目位置
	 * @return the wheel item text
	 */
	public String getItem(int index);
	
	/** 
	 * 返回项目的最大长度 
	 * @return the maximum length of wheel items
	 */
	public int getMaximumLength();
}
