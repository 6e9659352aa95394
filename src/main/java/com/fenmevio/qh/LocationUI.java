/*
 * Two-level region picker in which one activity class serves both levels. Opened without extras,
 * it fetches provinces from the server. Tapping a province opens another LocationUI for result
 * with that province's data, and that screen lists the province's cities. Tapping a city saves the
 * province and city ids through set_info and returns the city name with result code 4096; the
 * province screen forwards that name to its own caller and closes. The current-location text and
 * the save button instead save User's currentCity as it is.
 */
package com.fenmevio.qh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevio.qh.adapter.LocationAdapter;
import com.fenmevio.qh.adapter.LocationCityAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Getregion;
import com.fenmevio.qh.bean.Success;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;

import java.io.Serializable;

public class LocationUI extends BaseUI {
	@ViewInject(R.id.location_list)
	private ListView mListView;
	@ViewInject(R.id.state_view)
	private MultiStateView mStateView;

	@ViewInject(R.id.id_titlebar)
	private RelativeLayout mLayoutTitleBar;
	@ViewInject(R.id.location_layout_current_location)
	private RelativeLayout mLayoutCurrentLocation;
	@ViewInject(R.id.location_text_location)
	private TextView mTextLocation;
	@ViewInject(R.id.location_text_current_location)
	private TextView mTextCurrentLocation;

	private LocationAdapter mAdapter;
	private LocationCityAdapter mCityAdapter;
	private Getregion.GetregionData mGetregionData;
	private Getregion.City mCity;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_location);
		ViewUtils.inject(this);
		ViewUtils.inject(mStateView);
		initTitle("所在地", true);
		// Shows the city stored on User; the current-location and save handlers send this same
		// value.
		mTextLocation.setText(User.getInstance().currentCity);
		mListView.setOnItemClickListener(new ItemClick());
		// onClick below handles this text as well as the title bar's save button id.
		mTextCurrentLocation.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		// Extras mean city mode: the current-location row and the save button are hidden, and the
		// cities of the passed province fill the list. Without a GetregionData entry the list
		// stays empty, but the view still shows content.
		if (bundle != null) {
			// 城市列表界面
			mLayoutCurrentLocation.setVisibility(View.GONE);
			titleTextSave.setVisibility(View.GONE);
			mGetregionData = (Getregion.GetregionData) bundle.getSerializable("GetregionData");
			if (mGetregionData != null) {
				mCityAdapter = new LocationCityAdapter(mContext, mGetregionData.city);
				mListView.setAdapter(mCityAdapter);
			}
			mStateView.setViewState(MultiStateView.ViewState.CONTENT);
		} else {
			// 省份列表界面
			httpRequest();
		}
	}

	@Override
	public void onClick(View v) {
		// Both cases post the same request with User's currentCity under city. On success they
		// return that city with code 4096 under the class's canonical name, the key that
		// onActivityResult reads back. Failure closes the dialog and toasts, keeping the screen
		// open.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.titlebar_text_save:
			UI.showDialog(mContext, "正在保存...");
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", User.getInstance().user_id);
			params.addBodyParameter("city", User.getInstance().currentCity);

			HttpManager.getInstance().send("http://api.sample-app.example/api/user/set_info", params, false, new MyRequestCallBack<Success>() {

				@Override
				public void onSuccess(Success obj) {
					UI.closeDialog();
					Intent intent = new Intent(UI.getContext(), LocationUI.class);
					intent.putExtra(LocationUI.class.getCanonicalName(), User.getInstance().currentCity);
					setResult(4096, intent);
					AppManager.getAppManager().finishActivity();
				}

				@Override
				public void onFailure(int error, String msg) {
					UI.closeDialog();
					UI.showToastSafe(msg);
				}
			});
			break;
		case R.id.location_text_current_location:
			UI.showDialog(mContext, "正在保存...");
			RequestParams params1 = new RequestParams();
			params1.addBodyParameter("user_id", User.getInstance().user_id);
			params1.addBodyParameter("city", User.getInstance().currentCity);

			HttpManager.getInstance().send("http://api.sample-app.example/api/user/set_info", params1, false, new MyRequestCallBack<Success>() {

				@Override
				public void onSuccess(Success obj) {
					UI.closeDialog();
					Intent intent = new Intent(UI.getContext(), LocationUI.class);
					intent.putExtra(LocationUI.class.getCanonicalName(), User.getInstance().currentCity);
					setResult(4096, intent);
					AppManager.getAppManager().finishActivity();
				}

				@Override
				public void onFailure(int error, String msg) {
					UI.closeDialog();
					UI.showToastSafe(msg);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * mAdapter is set only after the province request succeeds, and mCityAdapter only in city
	 * mode, so whichever is non-null tells the two levels apart.
	 */
	class ItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			if (mAdapter != null) {
				// The province item goes in under the GetregionData key that initData reads, and
				// request code 82 must match the check in onActivityResult.
				bundle.putSerializable("GetregionData", (Serializable) mAdapter.getItem(position));
				skipForResult(LocationUI.class, bundle, 82);
			} else if (mCityAdapter != null) {
				mCity = mCityAdapter.getItem(position);
				updateLocation();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful city pick from the child screen counts. Its city name is copied into
		// this screen's own result so it reaches the original caller, and this screen closes too.
		// A cancelled child leaves the province list open.
		if (4096 == resultCode && requestCode == 82 && data != null) {
			Intent intent = new Intent(UI.getContext(), UserInfoUI.class);
			intent.putExtra(LocationUI.class.getCanonicalName(), data.getExtras().getString(LocationUI.class.getCanonicalName()));
			setResult(4096, intent);
			AppManager.getAppManager().finishActivity();
		}
	}

	private void httpRequest() {
		RequestParams params = new RequestParams();
		// Sends no parameters; on success the province adapter is built before the state view
		// switches to content.
		HttpManager.getInstance().send("http://api.sample-app.example/api/address/getregion", params, true, new MyRequestCallBack<Getregion>() {

			@Override
			public void onSuccess(Getregion obj) {
				parserData(obj);
				mStateView.setViewState(MultiStateView.ViewState.CONTENT);
			}

			@Override
			public void onFailure(int error, String msg) {
				UI.showToastSafe(msg);
				mStateView.setViewState(MultiStateView.ViewState.ERROR);
			}
		});
	}

	protected void parserData(Getregion obj) {
		mAdapter = new LocationAdapter(mContext, obj.data);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Needs mGetregionData from the intent and mCity from the tapped row, so it only works in city
	 * mode. Country is always sent as 1, while province and city are sent as their numeric ids.
	 * Failure only toasts; no dialog was shown for this request.
	 */
	public void updateLocation() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("country", "1");
		params.addBodyParameter("province", String.valueOf(mGetregionData.province.id));
		params.addBodyParameter("city",  String.valueOf(mCity.info.id));
		HttpManager.getInstance().send("http://api.sample-app.example/api/user/set_info", params, false, new MyRequestCallBack<Success>() {
			@Override
			public void onSuccess(Success obj) {
				Intent intent = new Intent(UI.getContext(), LocationUI.class);
				intent.putExtra(LocationUI.class.getCanonicalName(), mCity.info.name);
				setResult(4096, intent);
				AppManager.getAppManager().finishActivity();
			}

			@Override
			public void onFailure(int error, String msg) {
				UI.showToastSafe(msg);
			}
		});
	}
}
