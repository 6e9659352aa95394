/*
 * Payment selector that keeps exactly one of three radio buttons checked, each with an indicator
 * image shown only for the checked one. Every click clears all three and then checks the clicked
 * button. getPosition reports the selection as an index in the array order, not the layout order.
 */
package com.fenmevio.qh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.fenmevio.qh.R;

/** 这个类作为充值页面的选择支付栏
 * */
public class PayRadioGroupView extends LinearLayout implements View.OnClickListener{
	
	private RadioButton mRadioBtnZFB;
	private ImageView mImgZFB;
	private RadioButton mRadioBtnCFT;
	private ImageView mImgCFT;
	private RadioButton mRadioBtnWX;
	private ImageView mImgWX;
	private RadioButton[] mRadios;
	
	public PayRadioGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public PayRadioGroupView(Context context) {
		this(context, null);
	}
	
	/**
	 * Inflates into this layout, so the found views are children of this view.
	 */
	private void init(){
		View.inflate(getContext(), R.layout.layout_pay_radio_group, this);
		mRadioBtnZFB = (RadioButton) findViewById(R.id.pay_radio_group_radio_zfb);
		mImgZFB      = (ImageView) findViewById(R.id.pay_radio_group_img_zfb);
		mRadioBtnCFT = (RadioButton) findViewById(R.id.pay_radio_group_radio_cft);
		mImgCFT      = (ImageView) findViewById(R.id.pay_radio_group_img_cft);
		mRadioBtnWX  = (RadioButton) findViewById(R.id.pay_radio_group_radio_wx);
		mImgWX       = (ImageView) findViewById(R.id.pay_radio_group_img_wx);
		
		// The index order is ZFB 0, WX 1, CFT 2; callers mapping getPosition to a payment method
		// depend on this order.
		mRadios = new RadioButton[3];
		mRadios[0] = mRadioBtnZFB;
		mRadios[2] = mRadioBtnCFT;
		mRadios[1] = mRadioBtnWX;
		
		mRadioBtnZFB.setOnClickListener(this);
		mRadioBtnCFT.setOnClickListener(this);
		mRadioBtnWX.setOnClickListener(this);
	}
	
	private void clare(){
		mRadioBtnZFB.setChecked(false);
		mRadioBtnCFT.setChecked(false);
		mRadioBtnWX.setChecked(false);
		
		mImgZFB.setVisibility(View.GONE);
		mImgCFT.setVisibility(View.GONE);
		mImgWX.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// All three are cleared first, so the clicked button ends up as the only one checked and
		// only its indicator is visible.
		clare();
		switch (v.getId()) {
		case R.id.pay_radio_group_radio_zfb:
			mRadioBtnZFB.setChecked(true);
			mImgZFB.setVisibility(View.VISIBLE);
			break;
		case R.id.pay_radio_group_radio_cft:
			mRadioBtnCFT.setChecked(true);
			mImgCFT.setVisibility(View.VISIBLE);
			break;
		case R.id.pay_radio_group_radio_wx:
			mRadioBtnWX.setChecked(true);
			mImgWX.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Scans every radio and keeps the last checked index, for example 2 when CFT is checked. With
	 * nothing checked the result is 0, the same as ZFB being selected.
	 */
	public int getPosition(){
		int pos = 0;
		for (int i = 0; i < mRadios.length; i++) {
			if (mRadios[i].isChecked()) {
				pos = i;
			}
		}
		return pos;
	}

}
