/*
 * Shows a grid of sellers found by a search made on an earlier screen. initData takes the result
 * list and the filter strings (sex, local, price, gameInfo, city) from the intent. Tapping a cell
 * opens SellerInfoUI with that seller's id. The change button posts the same filters with the
 * currently shown ids and, if results come back, replaces both list and adapter. isLoad keeps more
 * than one change request from being sent at a time.
 */
package com.fenmevio.qh;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.fenmevio.qh.adapter.FragSearchResultAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.FragSearchData;
import com.fenmevio.qh.bean.FragSearchData.FragSearchItem;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class FragSearchResultUI extends BaseUI {
	@ViewInject(R.id.frag_search_id_gv_result)
	private GridView gvSearchResult;
	private FragSearchResultAdapter fragSearchResultAdapter;
	/**
	 * Replaced wholesale, first by the intent extra and then by each non-empty change result;
	 * onItemClick reads the current one, which is the list the adapter was built on.
	 */
	private List<FragSearchItem> list = new ArrayList<FragSearchItem>();
	private String sex;
	private String city;
	private String price;
	private String gameInfo;
	private String local;
	/**
	 * True while no change request is pending: cleared when one is sent and set again in both
	 * callbacks.
	 */
	private boolean isLoad = true;

	@Override
	protected void initView() {
		setContentView(R.layout.frag_search_result);
		ViewUtils.inject(this);
		initTitle("约么", true);

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public int getBitmapSize(Bitmap bitmap) {
		// The byte-count call is chosen by API level. On API 19 and up, getAllocationByteCount
		// counts the whole allocation; on API 12 and up, getByteCount is used; otherwise the size
		// is row bytes times height. For example, 400 row bytes by 100 rows gives 40000.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return bitmap.getAllocationByteCount();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	protected void initData() {
		Bundle data = super.getIntent().getExtras();
		// The unchecked cast requires the extra to hold a List of FragSearchItem.
		list = (List<FragSearchItem>) getIntent().getSerializableExtra("searchResult");
		sex = data.getString("sex");
		local = data.getString("local");
		price = data.getString("price");
		gameInfo = data.getString("gameInfo");
		city = data.getString("city");
		System.out.println("sex" + sex + "local" + local + "price" + price + "gameInfo" + gameInfo + "city" + city);

		fragSearchResultAdapter = new FragSearchResultAdapter(mContext, list);
		gvSearchResult.setAdapter(fragSearchResultAdapter);
		gvSearchResult.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// user_id is a string and must be a decimal integer, or parseInt throws
				// NumberFormatException.
				int member_id = Integer.parseInt(list.get(position).user_id);
				bundle.putInt("member_id", member_id);
				skipActivity(SellerInfoUI.class, bundle);
			}
		});
	}

	private void requstChange(String sex, String city, String local, String price, String gameInfo) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("sex", sex);
		params.addBodyParameter("city", city);
		params.addBodyParameter("local", local);
		params.addBodyParameter("price", price);
		params.addBodyParameter("gameinfo", gameInfo);
		// The sellers shown now are left out of the next batch.
		List<String> shownIds = new ArrayList<String>();
		for (FragSearchItem item : list) {
			shownIds.add(item.user_id);
		}
		// List.toString gives "[12, 34]"; removing spaces sends "[12,34]".
		params.addBodyParameter("currentids", shownIds.toString().replace(" ", ""));
		params.addBodyParameter("offset", "9");
		HttpManager.getInstance().send("http://api.service.example/api/lbs/searchresult", params, true, new MyRequestCallBack<FragSearchData>() {
			@Override
			public void onSuccess(FragSearchData obj) {
				UI.closeDialog();
				isLoad = true;
				// An empty result keeps the current grid. Otherwise a new adapter is built,
				// because the list reference itself is replaced.
				if (obj != null && obj.data.size() > 0) {
					list = obj.data;
					fragSearchResultAdapter = new FragSearchResultAdapter(mContext, list);
					gvSearchResult.setAdapter(fragSearchResultAdapter);
				}
			}

			@Override
			public void onFailure(int error, String msg) {
				// Reset here too, so a failed request does not block later presses.
				isLoad = true;
				UI.closeDialog();
				UI.showToastSafe(msg);
			}
		});

	}

	@OnClick(value = { R.id.frag_search_result_imgbtn_change, R.id.frag_search_imgbtn_back })
	private void click(View view) {

		switch (view.getId()) {

		case R.id.frag_search_result_imgbtn_change:
			// The dialog opens on every press, but the request is sent only when none is pending;
			// both callbacks close the dialog.
			UI.showDialog(mContext, "正在搜索");
			if (isLoad) {
				isLoad = false;
				requstChange(sex, city, local, price, gameInfo);
			}
			break;
		case R.id.frag_search_imgbtn_back:
			AppManager.getAppManager().finishActivity();
			break;

		default:
			break;
		}

	}
}
