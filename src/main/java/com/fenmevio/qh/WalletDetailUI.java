/*
 * Account balance screen with two panes in one activity: a summary of the total and its coin,
 * system and earn parts, and a paged grid of consumption records. initData fills the summary from
 * the detail endpoint. Tapping the total opens the list pane; that tap, pull gestures and the
 * state view's reload drive httpRequestDetailList, whose success callback passes non-empty pages
 * to parserData. isBack tracks the visible pane for the back key and the go-back buttons, and
 * currentPage and totalPage carry paging state between ConsumeRefreshListener and the request
 * callbacks.
 */
package com.fenmevio.qh;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fenmevio.qh.adapter.WalletDetailConsumeAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.bean.WalletConsume;
import com.fenmevio.qh.bean.WalletDetail;
import com.fenmevio.qh.http.HttpManager;
import com.fenmevio.qh.http.MyRequestCallBack;
import com.fenmevio.qh.http.RequestParams;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanlavia.lib.utils.AppManager;
import com.lanlavia.lib.utils.UI;
import com.lanlavia.lib.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailUI extends BaseUI implements MultiStateView.OnErrorReloadListener {

	@ViewInject(R.id.wallet_detail_text_money_total)
	private TextView mTextMoneyTotal;
	@ViewInject(R.id.wallet_detail_text_money_coin)
	private TextView mTextMoneyCoin;
	@ViewInject(R.id.wallet_detail_text_money_system)
	private TextView mTextMoneySystem;
	@ViewInject(R.id.wallet_detail_text_money_earn)
	private TextView mTextMoneyEarn;

	@ViewInject(R.id.wallet_detail_layout_List)
	private LinearLayout mLayoutWalletDetailList;

	@ViewInject(R.id.wallet_detail_layout)
	private LinearLayout mLayoutWalletDetail;

	@ViewInject(R.id.id_wallet_detail_pullrefresh_gv_consume)
	private PullToRefreshGridView mPurseRecordList;
	@ViewInject(R.id.id_wallet_detail_state_view)
	private MultiStateView mStateView;

	/**
	 * False while the record list is visible, so back swaps panes instead of finishing.
	 */
	private boolean isBack = true;
	/**
	 * Shared with the adapter and refilled in place, so the single adapter instance keeps showing
	 * the current rows.
	 */
	private List<WalletConsume.ConsumeItem> consumeItemList = new ArrayList<WalletConsume.ConsumeItem>();
	private WalletDetailConsumeAdapter walletDetailConsumeAdapter;
	/**
	 * currentPage is the last page requested; a failed page load steps it back. totalPage is taken from the server pager on each
	 * non-empty page.
	 */
	private int currentPage = 1;
	private int totalPage = 1;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_wallet_detail);
		ViewUtils.inject(this);
		initTitle("账户余额", true);
		mPurseRecordList.setOnRefreshListener(new ConsumeRefreshListener());
		mStateView.setOnErrorReloadListener(this);
		mStateView.setEmptyText("暂无余额明细");
	}

	@Override
	protected void initData() {
		httpRequest();
	}

	private void httpRequest() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		HttpManager.getInstance().send("https://api.wallet.example/api/purse/detail", params, true,
				new MyRequestCallBack<WalletDetail>() {
					@Override
					public void onSuccess(WalletDetail obj) {
						// All four summary fields are set together, and only when detail is
						// present; otherwise the earlier text stays.
						if (obj.detail != null) {

							mTextMoneyTotal.setText(obj.detail.totals);

							mTextMoneyCoin.setText(obj.detail.coin);

							mTextMoneySystem.setText(obj.detail.system);

							mTextMoneyEarn.setText(obj.detail.earn);
						}
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe(msg);
					}
				});
	}

	@OnClick({ R.id.titlebar_imgbtn_goback, R.id.wallet_detail_layout_total,
			R.id.wallet_detail_layout_List_imgbtn_goback })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_imgbtn_goback:
			// The title bar's back calls the no-argument finishActivity, while the back key path
			// passes this activity.
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.wallet_detail_layout_total: {
			isBack = false;
			mLayoutWalletDetail.setVisibility(View.GONE);
			mLayoutWalletDetailList.setVisibility(View.VISIBLE);
		}
			// Opening the list always restarts at page 1 as a refresh, replacing any rows loaded
			// earlier.
			currentPage = 1;
			httpRequestDetailList(currentPage, true, false);
			break;
		case R.id.wallet_detail_layout_List_imgbtn_goback: {
			isBack = true;
			mLayoutWalletDetail.setVisibility(View.VISIBLE);
			mLayoutWalletDetailList.setVisibility(View.GONE);
		}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isBack) {
				isBack = true;
				mLayoutWalletDetail.setVisibility(View.VISIBLE);
				mLayoutWalletDetailList.setVisibility(View.GONE);
				ret = false;
			} else {

				AppManager.getAppManager().finishActivity(this);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 加载消费明细列表
	 * 
	 * @param page
	 * @param isRefresh
	 *            刷新和分页标识
	 * @param isPullLoad
	 *            上拉或下拉触发标识
	 */
	private void httpRequestDetailList(int page, final boolean isRefresh,
			final boolean isPullLoad) {

		// isRefresh true replaces rows and false appends; isPullLoad true keeps the content view
		// on failures, where a non-gesture load would show the error view.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("page", String.valueOf(page));

		HttpManager.getInstance().send("https://api.wallet.example/api/purse/consume", params, true,
				new MyRequestCallBack<WalletConsume>() {

					@Override
					public void onSuccess(WalletConsume obj) {
						// Set from the requested page, so both pull-up's increment and a refresh
						// back to 1 end up recorded here.
						currentPage = page;
						// An empty page turns pull-up off. A pull keeps the content view; an empty
						// first load shows the empty text set in initView.
						if (obj.data != null && obj.data.list.size() > 0) {
							mStateView.setViewState(MultiStateView.ViewState.CONTENT);
							totalPage = obj.data.pager.page_count;
							parserData(obj, isRefresh);
						} else {
							if (isPullLoad) {
								// 上拉或下拉触发
								mStateView
										.setViewState(MultiStateView.ViewState.CONTENT);
								mPurseRecordList
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								mPurseRecordList.onRefreshComplete();
							} else {
								mStateView
										.setViewState(MultiStateView.ViewState.EMPTY);
								mPurseRecordList
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								mPurseRecordList.onRefreshComplete();
							}
						}
					}

					@Override
					public void onFailure(int error, String msg) {
						// Only a failed pull-up append rolls the counter back: if a request for
						// page 3 of 3 fails, currentPage returns to 2 and the next pull-up retries
						// page 3. Non-gesture failures show the error view and leave the counter
						// unchanged.
						if (isPullLoad) {
							if (!isRefresh) {
								currentPage--;
							}
							// 上拉或下拉触发
							mPurseRecordList.onRefreshComplete();
							mStateView.setViewState(MultiStateView.ViewState.CONTENT);
						} else {
							mPurseRecordList.onRefreshComplete();
							mStateView.setViewState(MultiStateView.ViewState.ERROR);
						}
					}
				});
	}

	/**
	 * 解析数据
	 * 
	 * @param obj
	 */
	private void parserData(WalletConsume obj, boolean isRefresh) {
		if (isRefresh) {
			consumeItemList.clear();
			consumeItemList.addAll(obj.data.list);
		} else {
			consumeItemList.addAll(obj.data.list);
		}
		// Built once on the first non-empty page; later pages only notify it, since
		// consumeItemList is changed in place.
		if (walletDetailConsumeAdapter == null) {
			walletDetailConsumeAdapter = new WalletDetailConsumeAdapter(
					mContext, consumeItemList);
			mPurseRecordList.setAdapter(walletDetailConsumeAdapter);
		} else {
			walletDetailConsumeAdapter.notifyDataSetChanged();
		}
		// 通过修改 mode 来开启或禁用上拉(下拉)刷新，并关闭刷新列表
		mPurseRecordList.setMode(PullToRefreshBase.Mode.BOTH);
		mPurseRecordList.onRefreshComplete();
	}

	private class ConsumeRefreshListener implements PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Pull-down refreshes from page 1; currentPage is only updated when the request
			// succeeds.
			httpRequestDetailList(1, true, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Asks for the next page only while totalPage exceeds currentPage; otherwise it shows
			// the no-more toast and turns pull-up off until parserData sets BOTH again.
			if (totalPage > currentPage) {
				currentPage++;
				httpRequestDetailList(currentPage, false, true);
			} else {
				UI.showToastSafe("没有更多数据");
				mPurseRecordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPurseRecordList.onRefreshComplete();
			}
		}
	}

	@Override
	public void reload() {
		// A reload from the error view restarts at page 1 as a non-gesture load.
		currentPage = 1;
		httpRequestDetailList(currentPage, true, false);
	}
}
