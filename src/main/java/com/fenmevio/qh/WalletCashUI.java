/*
 * Withdrawal screen with two panes in one activity: a form that shows the withdrawable balance and
 * takes an amount, and a paged grid of past withdrawal records. initData fetches the balance into
 * mTextCashTotal, and the submit path later parses that text as the upper bound for the amount.
 * Submitting, tapping the record button, pull gestures and the state view's reload all lead to
 * httpRequestDetailList, whose success callback hands non-empty pages to parserData. isBack
 * records which pane is visible, so the back key and the go-back buttons can switch panes before
 * leaving. currentPage and totalPage carry paging state between the refresh listener and the
 * request callbacks.
 */
package com.fenmevio.qh;

import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fenmevio.qh.adapter.WalletCashAdapter;
import com.fenmevio.qh.base.BaseUI;
import com.fenmevio.qh.bean.User;
import com.fenmevio.qh.bean.WalletCash;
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

public class WalletCashUI extends BaseUI implements MultiStateView.OnErrorReloadListener {

	@ViewInject(R.id.wallet_cash_layout)
	private LinearLayout mLayoutWalletCash;

	@ViewInject(R.id.wallet_cash_layout_list)
	private LinearLayout mLayoutWalletCashList;

	@ViewInject(R.id.wallet_cash_text_money_total)
	private TextView mTextCashTotal;
	@ViewInject(R.id.id_wallet_cash_edt_cashtotal)
	private EditText mEdtCashTotal;

	@ViewInject(R.id.id_wallet_cash_pullrefresh_gv)
	private PullToRefreshGridView mPurseRecordList;
	@ViewInject(R.id.id_wallet_cash_state_view)
	private MultiStateView mStateView;
	/**
	 * True while the form pane is shown and false while the record list is shown, so back returns
	 * to the form instead of finishing the activity.
	 */
	private boolean isBack = true;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
	 * created once keeps seeing the same instance.
	 */
	private List<WalletCash.CashItem> cashItemList = new ArrayList<WalletCash.CashItem>();
	private WalletCashAdapter walletCashAdapter;

	/**
	 * currentPage is the last page asked for; totalPage comes from the server pager of the last
	 * non-empty page and caps pull-up loading.
	 */
	private int currentPage = 1;
	private int totalPage = 1;

	@Override
	protected void initView() {
		setContentView(R.layout.ui_wallet_cash);
		ViewUtils.inject(this);
		mPurseRecordList.setOnRefreshListener(new CashRefreshListener());
		// A reload from the error view calls reload(), which restarts the list at page 1.
		mStateView.setOnErrorReloadListener(this);
		mStateView.setEmptyText("暂无提现记录");
	}

	@Override
	protected void initData() {
		httpRequest();
	}

