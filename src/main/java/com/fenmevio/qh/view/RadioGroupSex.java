/*
 * Sex selector whose options come from a list of items, each drawn as an inflated radio button
 * with its own colours and a selection mark. init must run before any other call. It builds one
 * option per item, preselects the item with id 2 and wires every button to onClick. A click clears
 * all checks and marks, then checks the tapped button and shows its mark. position records the
 * chosen item's id rather than a list index.
 */
package com.fenmevio.qh.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.fenmevio.qh.bean.Search;
import com.lanlavia.lib.utils.UI;

import java.util.ArrayList;
import java.util.List;

/**
 * 性別選擇群組
 * 
 */
public class RadioGroupSex extends LinearLayout implements
		View.OnClickListener {
	private LinearLayout mLayout;
	private List<RadioButton> mRadioBtns = new ArrayList<RadioButton>();
	private List<ImageView> mImgs = new ArrayList<ImageView>();
	private List<View> mViews = new ArrayList<View>();
	private List<Search.SearchSextype> mList;
	
	/**
	 * Holds the id of the selected item, not its index; it stays 0 until init finds id 2 or a
	 * click selects an item.
	 */
	private int position;
	
	public RadioGroupSex(Context context) {
		this(context, null);
	}

	public RadioGroupSex(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(getContext(), R.layout.layout_radio_group_sex, this);
	}

	public void init(List<Search.SearchSextype> list) {
		this.mList = list;
		mLayout = (LinearLayout) findViewById(R.id.radio_group_layout);

		for (Search.SearchSextype item : mList) {
			View v = UI.inflate(getContext(),
					R.layout.layout_radio_group_sex_item);
			v.setTag("sexView");
			LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			p.setMargins(UI.dip2px(5), 0, UI.dip2px(5), 0);
			v.setLayoutParams(p);
			RadioButton radioBtn = (RadioButton) v.findViewById(R.id.radio_sex);
			TextView textSex = (TextView) v.findViewById(R.id.text_sex);
			ImageView img = (ImageView) v.findViewById(R.id.radio_img_select);
			//默认选中
			if(item.id==2){
				img.setVisibility(View.VISIBLE);
				setPostion(item.id);
			}else{
				img.setVisibility(View.GONE);
			}
			textSex.setText(item.name);
			// Both colours go through Color.parseColor, so a malformed textcolor or bgcolor string
			// throws IllegalArgumentException. The button's background must be a GradientDrawable,
			// or the cast fails.
			textSex.setTextColor(Color.parseColor(item.textcolor));
			GradientDrawable myGrad = (GradientDrawable) radioBtn.getBackground();
			myGrad.setColor(Color.parseColor(item.bgcolor));

			// These tags link a click back to its item: the button carries its mark image, and the
			// image carries the item id, which onClick reads in that order.
			img.setTag(item.id);
			radioBtn.setTag(img);
			mViews.add(v);
			mRadioBtns.add(radioBtn);
			mImgs.add(img);
			mLayout.addView(v);

			radioBtn.setOnClickListener(this);
		}
	}

	private void clare() {
		for (RadioButton radioBtn : mRadioBtns) {
			radioBtn.setChecked(false);
		}
		for (ImageView img : mImgs) {
			img.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		clare();
		// The id is read from the tapped button's image tag. For a button whose image is tagged 1,
		// only the item with id 1 matches, so that button is checked, its mark shown and position
		// set to 1.
		for (Search.SearchSextype item : mList) {
			View tmpView = (View) v.getTag();
			int id = Integer.valueOf(tmpView.getTag().toString());
			if (id == item.id) {
				((RadioButton) v).setChecked(true);
				((ImageView)tmpView).setVisibility(View.VISIBLE);
				setPostion(item.id);
			}
		}
	}

	public int getPostion() {
		return position;
	}

	private void setPostion(int position) {
		this.position = position;
	}
	
	/**
	 * 默认选中性别
	 */
	public void defaultSexPosition(){
		// Needs init to have run, since mLayout is only assigned there. It marks the container's
		// third child (index 2) and sets position to id 2; these point to the same option only
		// when the item with id 2 is the third child.
		clare();
    	View sexView = mLayout.getChildAt(2);
		if(sexView!=null){
			ImageView imag = (ImageView) sexView.findViewById(R.id.radio_img_select);
			imag.setVisibility(View.VISIBLE);
		}
		setPostion(2);
	}

}
