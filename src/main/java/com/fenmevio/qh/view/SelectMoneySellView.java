/*
 * A compound row that inflates its own layout and shows an amount next to a line saying what share
 * of people chose it. Both constructors call init, so setters work right after construction.
 */
package com.fenmevio.qh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;

/**
 * 选择对应的金额，显示百分比控件
 */
public class SelectMoneySellView extends LinearLayout {

	public SelectMoneySellView(Context context) {
		super(context);
		init();
	}

	public SelectMoneySellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private TextView mTextMoney;
	private TextView mTextNumber;

	private void init() {
		View.inflate(getContext(), R.layout.layout_select_money_sell, this);
		mTextMoney = (TextView) findViewById(R.id.select_sell_text_money);
		mTextNumber = (TextView) findViewById(R.id.select_sell_text_number);
	}

	/**
	 * Despite its name, this changes the amount's text colour, not a background.
	 */
	public void setMoneyBackground() {
		mTextMoney.setTextColor(getResources().getColor(
				R.color.color_selector_red_normal));
	}

	public void setMoney(String money) {
		mTextMoney.setText(money);
	}

	public void setSelect(String select) {
		// The caller passes just the number; for example, "35" becomes "35%的人选择".
		mTextNumber.setText(select + "%的人选择");
	}

}