	/**
	 * Fetches the withdrawable balance; a null totals leaves the previous text, otherwise the
	 * server string is shown as sent.
	 */
	private void httpRequest() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		HttpManager.getInstance().send("https://api.wallet.example/api/purse/getcash", params, true,
				new MyRequestCallBack<WalletCash>() {

					@Override
					public void onSuccess(WalletCash obj) {
						if (obj.totals != null) {
							mTextCashTotal.setText(obj.totals);
						}
					}

					@Override
					public void onFailure(int error, String msg) {
						UI.showToastSafe(msg);
					}
				});
	}

	private void httpRequestSubmitCash() {

		// The balance is read back from the displayed text, so if that text is empty the bad-data
		// toast is shown and nothing is sent.
		String showTatal = mTextCashTotal.getText().toString();
		if (!StringUtils.isEmpty(showTatal)) {
			final float total = Float.parseFloat(showTatal);
			String cashTatal = mEdtCashTotal.getText().toString();
			if (StringUtils.isEmpty(cashTatal)) {
				UI.showToastSafe("请输入金额");
			} else {
				final float totalcash;
				// An amount that does not parse as a float gets the same prompt as a missing one.
				try {
					totalcash = Float.parseFloat(cashTatal);
				} catch (NumberFormatException e) {
					UI.showToastSafe("请输入金额");
					return;
				}
				// Refused when the balance is zero or less, or below the requested amount: with
				// balance 100.5, input 120 is refused and input 50 is sent. The amount goes to the
				// server as the typed string, not as the parsed float.
				if (total <= 0 || total < totalcash) {
					UI.showToastSafe("余额不足");
				} else {
					RequestParams params = new RequestParams();
					params.addBodyParameter("user_id", User.getInstance().user_id);
					params.addBodyParameter("totals", cashTatal);
					HttpManager.getInstance().send("https://api.wallet.example/api/purse/cash", params,
							true, new MyRequestCallBack<WalletCash>() {

								@Override
								public void onSuccess(WalletCash obj) {
									// Once the request is accepted, the balance is refetched, the
									// keyboard is hidden, and the screen switches to the record
									// list reloaded from page 1, the same steps the record button
									// takes.
									UI.showToastSafe("申请的:" + cashTatal + "元"
											+ "正在审核中");

									httpRequest();
									// 隐藏软键盘
									View v = getCurrentFocus();
									hideSoftInput(v.getWindowToken());

									isBack = false;
									mLayoutWalletCash.setVisibility(View.GONE);
									mLayoutWalletCashList
											.setVisibility(View.VISIBLE);
									currentPage = 1;
									httpRequestDetailList(currentPage, true,
											false);
								}

								@Override
								public void onFailure(int error, String msg) {
									UI.showToastSafe(msg);
								}
							});
				}
			}
		} else {
			UI.showToastSafe("数据有误");
		}
	}

	// 隐藏软键盘
	private void hideSoftInput(IBinder token) {
		// A null token, as from a view not attached to a window, skips the hide call.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@OnClick({ R.id.id_wallet_cash_imgbtn_goback, R.id.guize_text,
			R.id.id_wallet_cash_text_btn_record, R.id.id_wallet_cash_btn,
			R.id.wallet_cash_layout_List_imgbtn_goback })
	public void onClick(View view) {
		// The record button and the list's go-back button change the pane visibility and isBack
		// together, keeping them in step with onKeyDown.
		switch (view.getId()) {
		case R.id.id_wallet_cash_imgbtn_goback:
			AppManager.getAppManager().finishActivity(this);
			break;

		case R.id.id_wallet_cash_text_btn_record:
		{
		    isBack = false;
			mLayoutWalletCash.setVisibility(View.GONE);
			mLayoutWalletCashList.setVisibility(View.VISIBLE);
		}
			// Opening the list always reloads from page 1 with isRefresh true, so old records are
			// replaced rather than appended.
			currentPage = 1;
			httpRequestDetailList(currentPage, true, false);
			break;
		case R.id.guize_text: {
			Bundle bundle = new Bundle();
			bundle.putString("title", "提现规则");
			bundle.putString("url", "http://www.wallet.example/cash.html");
			skipActivity(RegisterClauseUI.class, bundle);
		}
			break;
		case R.id.id_wallet_cash_btn:
			httpRequestSubmitCash();
			break;
		case R.id.wallet_cash_layout_List_imgbtn_goback:
		{
		    isBack = true;
			mLayoutWalletCash.setVisibility(View.VISIBLE);
			mLayoutWalletCashList.setVisibility(View.GONE);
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
				mLayoutWalletCash.setVisibility(View.VISIBLE);
				mLayoutWalletCashList.setVisibility(View.GONE);
				ret = false;
			} else {
				AppManager.getAppManager().finishActivity(this);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 加载提现明细列表
	 *
	 * @param page
	 * @param isRefresh
	 *            刷新和分页标识
	 * @param isPullLoad
	 *            上拉或下拉触发标识
	 */
	private void httpRequestDetailList(int page, final boolean isRefresh,
			final boolean isPullLoad) {

		// isRefresh true replaces the list and false appends; isPullLoad true means a gesture
		// started the load, so empty pages keep the content view instead of the empty view, and
		// failures do the same instead of the error view.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", User.getInstance().user_id);
		params.addBodyParameter("page", String.valueOf(page));

		HttpManager.getInstance().send("https://api.wallet.example/api/purse/cashLists", params, true,
				new MyRequestCallBack<WalletCash>() {

					@Override
					public void onSuccess(WalletCash obj) {
						// Set from the requested page; pull-up has already advanced currentPage to
						// this value, and a pull-down brings it back to 1.
						currentPage = page;
						// An empty or missing page turns pull-up off by setting PULL_FROM_START; a
						// gesture keeps the content view, while a first load shows the empty view.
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
						// A failed append undoes the increment from onPullUpToRefresh: if a
						// request for page 2 of 3 fails, the counter goes back to 1 and the next
						// pull-up asks for page 2 again. Failed refreshes leave the counter as is.
						if (!isRefresh) {
							currentPage--;
						}
						if (isPullLoad) {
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
	private void parserData(WalletCash obj, boolean isRefresh) {
		if (isRefresh) {
			cashItemList.clear();
			cashItemList.addAll(obj.data.list);
		} else {
			cashItemList.addAll(obj.data.list);
		}
		// The adapter is built on the first non-empty page and reused afterwards, since
		// cashItemList is changed in place.
		if (walletCashAdapter == null) {
			walletCashAdapter = new WalletCashAdapter(mContext, cashItemList);
			mPurseRecordList.setAdapter(walletCashAdapter);
		} else {
			walletCashAdapter.notifyDataSetChanged();
		}

		// 通过修改 mode 来开启或禁用上拉(下拉)刷新，并关闭刷新列表
		mPurseRecordList.setMode(PullToRefreshBase.Mode.BOTH);
		mPurseRecordList.onRefreshComplete();
	}

	private class CashRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Pull-down always asks for page 1 as a refresh; currentPage changes only when the
			// request succeeds.
			httpRequestDetailList(1, true, true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Loads the next page only while pages remain: with totalPage 3 and currentPage 2 it
			// asks for page 3, and at 3 it shows the no-more toast and turns pull-up off.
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
		// A reload from the error view starts over at page 1 as a non-gesture load, so another
		// failure shows the error view again.
		currentPage = 1;
		httpRequestDetailList(currentPage, true, false);
	}
}
