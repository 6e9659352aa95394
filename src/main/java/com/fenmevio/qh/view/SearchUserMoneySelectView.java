/*
 * A compound row that inflates its layout into itself and exposes two labels: an amount, which can
 * be read back, and a count or percentage text. Both constructors call init, so the TextViews
 * exist as soon as the view is built.
 */
package com.fenmevio.qh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;

/**
 * 查找人 金额选择 控件
 */
public class SearchUserMoneySelectView extends LinearLayout {

	private TextView mTextMoney;
	private TextView mTextNumber;

	public SearchUserMoneySelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SearchUserMoneySelectView(Context context) {
		super(context);
		init();
	}

	private void init() {
		View.inflate(getContext(), R.layout.layout_search_user_money_select,
				this);
		mTextMoney = (TextView) findViewById(R.id.id_text_money);
		mTextNumber = (TextView) findViewById(R.id.id_text_number);
	}

	public String getMoney() {
		// Returns whatever text the amount label holds now, as a plain string.
		return mTextMoney.getText().toString();
	}

	/**
	 * 设置金额内容
	 * 
	 * @param money
	 */
	public void setMoney(String money) {
		mTextMoney.setText(money);
	}

	/**
	 * 设置百分比 内容
	 * 
	 * @param select
	 */
	public void setSelect(String select) {
		mTextNumber.setText(select);
	}

}
