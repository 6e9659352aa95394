/*
 * A tab item made of an icon, a label and a red badge. setTabIcon stores the normal and focused
 * icon ids that setTabSelected later swaps between, so it should be called first; otherwise both
 * ids are 0. The badge has two modes: a plain dot from setTabUnreadCount, and a capped number from
 * setMessageCount. setIconSelected and setIconUnSelected show or hide the badge without regard to
 * its count.
 */
package com.fenmevio.qh.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;

/**
 * 选项卡指示控件
 */
public class TabIndicatorView extends RelativeLayout {

	private ImageView mImgIcon;
	private TextView mText;
	private TextView mTextCount;
	private boolean mSelected;
	private int mNormalIconId;
	private int mFocusIconId;

	public TabIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TabIndicatorView(Context context) {
		this(context, null);
	}

	/**
	 * 初始化
	 */
	private void init() {
		View.inflate(getContext(), R.layout.layout_tab_indicator, this);
		mImgIcon = (ImageView) findViewById(R.id.tab_img_icon);
		mText = (TextView) findViewById(R.id.tab_text_text);
		mTextCount = (TextView) findViewById(R.id.tab_text_count);
	}

	public void setTabText(String text) {
		mText.setText(text);
	}

	public void setTabIcon(int normalIconId, int focusIconId) {
		mNormalIconId = normalIconId;
		mFocusIconId = focusIconId;
		mImgIcon.setImageResource(normalIconId);
	}

	/**
	 * Dot-only badge: it sets no text and only shows the badge when count is positive.
	 */
	public void setTabUnreadCount(int count) {
		mTextCount.setBackgroundResource(R.drawable.draw_round_red_one);
		if (count <= 0) {
			mTextCount.setVisibility(GONE);
		} else {
			mTextCount.setVisibility(VISIBLE);
		}
	}

	public void setMessageCount(int count) {
		mTextCount.setBackgroundResource(R.drawable.draw_round_red);
		if (count <= 0) {
			mTextCount.setVisibility(GONE);
		} else {
			// Counts above 99 show "···" instead of a number; for example, 120 shows "···".
			if (count <= 99) {
				mTextCount.setText(count + "");
			} else {
				mTextCount.setText("···");
			}
			mTextCount.setVisibility(VISIBLE);
		}
	}

	/**
	 * 选中情况下的效果
	 */
	public void setIconSelected() {
		// Hides the badge whatever its count is.
		mTextCount.setVisibility(GONE);
	}

	public void setIconUnSelected() {
		// Shows the badge even if its count is zero.
		mTextCount.setVisibility(VISIBLE);
	}

	public void setTabSelected(boolean selected) {
		// 首先记下是否为选中状态
		mSelected = selected;
		// Uses the ids from setTabIcon.
		mImgIcon.setImageResource(selected ? mFocusIconId : mNormalIconId);
		mText.setTextColor(selected ? Color.parseColor("#f22754") : Color
				.parseColor("#727272"));
	}

	public boolean isTabSelected() {
		return mSelected;
	}

}
