package com.fenmevio.qh.datepicker.adapter.view;

/**
 * 车轮滚动监听器接口
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
	
	/**
	 * 调用当 WheelView 的滚动开始时。
	 * @param wheel 此事件来源的滚轮
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 在更新滚轮滚动时完成调用。
	 * @param wheel 此事件来源的滚轮
	 */
	void onScrollingFinished(WheelView wheel);
}
