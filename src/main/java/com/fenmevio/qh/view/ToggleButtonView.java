/*
 * An on/off switch whose knob layout slides across a background with a nineoldandroids
 * ObjectAnimator. state is 0 for off and 1 for on. A click on the background flips state, starts
 * the matching animation and calls the listener. flag blocks further clicks until the animation
 * ends and sets it back, and the labels and colours change only at that point. setState sets the
 * state from code without calling the listener.
 */
package com.fenmevio.qh.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevio.qh.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.lanlavia.lib.animator.AnimatorUtils;
import com.lanlavia.lib.utils.ScreenUtils;

/**
 * 开关 类
 */
public class ToggleButtonView extends RelativeLayout {

	private RelativeLayout mLayoutBg;
	private RelativeLayout mLayoutBtnBg;
	private TextView mTextBtn;
	private TextView mTextStart;
	private int state = 0;
	private boolean flag = true;

	public ToggleButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ToggleButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ToggleButtonView(Context context) {
		this(context, null);
	}

	/**
	 * 初始化相关
	 */
	private void init() {
		// Inflated without a parent and added by addView below, so the layout sits inside this
		// RelativeLayout as a child.
		View view = View.inflate(getContext(), R.layout.toggle_btn_view, null);

		mLayoutBg = (RelativeLayout) view.findViewById(R.id.bg);
		mLayoutBtnBg = (RelativeLayout) view.findViewById(R.id.btn_bg);
		mTextBtn = (TextView) view.findViewById(R.id.btn_text);
		mTextStart = (TextView) view.findViewById(R.id.bg_text_start);

		mLayoutBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 动画结束前忽略点击
				if (flag) {
					// Cleared here and set back only in onAnimationEnd, so clicks during the 300
					// ms slide are ignored.
					flag = false;
					toggle();
				}
			}
		});
		addView(view);
	}

	/**
	 * 切换状态并通知监听
	 */
	private void toggle() {
		System.out.println("state:" + state);
		if (state == 0) {
			state = 1;
			start();
		} else {
			stop();
			state = 0;
		}
		// The listener is called right away, before the animation ends, and must be set before the
		// first click.
		toggleClickListener.toggle(state);
	}

	/**
	 * 初始化选择
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// Unlike toggle, this never calls the listener and leaves flag alone.
		this.state = state;
		System.out.println("state:" + this.state);
		if (state == 0) {
			stop();
		} else {
			start();
		}
	}

	public ToggleClickListener toggleClickListener;

	public interface ToggleClickListener {
		public void toggle(int state);
	}

	public void setToggleClickListener(ToggleClickListener toggleClickListener) {
		this.toggleClickListener = toggleClickListener;
	}

	private void start() {
		// The travel is the background width minus the knob width, less 2 dp; for example, 100 px
		// minus 40 px at density 2 gives 60 - 4 = 56.
		float width = ScreenUtils.getViewWidth(mLayoutBg)
				- ScreenUtils.getViewWidth(mLayoutBtnBg);
		// start and stop pass the same two values in swapped order, so the knob moves over one
		// span in both directions.
		ObjectAnimator animator = AnimatorUtils.translationX(mLayoutBtnBg,
				width - dip2px(2), 0);
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				// The "on" look is applied only after the slide finishes.
				mLayoutBg.setBackgroundResource(R.drawable.bg_press);
				mTextBtn.setTextColor(Color.parseColor("#86bcff"));
				mTextBtn.setText("开始售卖");
				mTextStart.setText("关闭售卖");
				flag = true;
			}

		});
		animator.setDuration(300);
		animator.start();
	}

	private void stop() {
		float width = ScreenUtils.getViewWidth(mLayoutBg)
				- ScreenUtils.getViewWidth(mLayoutBtnBg);
		ObjectAnimator animator = AnimatorUtils.translationX(mLayoutBtnBg, 0,
				width - dip2px(2));
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				// The "off" look is applied only after the slide finishes.
				mLayoutBg.setBackgroundResource(R.drawable.bg_normal);
				mTextBtn.setTextColor(Color.parseColor("#c0c0c0"));
				mTextBtn.setText("关闭售卖");
				mTextStart.setText("开始售卖");
				flag = true;
			}
		});
		animator.setDuration(300);
		animator.start();
	}

	public int dip2px(int dipValue) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel; for example, 2 dp at density 1.5 gives 3.5,
		// which becomes 3.
		return (int) (dipValue * scale + 0.5f);
	}

}
