/*
 * Lets the user file a complaint against one order. initData reads the order id from the intent
 * extras and fetches the preset complaint texts, which fill a grid through ComplaintAdapter. On
 * the button press, getCheckBoxData joins the typed text and the checked presets with semicolons,
 * and the result is posted with the user id and order id. On success the screen sets result
 * OrderInfoUI.CODE and finishes. dispatchTouchEvent hides the keyboard when a press lands outside
 * the focused EditText.
 */
package com.fenmevio.qh;

import android.os.Bundle;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.fenmevio.qh.adapter.ComplaintAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Success;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.StringUtils;
import com.lanlavia.lib.utils.UI;

import java.util.Arrays;
import java.util.List;

/**
 * 投诉
 */
public class ComplaintUI extends BaseUI {

	@ViewInject(R.id.complaint_grid)
	private GridView mGridView;
	@ViewInject(R.id.complaint_edit)
	private EditText mEditContent;
	/**
	 * Preset complaint texts, set by parserData; getCheckBoxData indexes it by adapter position,
	 * so it must match the list given to the adapter.
	 */
	private List<String> mComplaintList;
	private int mOrderId;// 投诉选择订单ID
	private String complainContent = ""; // 投诉内容

	@Override
	protected void initView() {
		setContentView(R.layout.ui_complaint);
		ViewUtils.inject(this);
		initTitle("投诉", true);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		// The key is this class's canonical name, so the launching screen must store the order id
		// under that key; getInt yields 0 if it is absent.
		mOrderId = bundle.getInt(ComplaintUI.class.getCanonicalName());
		httpRequest();
	}

	private void httpRequest() {
		String url = "http://api.service.example/api/order/defaultctext";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		HttpManager.getInstance().send(url, params, true, new MyRequestCallBack<Success>() {

			@Override
			public void onSuccess(Success obj) {
				parserData(obj);
			}

			@Override
			public void onFailure(int error, String msg) {
				UI.showToastSafe(msg);
			}
		});
	}

	protected void parserData(Success obj) {
		// Arrays.asList gives a fixed-size list backed by the returned array.
		mComplaintList = Arrays.asList(obj.data);
		ComplaintAdapter adapter = new ComplaintAdapter(mContext, mComplaintList);
		mGridView.setAdapter(adapter);
	}

	@OnClick(value = {R.id.complaint_btn })
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.complaint_btn:
			String complainContent = getCheckBoxData();
			// Empty only when nothing was typed and no preset is checked; in that case no request
			// is sent.
			if (StringUtils.isEmpty(complainContent)) {
				UI.showToastSafe("请选择投诉选项或输入内容");
				return;
			}
			String url = "http://api.service.example/api/order/complaints";
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", User.getInstance().user_id);
			params.addBodyParameter("content", complainContent);
			params.addBodyParameter("order_id", String.valueOf(mOrderId));
			HttpManager.getInstance().send(url, params, false, new MyRequestCallBack<Success>() {

				@Override
				public void onSuccess(Success obj) {
					UI.showToastSafe(obj.msg);
					mEditContent.setText("");
					// Set before finishing so the calling screen receives OrderInfoUI.CODE in its
					// activity result.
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

	/**
	 * Example: typed "too slow" with presets at positions 1 and 3 checked gives "too slow;<preset
	 * 1>;<preset 3>".
	 */
	private String getCheckBoxData() {
		StringBuffer sb = new StringBuffer();
		String text = mEditContent.getText().toString();
		if (!StringUtils.isEmpty(text)) {
			sb.append(text + ";");
		}
		// A GridView has child views only for its visible cells, so child x is adapter position
		// getFirstVisiblePosition()+x, and only on-screen presets are read; before data loads
		// there are no children.
		for (int x = 0; x < mGridView.getChildCount(); x++) {
			// Assumes each grid cell view is a CheckBox.
			CheckBox checkBox = (CheckBox) mGridView.getChildAt(x);
			if (checkBox != null && checkBox.isChecked()) {
				sb.append(mComplaintList.get(mGridView.getFirstVisiblePosition() + x)).append(";");
			}
		}
		// Removes the ';' appended after the last piece; an empty buffer is left as is.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so a tap is tested once rather than on every move.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		// The event is always passed on, so normal touch handling still runs after the keyboard
		// check.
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
			// The comparisons are strict, so a press exactly on an edge counts as outside and
			// hides the keyboard.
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
		// getWindowToken is null when the view is not attached, and then nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
