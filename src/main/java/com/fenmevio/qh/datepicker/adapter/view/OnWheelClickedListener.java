package com.fenmevio.qh.datepicker.adapter.view;

/**
 * 滚轮单击监听器界面
 */
public interface OnWheelClickedListener {
	
	/**
	 * 调用以响应滚轮项目的 onClick 事件
	 * @param wheel 此事件来源的滚轮
	 * @param itemIndex  当前选定的项目索引
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
