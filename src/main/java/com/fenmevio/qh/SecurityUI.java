/*
 * Shows the current user's vouchers in a pull-to-refresh grid, loaded page by page from the
 * server, and in picking mode hands a tapped voucher back to the caller. initView wires the
 * injected views and listeners and reads the "isGetSecurity" extra, and initData requests page 1.
 * The request callback either replaces or appends items through parserData and switches the
 * MultiStateView between content, empty and error. currentPage and pageCount are shared by that
 * callback and the pull-up listener to decide whether another page exists. A usage-notes mode
 * hides the grid and shows a WebView, tracked by isBack, which both back paths check.
 */
package com.fenmevio.qh;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fenmevio.qh.adapter.SecurityAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.Security;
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
import com.lanlavia.lib.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

public class SecurityUI extends BaseUI implements MultiStateView.OnErrorReloadListener {
	@ViewInject(R.id.state_view)
	private MultiStateView mStateView;// 状态View
	@ViewInject(R.id.id_security_titlebar_text_btn_use)
	private TextView mTextBtnUse; // 使用说明按钮
	@ViewInject(R.id.id_security_layout_list)
	private PullToRefreshGridView mgvSecurityList; // 抵用券的list
	@ViewInject(R.id.id_security_layout_use_content)
	private LinearLayout mLayoutContent; // 使用说明条例
	@ViewInject(R.id.id_security_web_use_content)
	private WebView mWebUseContent; // 使用说明条例内容
	/**
	 * Last page asked for; pull-up raises it before sending, onSuccess sets it to the requested
	 * page, and a failed load-more lowers it again.
	 */
	private int currentPage = 1; // 当前页面
	/**
	 * Updated only from non-empty responses; starting at 1 means a pull-up before any data arrives
	 * just reports that there is no more.
	 */
	private int pageCount = 1; // 页面总数
	/**
	 * True while the grid is shown; false while usage notes are open, so back closes the notes
	 * instead of the screen.
	 */
	private boolean isBack = true;
	private SecurityAdapter securityAdapter = null; // 抵用券的adapter
	private List<Security.SecurityItem> securityItemList = new ArrayList<Security.SecurityItem>();
	/**
	 * Only "1" makes a tapped voucher get returned to the caller.
	 */
	private String isGetSecurity = "0";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenmevio.qh.base.BaseUI#initView()
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.ui_security);
		ViewUtils.inject(this);
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			isGetSecurity = extras.getString("isGetSecurity");
		}
		mStateView.setOnErrorReloadListener(this);
		mStateView.setEmptyText("暂无可用抵用券");
		mgvSecurityList.setOnRefreshListener(new SecurityGvRefreshListener());
		mgvSecurityList.setOnItemClickListener(new GetSecurityOnClickListener());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenmevio.qh.base.BaseUI#initData()
	 */
	@Override
	protected void initData() {
		// The first load counts as a refresh, not a pull, so an empty or failed answer switches
		// the whole screen to the empty or error state.
		httpRequest(currentPage, true, false);
	}

	/**
	 * 请求抵用券列表
	 * 
	 * @param pager
	 *            当前页数
	 * @param isRefresh
	 *            是否是刷新操作
	 * @param isPullLoad
	 *            是否是加载操作
	 */
	private void httpRequest(int pager, final boolean isRefresh,
			final boolean isPullLoad) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("page", String.valueOf(pager));
		HttpManager.getInstance().send("http://api.vendor.example/api/voucher/my", params, true,
				new MyRequestCallBack<Security>() {

					@Override
					public void onSuccess(Security obj) {
						// Every branch below resets the mode to BOTH and calls onRefreshComplete
						// so the pull indicator stops.
						currentPage = pager;
						if (obj.data.list.size() > 0) {
							pageCount = obj.data.pager.page_count;
							parserData(obj, isRefresh);
						} else {
							// After a pull the existing list stays visible; on a first load or
							// reload an empty page shows the empty text instead.
							if (isPullLoad) {
								mgvSecurityList.setMode(PullToRefreshBase.Mode.BOTH);
								mgvSecurityList.onRefreshComplete();
								mStateView.setViewState(MultiStateView.ViewState.CONTENT);
							} else {
								mgvSecurityList.setMode(PullToRefreshBase.Mode.BOTH);
								mgvSecurityList.onRefreshComplete();
								mStateView.setViewState(MultiStateView.ViewState.EMPTY);
							}
						}
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe("网络不给力");
						Log.i("One", "msg:" + msg);
						// A failed load-more undoes the increment made in onPullUpToRefresh, so
						// the next pull retries the same page, e.g. page 2 → 3 fails → back to 2.
						if (isPullLoad) {
							if (!isRefresh) {
								currentPage--;
							}
							mgvSecurityList.setMode(PullToRefreshBase.Mode.BOTH);
							mgvSecurityList.onRefreshComplete();
							mStateView.setViewState(MultiStateView.ViewState.CONTENT);
						} else {
							mgvSecurityList.setMode(PullToRefreshBase.Mode.BOTH);
							mgvSecurityList.onRefreshComplete();
							mStateView.setViewState(MultiStateView.ViewState.ERROR);
						}
					}
				});
	}

	/**
	 * 解析抵用券数据
	 * 
	 * @param security
	 * @param isRefresh
	 *            是否是刷新
	 */
	private void parserData(Security security, boolean isRefresh) {
		// A refresh replaces the list and a load-more appends. The adapter wraps this same list
		// instance, so it is created once and later calls only notify it.
		if (isRefresh) {
			securityItemList.clear();
			securityItemList.addAll(security.data.list);
		} else {
			securityItemList.addAll(security.data.list);
		}
		if (securityAdapter == null) {
			securityAdapter = new SecurityAdapter(mContext, securityItemList);
			mgvSecurityList.setAdapter(securityAdapter);
		} else {
			securityAdapter.notifyDataSetChanged();
		}
		mgvSecurityList.setMode(PullToRefreshBase.Mode.BOTH);
		mgvSecurityList.onRefreshComplete();
		mStateView.setViewState(MultiStateView.ViewState.CONTENT);
	}

	/**
	 * 抵用券gridView的刷新监听
	 * 
	 */
	private class SecurityGvRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Pull-down always reloads page 1 and replaces the list; onSuccess then sets
			// currentPage back to 1.
			httpRequest(1, true, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Example: pageCount 3 and currentPage 3 gives the toast and sets mode
			// PULL_FROM_START, disabling pull-up until a later response restores BOTH.
			if (pageCount > currentPage) {
				currentPage++;
				httpRequest(currentPage, false, true);
			} else {
				UI.showToastSafe("没有更多数据了");
				mgvSecurityList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mgvSecurityList.onRefreshComplete();
			}
		}
	}

	@OnClick({ R.id.id_security_imgbtn_goback,
			R.id.id_security_titlebar_text_btn_use })
	private void click(View v) {
		switch (v.getId()) {
		case R.id.id_security_imgbtn_goback:
			if (isBack) {
				AppManager.getAppManager().finishActivity(this);
			} else {
				isBack = true;
				mTextBtnUse.setVisibility(View.VISIBLE);
				mgvSecurityList.setVisibility(View.VISIBLE);
				mLayoutContent.setVisibility(View.GONE);
			}
			break;
		case R.id.id_security_titlebar_text_btn_use:
			isBack = false;
			mWebUseContent.loadUrl("http://vendor.example/web/c3.html");
			mTextBtnUse.setVisibility(View.GONE);
			mgvSecurityList.setVisibility(View.GONE);
			mLayoutContent.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * 错误后需要重新加载的事件
	 */
	@Override
	public void reload() {
		// Reloads the current page as a refresh, so the list is replaced by that page alone.
		httpRequest(currentPage, true, false);
	}
	// 按返回按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same handling as the title-bar back button: close the usage notes first, else finish the
		// screen.
		if (keyCode == event.KEYCODE_BACK) {
			if (isBack) {
				AppManager.getAppManager().finishActivity(this);
			} else {
				isBack = true;
				mTextBtnUse.setVisibility(View.VISIBLE);
				mgvSecurityList.setVisibility(View.VISIBLE);
				mLayoutContent.setVisibility(View.GONE);
			}
		}
		return false;
	}
	private class GetSecurityOnClickListener implements android.widget.AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In picking mode the tapped voucher's id and money go back with result code
			// OrderInfoUI.GET_SECURITY. The position indexes the same list the adapter shows.
			if(!StringUtils.isEmpty(isGetSecurity) && isGetSecurity.equals("1")){
				Security.SecurityItem item = securityItemList.get(position);
				if (item != null) {
					String money = item.money;

					Intent intent = new Intent(SecurityUI.this, OrderInfoUI.class);
					intent.putExtra("voucherId", item.voucher_id);
					intent.putExtra("price", money);
					setResult(OrderInfoUI.GET_SECURITY, intent);
					AppManager.getAppManager().finishActivity();
				}
			}
		}
		
	}

}
