package com.fenmevio.qh.datepicker.adapter.view;

/**
 * Wheel changed listener interface.
 */
public interface OnWheelChangedListener {

	/**
	 * 滚轮值已更改时调用
	 * Callback method to be invoked when current item changed
	 * @param wheel 此事件来源的滚轮 the wheel view whose state has changed
	 * @param oldValue 最后选定的项目索引
	 * @param newValue 当前选定的项目索引
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);

}
