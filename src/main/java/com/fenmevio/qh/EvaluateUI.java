/*
 * Lets the user rate one order with stars and optional text. The order id comes from the intent
 * extras. A RatingBar listener keeps a caption in step with the star count. The button posts the
 * star count, text, user id and order id; on success it calls TaskUtils.isHttpTaskEvaluate_1, sets
 * result OrderInfoUI.CODE and finishes. dispatchTouchEvent hides the keyboard when a press lands
 * outside the focused EditText.
 */
package com.fenmevio.qh;

import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Success;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.fenmevio.qh.utils.TaskUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.UI;

/**
 * 评价
 */
public class EvaluateUI extends BaseUI {

	@ViewInject(R.id.evaluate_rating_bar)
	private RatingBar mRatingBar;
	@ViewInject(R.id.evaluate_edit_content)
	private EditText mEditContent;
	@ViewInject(R.id.evaluate_text_content)
	private TextView mTextContent;

	/**
	 * Set from the extra stored under this class's canonical name; it is 0 if that extra is
	 * absent.
	 */
	private int mOrderId;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_evaluate);
		ViewUtils.inject(this);
		initTitle("评价", true);
		// Installed after ViewUtils.inject, because mRatingBar is only filled by that injection.
		mRatingBar.setOnRatingBarChangeListener(new RatingBarChange());
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		mOrderId = bundle.getInt(EvaluateUI.class.getCanonicalName());
	}

	@OnClick(R.id.evaluate_btn)
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.evaluate_btn:
			String evaluateContent = mEditContent.getText().toString();
			// The cast truncates, so 3.5 becomes 3 and any rating below 1 becomes 0, which is
			// rejected.
			int star = (int) mRatingBar.getRating();
			if (star == 0) {
				UI.showToastSafe("请选择评价级别");
				return;
			}
			String url = "http://api.service.example/api/order/evaluation";
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", User.getInstance().user_id);// 用户id
			// The text may be empty; only a nonzero star count is required.
			params.addBodyParameter("content", evaluateContent);
			params.addBodyParameter("star", String.valueOf(star));
			params.addBodyParameter("order_id", String.valueOf(mOrderId));
			HttpManager.getInstance().send(url, params, false, new MyRequestCallBack<Success>() {

				@Override
				public void onSuccess(Success obj) {
					// Runs before the result is set and the screen finishes.
					TaskUtils.isHttpTaskEvaluate_1(mContext);
					UI.showToastSafe(obj.msg);
					mEditContent.setText("");
					// Lets the calling screen receive OrderInfoUI.CODE in its activity result.
					setResult(OrderInfoUI.CODE);
					AppManager.getAppManager().finishActivity();
				}

				@Override
				public void onFailure(int error, String msg) {
					UI.showToastSafe(msg);
				}
			});
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is tested, once per tap.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		// The event is always passed on, so normal touch handling still runs.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			// The comparisons are strict, so a press on an edge counts as outside and hides the
			// keyboard.
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// The token is null when the view is not attached; then nothing is done.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	class RatingBarChange implements RatingBar.OnRatingBarChangeListener {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			// Truncates the same way as onClick, so the caption matches the star count that would
			// be sent. For example, 2.5 shows the two-star text.
			switch ((int) rating) {
			case 0:
				mTextContent.setText("");
				break;
			case 1:
				mTextContent.setText("一星评分 青铜渣渣");
				break;
			case 2:
				mTextContent.setText("二星评分 有点小坑");
				break;
			case 3:
				mTextContent.setText("三星评分 基本不坑");
				break;
			case 4:
				mTextContent.setText("四星评分 玩得不错");
				break;
			case 5:
				mTextContent.setText("五星评分 大神带我");
				break;

			// Values above 5 leave the caption unchanged.
			default:
				break;
			}

		}
	}

}
